/*
 * Keeps action maps in a private SharedPreferences file, each saved as a JSON string under the
 * action_id read from its nested args map. addAction writes or overwrites that entry, removeAction
 * deletes by the same key, and getAllActions parses every stored string back into a HashMap.
 */
package com.zentetix.framework;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NotificationCenter {

	private static String ACTIONS_LIST = "act_ls";
	private SharedPreferences pref;
	private Gson gsonParser;

	private static NotificationCenter instance = null;

	private NotificationCenter(Context ctx) {
		pref = ctx.getSharedPreferences(ACTIONS_LIST, Context.MODE_PRIVATE);
		gsonParser = new Gson();
	}

	public void addAction(HashMap<String, Object> action) {
		String action_id;
		try {
			// The action must hold args as a LinkedTreeMap, the type Gson gives nested objects.
			// Any cast failure makes the method return without storing anything. An existing entry
			// with the same action_id is replaced.
			LinkedTreeMap args = (LinkedTreeMap) action.get("args");
			action_id = (String) args.get("action_id");
		} catch (Exception ex) {
			return;
		}
		String json = gsonParser.toJson(action);
		pref.edit().putString(action_id, json).commit();
	}

	public void removeAction(String key) {
		pref.edit().remove(key).commit();
	}

	public ArrayList<HashMap<String, Object>> getAllActions() {
		ArrayList<HashMap<String, Object>> ret = new ArrayList<HashMap<String, Object>>();
		HashMap<String, String> all = (HashMap) pref.getAll();
		Iterator<Map.Entry<String, String>> iterator = all.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> next = iterator.next();
			// Each value is parsed back with Gson, and results follow the map's iteration order.
			HashMap<String, Object> action = gsonParser.fromJson(next.getValue(), HashMap.class);
			ret.add(action);
		}
		return ret;
	}

	public static NotificationCenter getInstance(Context ctx) {
		if (instance == null) {
			return new NotificationCenter(ctx);
		} else {
			return instance;
		}
	}
}
