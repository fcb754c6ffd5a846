package com.zentetix.framework;

import com.google.gson.internal.LinkedTreeMap;

/**
 * Policy on the app state for an action ("app_policy" of the action record). No key of that object
 * is defined by the app, so every action passes.
 */
public class AppActionExecutionPolicy extends ActionExecutionPolicy {

	private LinkedTreeMap<String, Object> appPolicy;

	public AppActionExecutionPolicy(LinkedTreeMap<String, Object> appPolicy) {
		this.appPolicy = appPolicy;
	}

	@Override
	public boolean canExecute() {
		return true;
	}
}
