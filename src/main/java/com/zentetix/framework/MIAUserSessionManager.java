/*
 * Keeps one application-wide list of session listeners and notifies them when the caller reports a
 * login or logout. login reads the current session map from SessionProvider once and hands that
 * same map to every listener in registration order; logout calls each listener with no data. Only
 * the first Context given to getInstance is used, and later calls ignore theirs.
 */
package com.zentetix.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public class MIAUserSessionManager
{
	private static MIAUserSessionManager instance;
	private Context context;
	private ArrayList<OnSessionChangeListener> listeners = new ArrayList<OnSessionChangeListener>();

	private MIAUserSessionManager(Context context)
	{
		// Keeping the application context rather than the one passed in means the singleton does
		// not hold on to an activity.
		this.context = context.getApplicationContext();
	}
	
	public void login()
	{
		HashMap<String, String> sessionManager = SessionProvider.sessionManager(context);
		OnSessionChangeListener onSessionChangeListener = null;
		if(listeners !=null && listeners.size() >0 )
		for (int i = 0; i < listeners.size(); i++) 
		{
			onSessionChangeListener = listeners.get(i);
			onSessionChangeListener.onUserLogin(sessionManager);
		}
	}
	
	public void logout()
	{
		OnSessionChangeListener onSessionChangeListener = null;
		if(listeners !=null && listeners.size() >0 )
			for (int i = 0; i < listeners.size(); i++) 
			{
				onSessionChangeListener = listeners.get(i);
				onSessionChangeListener.onUserLogout();
			}
	}
	public void addListener(OnSessionChangeListener onSessionChangeListener)
	{
		listeners.add(onSessionChangeListener);
	}
	public void removeListener(OnSessionChangeListener onSessionChangeListener)
	{
		listeners.remove(onSessionChangeListener);
	}
	public static MIAUserSessionManager getInstance(Context context)
	{
		if(instance == null)
			instance = new MIAUserSessionManager(context);
		return instance;
	}
	public interface OnSessionChangeListener
	{
		public void onUserLogin(HashMap<String, String> sessionData);
		public void onUserLogout();
	}
}
