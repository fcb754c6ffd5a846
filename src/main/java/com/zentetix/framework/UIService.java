/*
 * Holds app-wide navigation state in static collections and starts activities from a bound
 * service. Registered activities form a history stack, and its top is treated as the visible
 * activity, the context other classes use for dialogs and URL intents. A map keeps activities by
 * simple name so they can be finished together, and a push stack queues intents to launch later.
 * Instance methods start activities from the service context. They then open the login screen when
 * the intent has has_login = YES and no token is stored.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.google.gson.internal.LinkedTreeMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

public class UIService extends Service{

	public class LocalUIServiceBinder extends Binder {
		UIService getService() {
			return UIService.this;
		}
	}

	private final IBinder mBinder = new LocalUIServiceBinder();
	private static Stack<Activity> history = new Stack<Activity>();
	private static Stack<Intent> push = new Stack<Intent>();

	// Activities of the level stack, keyed by class simple name
	private static HashMap<String, Activity> levelStack = new HashMap<String, Activity>(); 
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public void launchExternalUrl(String url){
		Intent inte = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK is needed to start an activity from a service context.
		inte.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(inte);
	}

	public static boolean showActionDialog(final String message, final String value, final String animation_tmpl, final String ui_tmpl){

		final Activity lastActivity = getVisibleActivity();
		if(lastActivity == null) return false;

		// True is returned once the dialog work is posted to the visible activity's UI thread,
		// before the dialog shows.
		lastActivity.runOnUiThread(new Runnable() {

			@Override
			public void run(){
				AchievementDialog achievementDialog = new AchievementDialog(lastActivity, R.style.Theme_CustomDialog);
				
				achievementDialog.setAnimation_tmpl(animation_tmpl);
				achievementDialog.setMsg(message);
				achievementDialog.setUi_tmpl(ui_tmpl);
				achievementDialog.setVal(value);

				achievementDialog.show();
			}
		});
		return true;
	}

	public static void clearLevelStack(){
		if(levelStack == null || levelStack.size() <= 0) return;
		
		Iterator<Map.Entry<String, Activity>> iterator = levelStack.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry<String, Activity> item = iterator.next();
			item.getValue().finish();
		}
		
		levelStack.clear();
	}
	
	public static void finishAndRemoveFromLevelStack(String class_name){
		if(levelStack == null || levelStack.size() <= 0) return;
		
		Iterator<Map.Entry<String, Activity>> iterator = levelStack.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry<String, Activity> item = iterator.next();
			// Keys match ignoring case. Removing through the iterator avoids
			// ConcurrentModificationException partway through the walk.
			if(item.getKey().compareToIgnoreCase(class_name) == 0){
				item.getValue().finish();
				iterator.remove();
			}
		}
	}
	
	public static boolean launchExternalUrlFromService(HashMap<String, Object> action){
		String url = "";
		try{
			LinkedTreeMap<String, Object> _args = (LinkedTreeMap) action.get("args");
			
			// Expects {"args": {"target_url": ...}}. A missing or empty URL, or no registered
			// activity, returns false.
			url = (String) _args.get("target_url");
		}catch(Exception e){
		}
		Logger.logD(UIService.class.getSimpleName(), "ExternalUrl : "+url);
		if(url == null || url.length() == 0) return false;
		Activity visibleActivity = UIService.getVisibleActivity();
		if(visibleActivity == null) return false;
		Intent inte = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		inte.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		visibleActivity.startActivity(inte);
		
		return true;
	}
	
	public void launchActivity(Intent inte){
		// setFlags replaces any flags already on the intent. The login check runs after the start,
		// so the login screen opens above the target.
		inte.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(inte);
		if(isLoginNeeded(inte)){
			launchLoginActivity(false);
		}
	}
	
	public void launchActivityClearTop(Intent inte){
		if(inte == null) return;
		Activity activity;
		// The size is read before the new task is requested. Each entry up to that size is then
		// finished, and the history is emptied.
		int lastSize = history.size();
		inte.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		inte.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		inte.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(inte);
		
		if(isLoginNeeded(inte)){
			launchLoginActivity(false);
		}
		

		for (int i = 0; i < lastSize; i++) {
			activity = history.get(i);
			activity.finish();
		}
		history.clear();
	}
	
	public static Activity getVisibleActivity(){
		if(history != null && history.size()>0){
			// Null when nothing is registered.
			return history.get(history.size()-1);
		}
		return null;
	}
	
	public void checkStartLogin(){
		String login_at_startup = IPConstants.app_settings.get("app_std_require_login_at_startup");
		// Login opens only when the setting equals "yes", ignoring case, and no token is stored;
		// it opens with back disabled.
		if(login_at_startup != null && login_at_startup.compareToIgnoreCase("yes")==0){
			String token = SessionProvider.sessionManager(UIService.this).get(UserData.KEY_TOKEN);
			if(token == null || token.length() == 0){
				launchLoginActivity(true);
			}
		}
	}
	
	public static void addPushToStack(Context context, String controller, HashMap<String, String> intentValues){
		Class controllerClass = null;
		try {
			String activityPath = ClassUtils.getActivityPath(controller);
			// An unknown controller is logged, and nothing is queued.
			controllerClass = Class.forName(activityPath);
		} catch (ClassNotFoundException e) {
			Logger.logD(UIService.class.getSimpleName(), e);
			return;
		}
		Intent detail = new Intent(context, controllerClass);
		if (intentValues != null && intentValues.size() > 0) {
			Iterator<Map.Entry<String, String>> iterator = intentValues
					.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> next = iterator.next();
				String key = next.getKey();
				String value = next.getValue();
				detail.putExtra(key, value);
			}
		}
		addPushIntent(detail);
	}
	
	public void showPushFromStack(){
		Intent intent;
		// Intents launch oldest first, because the stack is read by index from 0, and the stack is
		// emptied afterwards.
		for (int i = 0; i < push.size(); i++) {
			intent = push.get(i);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			launchActivity(intent);
		}
		push.clear();
	}
	
	public void launchLoginIfNeeded(Intent intent){
		if(isLoginNeeded(intent)){
			launchLoginActivity(false);
		}
	}
	
	public void launchLoginActivity(boolean backDisabled){
		if(!SessionProvider.haveLoginToken(this)){
			Intent loginIntent = new Intent(getApplicationContext(), LoginViewActivity.class);
			if(backDisabled){
				// The extra is only set when true, so otherwise the login screen gets no
				// backDisabled key.
				loginIntent.putExtra("backDisabled", backDisabled);
			}
			loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			UIService.this.startActivity(loginIntent);
		}
	}
	
	private boolean isLoginNeeded(Intent inte){
		if(inte == null || inte.getExtras() == null) return false;
		String string = inte.getExtras().getString("has_login");
		if(string != null && string.compareToIgnoreCase("YES") == 0){
			if(!SessionProvider.haveLoginToken(UIService.this)){
				return true;
			}
		}
		return false;
	}
	
	public void launchNavigationActivity(String nav_type){
		Intent navigationIntent = null;

		String activityPath = NavigationHelper.getNavActivity(this);

		// nav_type appears only in the error message. An empty or unresolvable class name from
		// NavigationHelper just prints a stack trace.
		if(activityPath.length()>0){
			try {
				navigationIntent = new Intent(getApplicationContext(), Class.forName(activityPath));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		if(navigationIntent != null){
			navigationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(navigationIntent);
		}else{
			try {
				throw new Exception("Check navigation controller name. Controller name "+nav_type+" unknown");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	public static void registerActivity(Activity activity){
		// The splash and sliding navigation activities are never pushed, so neither counts as
		// visible. An activity registered twice is pushed twice.
		if( activity != null && 
				activity.getClass().getSimpleName().compareTo(AppSplashActivity.class.getSimpleName())!= 0 
				&& activity.getClass().getSimpleName().compareTo(SlidingNavigationActivity.class.getSimpleName())!= 0
				){
			history.push(activity);
		}
	}
	
	public static void addPushIntent(Intent intent){
		push.push(intent);
	}

	public static void unregisterActivity(Activity activity){
		// Removes only the first matching entry, so an activity registered twice stays in the
		// history once.
		history.removeElement(activity);
	}

	public static void clearHistory(){
		history.clear();
	}

	public static int getHistoryStackSize(){
		return history.size();
	}
	
	public static void addActivityToLevelStack(Activity activityName){
		try{
			// A second activity with the same simple name replaces the first without finishing it.
			// A null activity throws, and the exception is ignored.
			levelStack.put(activityName.getClass().getSimpleName(), activityName);
		}catch(Exception e){
			
		}
	}
	
	public static void removeActivityToLevelStack(String activityName){
		// The key must match the simple name exactly, unlike the case-insensitive
		// finishAndRemoveFromLevelStack.
		levelStack.remove(activityName);
	}
	
	public static int getActivityToLevelStackSize(){
		return levelStack.size();
	}
}
