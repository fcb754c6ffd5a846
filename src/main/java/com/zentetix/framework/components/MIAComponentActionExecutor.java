/*
 * Turns a named component action into an Android intent: "phone_call" opens the dialer on the
 * value and "send_mail" opens a mail composer addressed to it. executeAction is the public entry
 * and hands everything to launchDefaultAction. A null or empty value is logged and no intent is
 * started. A name matching neither action does nothing.
 */
package com.zentetix.framework.components;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zentetix.framework.Logger;
import com.zentetix.framework.exceptions.MIAComponentActionExecutorException;

public class MIAComponentActionExecutor {

	/**
	 * Execute component action
	 */
	public static void executeAction(Context context,String component_uid,String type,String name,String value){
			// The type argument is not passed on; the action is chosen only from name.
			launchDefaultAction(context, component_uid, name, value);
	}

	/**
	 * Launch a default action
	 */
	private static void launchDefaultAction(Context context,
			String component_uid, String name, String value) {
		if (value == null || value.length() == 0){
			try {
				// The exception is thrown and caught at once, only so the logger records it with
				// the uid and name.
				throw new MIAComponentActionExecutorException(component_uid,name," value is null or empty");
			} catch (MIAComponentActionExecutorException e) {
				Logger.logE(MIAComponentActionExecutor.class.getSimpleName(), e);
			}
			return;
	    }
		
		// The name match ignores case, so "PHONE_CALL" also dials. The value is trimmed and
		// URI-encoded, so " 555 1234 " becomes "tel:555%201234".
		if (name != null && name.compareToIgnoreCase("phone_call") == 0){
			Intent action_phone_call = new Intent(Intent.ACTION_DIAL);
			action_phone_call.setData(Uri.parse("tel:" + Uri.encode(value.trim())));
			// FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity.
			action_phone_call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(action_phone_call);
		}
		
		if (name != null && name.compareToIgnoreCase("send_mail") == 0){
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			// EXTRA_EMAIL must be a String array, a plain String is ignored by mail apps
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[]{value});
    		
			// The message/rfc822 type limits the chooser to apps that handle email.
			emailIntent.setType("message/rfc822");
			emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(emailIntent);  
		}
	}

}
