package com.zentetix.framework;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.beacons.BeaconProximity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * App-wide settings in memory. ibeacons_settings is the list of beacon action records of the
 * settings download; the "type" of a record is "enter" (region entered), "exit" (region left) or
 * "observable" (a beacon came into the "proximity" band), matched by "major" (and "minor").
 */
public class IPConstants {

	public static HashMap<String, String> app_settings = new HashMap<String, String>();

	public static HashMap<String, String> app_settings_deleted = new HashMap<String, String>();

	public static HashMap<String, Object>[] ibeacons_settings;

	public static final String BEACON_TYPE_ENTER = "enter";
	public static final String BEACON_TYPE_EXIT = "exit";
	public static final String BEACON_TYPE_OBSERVABLE = "observable";

	public static ArrayList<LinkedTreeMap<String, Object>> getActionsFromEnterRegion(int major) {
		return getActions(BEACON_TYPE_ENTER, major, null, null);
	}

	public static ArrayList<LinkedTreeMap<String, Object>> getActionsFromExitRegion(int major) {
		return getActions(BEACON_TYPE_EXIT, major, null, null);
	}

	public static ArrayList<LinkedTreeMap<String, Object>> getActionsFromObservableBeacon(int major, int minor, BeaconProximity proximity) {
		return getActions(BEACON_TYPE_OBSERVABLE, major, minor, proximity);
	}

	private static ArrayList<LinkedTreeMap<String, Object>> getActions(String type, int major, Integer minor, BeaconProximity proximity) {
		ArrayList<LinkedTreeMap<String, Object>> actions = new ArrayList<LinkedTreeMap<String, Object>>();
		HashMap<String, Object>[] beacons = ibeacons_settings;
		if (beacons == null) {
			return actions;
		}
		for (HashMap<String, Object> record : beacons) {
			if (record == null || !type.equalsIgnoreCase(String.valueOf(record.get("type")))
					|| Utils.parseValueToInt(record.get("major")) != major) {
				continue;
			}
			if (minor != null && Utils.parseValueToInt(record.get("minor")) != minor) {
				continue;
			}
			if (proximity != null && !proximity.name().equalsIgnoreCase(String.valueOf(record.get("proximity")))) {
				continue;
			}
			actions.add(Utils.parseHashMapToLinkedTreeMap(record));
		}
		return actions;
	}
}
