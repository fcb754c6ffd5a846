/*
 * Turns beacon events into scheduled actions. Each handler fetches the action list that
 * IPConstants holds for the region or beacon and passes it to executeAction, which schedules each
 * entry through ActionsScheduler under a date-based policy.
 */
package com.zentetix.framework;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.beacons.BeaconProximity;

import java.util.ArrayList;

public class BeaconManager {

    /**
     * Each entry must hold an args map containing a schedule map, and an action_id string. The
     * policy combines that schedule with the action's last execution time from SettingsManager,
     * and a null or empty list schedules nothing.
     */
    private static void executeAction(ArrayList<LinkedTreeMap<String, Object>> action) {
        if (action != null && action.size() > 0) {
            ActionsScheduler actionsScheduler = new ActionsScheduler();
            for (LinkedTreeMap<String, Object> beaconaction : action) {

                LinkedTreeMap<String, Object> schedule = (LinkedTreeMap<String, Object>) ((LinkedTreeMap<String, Object>) beaconaction
                        .get("args")).get("schedule");
                DateActionExecutionPolicy policy = new DateActionExecutionPolicy(schedule, SettingsManager.getInstance().getActionLastExecute((String) beaconaction.get("action_id")));
                ActionsScheduler.scheduleAction(null, policy, Utils.parseLinkedTreeMapToHashMap(beaconaction));
            }
        }
    }

    public static void onEnterRegion(int major) {
        ArrayList<LinkedTreeMap<String, Object>> actionsFromEnterRegion = IPConstants.getActionsFromEnterRegion(major);
        executeAction(actionsFromEnterRegion);
    }

    public static void onExitRegion(int major) {
        ArrayList<LinkedTreeMap<String, Object>> actionsFromExitRegion = IPConstants.getActionsFromExitRegion(major);
        ArrayList<LinkedTreeMap<String, Object>> values = new ArrayList<LinkedTreeMap<String, Object>>();
        // Copying into a fresh list turns a null result into an empty one.
        if (actionsFromExitRegion != null && actionsFromExitRegion.size() > 0) {
            for (LinkedTreeMap<String, Object> action : actionsFromExitRegion) {
                values.add(action);
            }
        }
        executeAction(values);
    }

    public static void onObservableBeacon(int minor, int major, BeaconProximity distance) {
        ArrayList<LinkedTreeMap<String, Object>> actionsFromObservableBeacon = IPConstants.getActionsFromObservableBeacon(major, minor, distance);
        executeAction(actionsFromObservableBeacon);
    }

}
