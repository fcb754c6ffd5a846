/*
 * Turns a controller description, a map of string settings, into an Intent for the Activity class
 * it names. The class is found by joining BASEPACKAGENAME with the map's android_controller value,
 * and every map entry is copied as a string extra. The current activity's section extras are
 * forwarded when the target belongs to the same section. A missing map or an unknown class yields
 * null instead of an exception.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.content.Intent;

import java.util.Iterator;
import java.util.Map;

/**
 * 
 * 
 * All system classes must be listed ( if you created new then add it here ) in
 * {@link ClassComponents}
 * 
 * 
 * 
 */
public class ClassUtils implements ClassComponents, PackageComponents, IPush {

    /**
     * The trailing dot is required: getActivityPath appends the bare class name, e.g.
     * "NewsActivity" becomes "com.zentetix.framework.NewsActivity".
     */
    public static String BASEPACKAGENAME = "com.zentetix.framework.";

    public static Intent getControllerByName(String controller_key, Activity activity) throws ClassNotFoundException {

        // Looks the controller up by key; a null map gives a null Intent.
        Map<String, String> controller = SettingsManager.getInstance().getControllerByNameFromDB(controller_key);

        return makeIntent(activity, controller);
    }

    private static Intent makeIntent(Activity activity, Map<String, String> controller) {
        Intent intent = null;
        if (controller == null)
            intent = null;
        else
            try {
                String className = controller.get("android_controller");
                String classPathName = getActivityPath(className);
                Class component_class = Class.forName(classPathName);
                intent = new Intent(activity, component_class);

                intent = setIntentData(controller, intent);

                Intent currentIntent = activity.getIntent();
                // Section extras carry over only when the target's class path contains the section
                // name with its first letter capitalised. For example, c = news becomes News,
                // which matches a target of com.zentetix.framework.NewsActivity.
                if (currentIntent.hasExtra("c") && currentIntent.hasExtra("section_uniqueid")) {
                    String sectionName = currentIntent.getStringExtra("c");
                    if (classPathName.contains(Utils.capitalizeFirstLetter(sectionName))) {
                        String section_uniqueid = currentIntent.getStringExtra("section_uniqueid");
                        if (Utils.isNotEmpty(sectionName) && Utils.isNotEmpty(section_uniqueid)) {
                            intent.putExtra("c", sectionName);
                            intent.putExtra("section_uniqueid", section_uniqueid);
                        }
                    }
                }

            } catch (ClassNotFoundException e) {
                // Class.forName threw before the Intent was created, so null is returned to the
                // caller.
                Logger.logD(ClassUtils.class.getSimpleName(), e);
            }
        return intent;

    }

    private static Intent setIntentData(Map<String, String> controller, Intent intent) {

        if (controller == null || controller.size() == 0 || intent == null)
            return intent;

        Iterator<Map.Entry<String, String>> it = controller.entrySet().iterator();

        while (it.hasNext()) {

            Map.Entry<String, String> pairs = it.next();
            String key = pairs.getKey();
            String value = pairs.getValue();

            // The keys include android_controller itself, so the started Activity also receives
            // its own class name as an extra.
            intent.putExtra(key, value);

        }

        return intent;
    }

    public static Intent getController(Map<String, String> controller, Activity activity) throws ClassNotFoundException {

        return (controller == null) ? null : makeIntent(activity, controller);
    }

    public static String getActivityPath(String controllerName) {

        // A null name gives an empty path, which Class.forName rejects, so makeIntent returns
        // null.
        return controllerName != null ? BASEPACKAGENAME + controllerName : "";

    }

}
