/*
 * Checks each action against one or more execution policies and, when allowed, hands it to a new
 * UIDataManager for dispatch. It then records the dispatch time in milliseconds under the action's
 * action_id through SettingsManager. Actions are string-keyed maps read for fields such as
 * action_id, type, proximityUUID, major and minor. Dispatches guarded by a single policy also
 * write a beacon or region line to the beacon log channel; dispatches guarded by several policies
 * only record the time.
 */
package com.zentetix.framework;

import android.app.Activity;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/*
 * Responsible for schedule And should execute the actions
 */
public class ActionsScheduler {

    /**
     * Runs the check and dispatch at once; this class keeps no queue.
     */
    public static void scheduleAction(final Activity activity,
                                      ActionExecutionPolicy actionPolicy, HashMap<String, Object> action) {
        execute(activity, actionPolicy, action);
    }

    /**
     * Pairs each action with the policy at the same index. The policy list must be at least as
     * long as the action list or get throws IndexOutOfBoundsException, and extra policies are
     * ignored.
     */
    public static void scheduleActions(final Activity activity, ArrayList<ActionExecutionPolicy> actionPolicies, ArrayList<HashMap<String, Object>> actions) {

        for (int i = 0; i < actions.size(); i++) {
            HashMap<String, Object> action = actions.get(i);
            ActionExecutionPolicy policy = actionPolicies.get(i);
            execute(activity, policy, action);
        }
    }

    /**
     * Overload for one action guarded by several policies, all of which must allow it.
     */
    public static void scheduleActions(final Activity activity, ArrayList<ActionExecutionPolicy> actionsPolicies, HashMap<String, Object> action) {
        execute(activity, actionsPolicies, action);
    }

    private static void execute(Activity activity, ActionExecutionPolicy policy, HashMap<String, Object> action) {
        boolean canExecute = policy.canExecute();

        Logger.logD(ActionsScheduler.class.getSimpleName(), "actiondispatch : " + action);

        if (canExecute) {
            UIDataManager data = new UIDataManager(activity);
            // Only a true result from dispatchAction leads to the time being stored and the log
            // line being written.
            boolean shown = data.dispatchAction(action);

            Logger.logD(ActionsScheduler.class.getSimpleName(), "actiondispatched : " + shown);

            if (shown) {
                Date now = new Date();
                SettingsManager manager = SettingsManager.getInstance();
                manager.setActionLastExecute((String) action.get("action_id"),
                        now.getTime());
                String action_type_s = (String) action.get("type");
                if (action_type_s != null && action_type_s.length() > 0) {
                    String log = null;
                    // The type comparison ignores case, so Observable also takes the beacon
                    // branch. Any other non-empty type takes the region branch, and a missing or
                    // empty type skips logging.
                    if (action_type_s.compareToIgnoreCase("observable") == 0) {
                        @SuppressWarnings("unchecked")
                        LinkedTreeMap<String, Object> controller_args = (LinkedTreeMap<String, Object>) action
                                .get("controller_args");

                        String uuid = (String) action.get("proximityUUID");

                        String proximity = (String) action.get("proximity");

                        String maj = "";
                        // Numbers parsed by Gson into untyped maps arrive as Double, so a major of
                        // 5 becomes the string 5.0; any other value is cast to String.
                        if (action.get("major") instanceof Double) {
                            Double maj_double = (Double) action.get("major");
                            maj = String.valueOf(maj_double);
                        } else {
                            maj = (String) action.get("major");
                        }

                        String min = "";
                        if (action.get("minor") instanceof Double) {
                            Double min_double = (Double) action.get("minor");
                            min = String.valueOf(min_double);
                        } else {
                            min = (String) action.get("minor");
                        }

                        log = LoggerFormatter.observableBeaconLog(proximity, uuid, maj, min, "", "", controller_args);
                    } else {
                        String maj = "";
                        if (action.get("major") instanceof Double) {
                            Double maj_double = (Double) action.get("major");
                            maj = String.valueOf(maj_double);
                        } else {
                            maj = (String) action.get("major");
                        }

                        String min = "";
                        if (action.get("minor") instanceof Double) {
                            Double min_double = (Double) action.get("minor");
                            min = String.valueOf(min_double);
                        } else {
                            min = (String) action.get("minor");
                        }

                        String uuid = (String) action.get("proximityUUID");
                        String region_name = (String) action.get("regionIdentifier");

                        log = LoggerFormatter.regionLog(region_name, uuid, maj, min);
                    }
                    Logger.logS(activity, log, Logger.LOG_CHANNELS.BEACON_CHANNEL);
                }
            }
        }
    }

    /**
     * Calls canExecute on every policy even after one has refused, then dispatches only if all
     * agreed. An empty policy list lets the action through.
     */
    private static void execute(Activity activity,
                                ArrayList<ActionExecutionPolicy> actionPolicies, HashMap<String, Object> action) {

        boolean canExecute = true;

        for (ActionExecutionPolicy policy : actionPolicies) {
            boolean p_canExecute = policy.canExecute();
            if (p_canExecute && canExecute) {
                canExecute = true;
            } else {
                canExecute = false;
            }
        }

        if (canExecute) {
            UIDataManager data = new UIDataManager(activity);
            boolean actionDispatched = data.dispatchAction(action);

            Logger.logD(ActionsScheduler.class.getSimpleName(),
                    "action dispatched : " + actionDispatched);

            if (actionDispatched) {
                SettingsManager manager = SettingsManager.getInstance();
                // Stored in milliseconds, as the single-policy path does.
                manager.setActionLastExecute((String) action.get("action_id"),
                        System.currentTimeMillis());
            }
        }
    }
}
