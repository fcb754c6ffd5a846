/*
 * Turns one action's data map, parsed by Gson into nested LinkedTreeMaps, into a date policy and
 * an app policy, and hands both with the data to ActionsScheduler.
 */
package com.zentetix.framework;

import android.app.Activity;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionDataManager {
	
	static public void executeAction(Activity activity,HashMap<String,Object> actionData){
		/*Prepare Date policy*/
		ArrayList<ActionExecutionPolicy> policies = new ArrayList<ActionExecutionPolicy>();
		LinkedTreeMap<String,Object> schedule = (LinkedTreeMap<String,Object>)actionData.get(ActionExecutionPolicy.SCHEDULE_NAME);
		// find the last time an action was executed.
		String last_execution = SettingsManager.getInstance().getActionLastExecute((String)actionData.get("action_id"));
		ActionExecutionPolicy date_policy = new DateActionExecutionPolicy(schedule, last_execution);

	
		/*Prepare app policy*/
		LinkedTreeMap<String,Object> app_policy_val =(LinkedTreeMap<String,Object>)actionData.get(ActionExecutionPolicy.APP_POLICY_NAME);
		ActionExecutionPolicy app_policy = new AppActionExecutionPolicy(app_policy_val);
	
		/*Add policies*/
		policies.add(date_policy);
		policies.add(app_policy);
		
		ActionsScheduler.scheduleActions(activity, policies, actionData);
		
		
	}
}
