/*
 * Picks an action by the conf's "class" string, compared ignoring case, builds it with the
 * activity and both callbacks, and runs it at once.
 */
package com.zentetix.framework.components.actions;

import android.app.Activity;

import com.zentetix.framework.components.listeners.OnMessageDispatcherListener;

import java.util.HashMap;

public class MIAActionsManager
{
	private static String ACTION_SERVER_CALL_NAME = "ServerCall";
	private static String ACTION_SHOW_CONTROLLER_NAME = "ShowController";
	private static String ACTION_SHOW_DIALOG_NAME = "ShowAlert";
	private static String ACTION_FORM_SEND_NAME = "FormSend";
    
	public static void executeAction(Activity activity, HashMap<String, Object> conf, BaseAction.OnActionListener onActionListener, OnMessageDispatcherListener onMessageDispatcherListener)
	{
		// conf must hold a String under "class". A name that matches none of the four constants
		// runs nothing.
		String controllerClass = (String) conf.get("class");
				
		// The checks are separate ifs, but the four names differ even ignoring case, so at most
		// one action runs.
		if (controllerClass.equalsIgnoreCase(ACTION_SERVER_CALL_NAME))
		{
			ServerCallAction action = new ServerCallAction(conf, activity, onActionListener, onMessageDispatcherListener);
		    action.execute();
		}
		
		if (controllerClass.equalsIgnoreCase(ACTION_SHOW_CONTROLLER_NAME))
		{
			ShowControllerAction action = new ShowControllerAction(conf, activity, onActionListener, onMessageDispatcherListener);
			action.execute();
		}
		
		if (controllerClass.equalsIgnoreCase(ACTION_SHOW_DIALOG_NAME))
		{
			ShowDialogAction action = new ShowDialogAction(conf, activity, onActionListener, onMessageDispatcherListener);
			action.execute();
		}
		
		if (controllerClass.equalsIgnoreCase(ACTION_FORM_SEND_NAME))
		{
			FormSendAction action = new FormSendAction(conf, activity, onActionListener, onMessageDispatcherListener);
			action.execute();
		}
	}
}
