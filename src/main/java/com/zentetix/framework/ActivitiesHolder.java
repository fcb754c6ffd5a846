/*
 * Holds three public static activity lists shared across the app. Only the child list is acted on
 * here, by finishing all of its entries except the last two.
 */
package com.zentetix.framework;

import android.app.Activity;

import java.util.ArrayList;

public class ActivitiesHolder {
    public static ArrayList<Activity> iPops = new ArrayList<Activity>();

    public static ArrayList<Activity> iActivities = new ArrayList<Activity>();

    public static ArrayList<Activity> iChildActivities = new ArrayList<Activity>();

    /**
     * With five entries, indices 0 to 2 are finished; with two or fewer, none are. Finished
     * activities stay in the list.
     */
    public static void clearChildActivities() {
        try {
            if (iChildActivities != null) {
                int len = iChildActivities.size() - 2;
                for (int i=0 ; i < len; i++) {
                    Activity act = iChildActivities.get(i);
                    if (act != null) {
                        act.finish();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
