/*
 * Routes action maps, given as JSON or already parsed, by their "class" entry to one of three
 * handlers: show a controller, show a local notification or open an external URL. To show a
 * controller, a JSON string goes to UIDataParser, which calls back onParsedData or onErrorData,
 * while a parsed map goes straight to onParsedData. onParsedData then handles one of two cases. An
 * achievement asks the server for points and shows a dialog. Any other controller is started as an
 * activity, with its arguments as extras.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.LinkedTreeMap;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UIDataManager implements UIDataParser.OnUIDataListener{

	public interface OnUIDataManagerListener{
		void onError(int code, String message);
	}
	
	private OnUIDataManagerListener onUIDataManagerListener;
	private Activity activity;
	private Gson gsonParser = null;
	
	public UIDataManager(Activity activity){
		this.activity = activity;
		gsonParser = new Gson();
	}
	
	public boolean dispatchAction(HashMap<String, Object> action){
		boolean actionDispatched = false;
		// The map must carry a String under "class", or the comparison throws. Matching ignores
		// case, and an unknown class returns false.
		String class_s = (String) action.get("class");
		if(class_s.compareToIgnoreCase("showcontroller")==0){
			actionDispatched = showController(action);
		}
		if(class_s.compareToIgnoreCase("localnotification")==0){
			actionDispatched = LocalNotificationManager.showNotification(action);
		}
		if(class_s.compareToIgnoreCase("externalurl")==0){
			actionDispatched = UIService.launchExternalUrlFromService(action);
		}
		
		return actionDispatched;
	}
	
	public boolean dispatchAction(String data){
		boolean actionDispatched = false;
		// Gson turns nested objects into LinkedTreeMap and every number into Double, and the casts
		// further on rely on this.
		HashMap<String, Object> action = gsonParser.fromJson(data, HashMap.class);
		String class_s = (String) action.get("class");
		Logger.logD(UIDataManager.class.getSimpleName(), "class : "+class_s);
		if(class_s.compareToIgnoreCase("showcontroller")==0){
			actionDispatched = showController(action);
		}
		if(class_s.compareToIgnoreCase("localnotification")==0){
			actionDispatched = LocalNotificationManager.showNotification(action);
		}
		if(class_s.compareToIgnoreCase("externalurl")==0){
			actionDispatched = UIService.launchExternalUrlFromService(action);
		}
		
		return actionDispatched;
	}

	/**
	 * Show the controller described by an already parsed action
	 * 
	 * @param action
	 * @return true if the controller was shown
	 */
	public boolean showController(HashMap<String, Object> action){
		boolean shown = false;
		if(action != null && action.size()>0){
			shown = onParsedData(action);
		}else{
			Logger.logE(UIDataManager.class.getSimpleName(), "show controller action null or empty");
		}
		return shown;
	}

	/**
	 * Show the controller
	 * 
	 * @param data
	 */
	public void showController(String data){
		// Empty input is only logged. Parsing still goes on, and the null model it yields makes
		// onParsedData return false.
		if(data == null || data.length()==0){
			try {
				throw new Exception("qrCode data is empty or null");
			} catch (Exception e) {
				Logger.logD(UIDataManager.class.getSimpleName(), e);
			}
		}
		UIDataParser parser = new UIDataParser(activity, this);
		parser.parseActions(data);
	}

	@Override
	public boolean onParsedData(HashMap model) {

		boolean ret = true;
		
		// When no activity was given, the topmost one registered with UIService is used.
		if(activity == null){
			activity = UIService.getVisibleActivity();
		}
		String get_class = "";
		LinkedTreeMap<String, Object> _args = new LinkedTreeMap<String, Object>();
		LinkedTreeMap<String, Object> controller_args = new LinkedTreeMap<String, Object>();
		try{
			// Expects {"args": {"controller_class": ..., "controller_args": {...}}}. A missing
			// args map, or a value of another type, ends here with false.
			_args = (LinkedTreeMap) model.get("args");
			get_class = (String) _args.get("controller_class");
			controller_args = (LinkedTreeMap) _args.get("controller_args");
		}catch(Exception ex){
			Logger.logD(UIDataManager.class.getSimpleName(), ex);
			return false;
		}
		String activityPath = "";


		if(get_class == null){
			Logger.logE(UIDataManager.class.getSimpleName(), "controller_class is null! check your beacon configuration");
			ret = false;
		}else if(get_class.toLowerCase().compareToIgnoreCase(AchievementDialog.class.getSimpleName()) == 0){
			if(activity == null) return false;
			if(!SessionProvider.haveLoginToken(activity)) return false;
			String token = SessionProvider.sessionManager(activity).get(UserData.KEY_TOKEN);
			String message = "";
			String value = "";
			String action_name = "";

			Logger.logD(UIDataManager.class.getSimpleName(), "achievement model"+model);
			LinkedTreeMap<String, Object> action = new LinkedTreeMap<String, Object>();
			LinkedTreeMap<String, Object> action_args = new LinkedTreeMap<String, Object>();
			// Message, value and name are read from controller_args.action, and the message is
			// URL-encoded as UTF-8. An exception stops the reading and leaves the fields after
			// that point empty.
			try{
				action = (LinkedTreeMap) controller_args.get("action");
				action_args = (LinkedTreeMap) action.get("args");
				message = (String) action_args.get("message");
				message = URLEncoder.encode(message, "UTF-8");
				value = (String) action_args.get("value");

				action = (LinkedTreeMap) controller_args.get("action");
				action_name = (String) action.get("name");
			}catch(Exception ex){
			}



			String url = UrlsFactory.getRegisterPoints(token, MainApplication.getResourceDescriptor().getUser_id(), message, action_name, value);


			Logger.logD(UIDataManager.class.getSimpleName(), "achievement url"+url);
			

			// The request runs on the calling thread. No response or bad JSON gives null, and that
			// returns false, as an "error" key does.
			HashMap<String, Object> action_data = downloadAction(url);

			Logger.logD(UIDataManager.class.getSimpleName(), "achievement data"+action_data);
			if(action_data != null && action_data.size() != 0){
				if(action_data.get("error") != null){
					ret = false;
				}else{
					String message_ = (String) action_data.get("message");
					// Gson delivers the number as a Double, so 25 in the response becomes "25.0".
					String value_ = String.valueOf((Double) action_data.get("value"));
					String animation_tmpl_ = (String)controller_args.get("animation_tmpl");
					String ui_tmpl_ = (String)controller_args.get("ui_tmpl");
					ret = UIService.showActionDialog(message_, value_, animation_tmpl_, ui_tmpl_);
				}
			}else{
				ret = false;
			}
		}else{
			activityPath = ClassUtils.getActivityPath(get_class);
			try {
				Intent inte = new Intent(activity, Class.forName(activityPath));
				
				if (controller_args != null && controller_args.size() > 0) {
					Iterator<Map.Entry<String, Object>> iterator = controller_args.entrySet().iterator();
					while (iterator.hasNext()) {
						Map.Entry<String, Object> next = iterator.next();
						String key = next.getKey();
						// Every argument value is cast to String, so a number or nested object in
						// controller_args throws. The exception is caught below, and no activity
						// starts.
						String value = (String) next.getValue();
						inte.putExtra(key, value);
					}
				}
				// Go to the controller
				if(get_class.compareToIgnoreCase(activity.getClass().getSimpleName()) != 0){
					// When the target class is the current activity's own class, nothing is
					// started and true is still returned.
					inte.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					activity.startActivity(inte);
				}
			} catch (ClassNotFoundException e) {
				Logger.logD(UIDataManager.class.getSimpleName(), e);
				ret = false;
			}catch (Exception e) {
				Logger.logD(UIDataManager.class.getSimpleName(), e);
				ret = false;
			}
		}
		return ret;
	}

	public void setOnUIDataManagerListener(
			OnUIDataManagerListener onUIDataManagerListener) {
		this.onUIDataManagerListener = onUIDataManagerListener;
	}

	@Override
	public void onErrorData(HashMap error) {
		//Unpack error
		String message = "";
		int code = 0;
		try{
			// Expects {"error": {"message": ..., "code": ...}}. The code arrives as a Double, so
			// 404.0 becomes 404. Without an error map, code stays 0 and the message stays empty.
			LinkedTreeMap<String, Object> _error = (LinkedTreeMap) error.get("error");
			message = (String) _error.get("message");
			code = ((Number) _error.get("code")).intValue();
		}catch(Exception e){
			Logger.logD(UIDataManager.class.getSimpleName(), e);
		}
		// With no listener set, the error goes nowhere.
		if(onUIDataManagerListener != null){
			onUIDataManagerListener.onError(code, message);
		}
	}

	public HashMap<String, Object> downloadAction(String url){
		HashMap<String, Object> action = null;
		HTTPConnection conn = new HTTPConnection();
		InputStream is = conn.doGet(url);
		if(is == null){
			conn.closeGetConnection();
			return null;
		}

		Gson parser = new Gson();
		InputStreamReader isr = new InputStreamReader(is);
		try {
			action = parser.fromJson(isr, HashMap.class);
		}catch(JsonSyntaxException e){
			Logger.logD(UIDataManager.class.getSimpleName(), e);
		}catch(JsonIOException e){
			Logger.logD(UIDataManager.class.getSimpleName(), e);
		}

		// Failures while closing are ignored, so the parsed result is still returned; the
		// connection is closed last on both paths.
		try {
			isr.close();
		} catch (Exception e) { }

		try {
			is.close();
		} catch (Exception e) { }

		conn.closeGetConnection();

		return action;
	}
}
