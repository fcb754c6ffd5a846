/*
 * Keeps the app's settings in several private SharedPreferences files and reads controller rows
 * from SQLiteHelper. It exists as one shared instance: createInstance must run before getInstance,
 * and the instance holds the application context. Server updates come in through saveAllSettings,
 * saveControllers, saveBeacons, setLastUpdate and setImagePackUrl. Readers use get,
 * getSettingType, the controller queries and getBeaconsSettings. Controller queries turn cursor
 * rows into string maps and most of them tag each map with the controller navigation type.
 */
package com.zentetix.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class save settings from first updates or update and load whenever needed
 */
public class SettingsManager {

    /**
     * Set once by createInstance and then shared by every getInstance call.
     */
    private static SettingsManager instance;
    private Context context;

    private static final String COMMENT_LOCATIOM_STATUS_TIME = null;

    private static String FIRST_UPDATE_SETTING_NAME = "f_updt_m";
    private static String COMMENTS_SETTING_NAME = "comments_settings";
    private static String LAST_UPDATE_SETTING_NAME = "l_updt_m";

    private static String IN4U_NAME = "in4u_m";

    private static String UPDT_IMG_PACK_NAME = "img_pack_updt_m";

    private static String SETTINGS_LIST_NAME = "settings_m";

    private static String BEACONS_SETTINGS_LIST_NAME = "beacons_m";



    private static String SETTINGS_TYPE_ALL_NAME = "settings_a_am";
    private static String LASTUPDATE_NAME = "last_updt";
    private static String FIRSTUPDATE_NAME = "frst_updt";
    private static String IMAGEPACKURL_NAME = "img_updt";

    private static String COMMENT_LOCATIOM_STATUS = "comm_loc_sta";

    private static String ACTION_EXECUTION_LIST = "ac_e_l";

    /**
     * Each preference field is a separate SharedPreferences file, opened once in the constructor
     * under the matching file-name constant.
     */
    private SharedPreferences first_update_setting;
    private SharedPreferences last_update_setting;
    private SharedPreferences comments_settings;
    private SharedPreferences update_img_pack;
    private SharedPreferences in4u_setting;
    /**
     * Maps each setting key to its value. SettingsTaskLoader copies it into
     * IPConstants.app_settings, and removeDeletedSettings treats a value as an image file name.
     */
    private SharedPreferences settings_list;
    private SharedPreferences beacons_settings_list;
    /**
     * Maps each setting key to its type string, under the same keys as settings_list.
     */
    private SharedPreferences settings_type_list;

    private SettingsManager(Context context) {
        this.context = context;
        // All files are opened through the application context.
        last_update_setting = context.getApplicationContext().getSharedPreferences(LAST_UPDATE_SETTING_NAME, Context.MODE_PRIVATE);
        first_update_setting = context.getApplicationContext().getSharedPreferences(FIRST_UPDATE_SETTING_NAME, Context.MODE_PRIVATE);
        update_img_pack = context.getApplicationContext().getSharedPreferences(UPDT_IMG_PACK_NAME, Context.MODE_PRIVATE);
        in4u_setting = context.getApplicationContext().getSharedPreferences(IN4U_NAME, Context.MODE_PRIVATE);
        settings_list = context.getApplicationContext().getSharedPreferences(SETTINGS_LIST_NAME, Context.MODE_PRIVATE);
        beacons_settings_list = context.getApplicationContext().getSharedPreferences(BEACONS_SETTINGS_LIST_NAME, Context.MODE_PRIVATE);
        settings_type_list = context.getApplicationContext().getSharedPreferences(SETTINGS_TYPE_ALL_NAME, Context.MODE_PRIVATE);
        comments_settings = context.getApplicationContext().getSharedPreferences(COMMENTS_SETTING_NAME, Context.MODE_PRIVATE);

    }

    public boolean is_comment_location_active() {
        return comments_settings.getBoolean(COMMENT_LOCATIOM_STATUS, false);
    }

    public void set_comment_location_active(boolean status) {
        comments_settings.edit().putBoolean(COMMENT_LOCATIOM_STATUS, status).commit();
    }

    public boolean is_comment_location_first_time() {
        return comments_settings.getBoolean(COMMENT_LOCATIOM_STATUS_TIME, true);
    }

    public void set_comment_location_first_time(boolean status) {
        comments_settings.edit().putBoolean(COMMENT_LOCATIOM_STATUS_TIME, status).commit();
    }

    /**
     * The visible and active flags are passed unchanged to the SQLiteHelper query. Each returned
     * row map gets the controller navigation type so navigation code can tell it apart from other
     * items.
     */
    public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> getControllers(boolean visible, boolean active){
        Cursor c = SQLiteHelper.getInstance(context).getControllers( visible, active);
        CopyOnWriteArrayList<ConcurrentHashMap<String, String>> data = Utils.parseDataFromCursor(c);
        if (data != null && data.size() > 0) {
            for (ConcurrentHashMap<String, String> item : data) {
                item.put(NavigationFactory.NAVIGATION_TYPE, NavigationFactory.NAVIGATION_TYPE_CONTROLLER);
            }
        }
        return data;
    }

    /**
     * Returns the first column of the first matching row, or "" when the query has no rows.
     * moveToFirst runs before getString so the cursor points at that row.
     */
    public String getControllerParam(String controllerName, String field) {
        String param = "";
        Cursor controller_p_cursor = SQLiteHelper.getInstance(context).getControllerParam(controllerName,field);
        controller_p_cursor.moveToFirst();
        if (controller_p_cursor.getCount() > 0) {
            param = controller_p_cursor.getString(0);
            Utils.manageCursor(controller_p_cursor);
        } else {
            Utils.manageCursor(controller_p_cursor);
            param = "";
        }
        return param;
    }


    /**
     * Returns the stored timestamp string for the action, or "0" if it was never recorded.
     */
    public String getActionLastExecute(String action_id){
        return  context.getSharedPreferences(ACTION_EXECUTION_LIST, Context.MODE_PRIVATE).getString(action_id, "0");
    }

    /**
     * Stores the timestamp as a decimal string, e.g. 1500 becomes "1500", so getActionLastExecute
     * can read it back.
     */
    public void setActionLastExecute(String action_id, long  timestamp){
       SharedPreferences action_exec = context.getSharedPreferences(ACTION_EXECUTION_LIST, Context.MODE_PRIVATE);
       String timestamp_s = "0";
        try{
            timestamp_s = String.valueOf(timestamp);
        }catch (Exception e){}
       action_exec.edit().putString(action_id, timestamp_s ).commit();
    }

    /**
     * Returns the first matching row tagged as a controller, or an empty map when nothing matches.
     */
    public ConcurrentHashMap<String, String> getControllerByNameFromDB(String controller_name){
        Cursor c = SQLiteHelper.getInstance(context).getControllerByName(controller_name);
        ConcurrentHashMap<String, String> ctr = new ConcurrentHashMap<>();
        CopyOnWriteArrayList<ConcurrentHashMap<String, String>> items = Utils.parseDataFromCursor(c);

        if(items!=null && items.size()>0){
            ctr = items.get(0);
            ctr.put(NavigationFactory.NAVIGATION_TYPE, NavigationFactory.NAVIGATION_TYPE_CONTROLLER);
        }
        return ctr;
    }

    /**
     * Returns the first row from the default-name query, untagged, or an empty map. A null result
     * list makes the for-each throw, the catch swallows it, and the empty map is returned.
     */
    public ConcurrentHashMap<String, String> getControllerByName(String controller_name){
        Cursor c = SQLiteHelper.getInstance(context).getControllerByNameDefault(controller_name);
        ConcurrentHashMap<String, String> ctr = new ConcurrentHashMap<>();
        CopyOnWriteArrayList<ConcurrentHashMap<String, String>> items = Utils.parseDataFromCursor(c);

        try{
            for(ConcurrentHashMap<String, String> i: items){ ctr = i; break;}
        }catch (Exception e){ }
        return ctr;
    }

    /**
     * Returns the first matching row, or null when the list is null or empty; the exception from
     * data.get(0) is swallowed.
     */
    public  ConcurrentHashMap<String, String> getControllerByInstance(String instance){
        Cursor c = SQLiteHelper.getInstance(context).getControllerByInstance(instance);
        ConcurrentHashMap<String, String> ctr = new ConcurrentHashMap<>();
        CopyOnWriteArrayList<ConcurrentHashMap<String, String>> data = Utils.parseDataFromCursor(c);
        ConcurrentHashMap<String, String> m = null;
        try{ m = data.get(0); }catch(Exception e){}
        return m;
    }

    /**
     * Get all avaliable controllers which should be in module
     * @return List of controllers
     */
    public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> getAllControllersFromDB() {
        // The cursor is moved to the first row before being handed to Utils.parseDataFromCursor.
        Cursor controllerCursor = SQLiteHelper.getInstance(context).getControllers();
        controllerCursor.moveToFirst();
        CopyOnWriteArrayList<ConcurrentHashMap<String, String>> data = Utils.parseDataFromCursor(controllerCursor);

        if (data != null && data.size() > 0) {
            for (ConcurrentHashMap<String, String> item : data) {
                item.put(NavigationFactory.NAVIGATION_TYPE, NavigationFactory.NAVIGATION_TYPE_CONTROLLER);
            }
        }
        return data;
    }

    /**
     * Unlike the other list queries, these rows are returned without the navigation type tag.
     */
    public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> getAllControllers() {
        Cursor controllerCursor = SQLiteHelper.getInstance(context).getAllControllers();
        controllerCursor.moveToFirst();
        return Utils.parseDataFromCursor(controllerCursor);
    }

    /**
     * Get category controllers with components
     * @return List of controllers
     */
    public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> getCategoriesControllersWidthComponentsFromDB() {
        Cursor controllerCursor = SQLiteHelper.getInstance(context).getCategoriesControllersWithComponents();
        controllerCursor.moveToFirst();
        CopyOnWriteArrayList<ConcurrentHashMap<String, String>> data = Utils.parseDataFromCursor(controllerCursor);
        if (data != null && data.size() > 0) {
            for (ConcurrentHashMap<String, String> item : data) {
                item.put(NavigationFactory.NAVIGATION_TYPE, NavigationFactory.NAVIGATION_TYPE_CONTROLLER);
            }
        }
        return data;
    }

    /**
     *  Check if app has in4you
     * */
    public boolean has_in4you(){
        // True only for a stored value that is neither empty nor "0" (case ignored): "1" gives
        // true, while "0" and a missing key give false.
        return in4u_setting.getString("in4u_integration", "").length() != 0 && in4u_setting.getString("in4u_integration", "").compareToIgnoreCase("0") != 0;
    }

    /**
     *  Set if app has in4you or not
     * */
    public void set_in4you(String in4u){
        // SettingsLoader passes the booking settings' "in4u_integration" value here.
        in4u_setting.edit().putString("in4u_integration",in4u).commit();
    }

    /**
     * Save controllers from network update
     * @param controllers
     */
    public void saveControllers(HashMap<String, Object>[] controllers) {
        // SettingsLoader calls deleteControllers first, so this inserts into an emptied table.
        SQLiteHelper.getInstance(context).insertControllers(controllers);
    }


    /**
     * Delete all transferred controllers
     */
    public void deleteControllers() {
        SQLiteHelper.getInstance(context).deleteAllControllers();
    }


    /**
     * Save all Settings ( first save and update)
     * @param settings_h
     */
    public boolean saveAllSettings(ArrayList<Hashtable<String, String>> settings_h) {
        boolean saved = false;
        if (settings_h != null && settings_h.size() > 0) {
            saved = true;
            SharedPreferences.Editor settings_editor = settings_list.edit();
            SharedPreferences.Editor settings_type_editor = settings_type_list.edit();
            for (Hashtable<String, String> settings_h_s : settings_h) {
                String key = settings_h_s.get("key");
                String value_s = settings_h_s.get("value");
                String type = settings_h_s.get("type");
                if (key != null && key.length() > 0 && value_s != null && value_s.length() > 0) {
                    settings_editor.putString(key, value_s);
                    settings_type_editor.putString(key, type);
                }
            }
            // Both editors are committed once, after the loop, so the whole list is written in one
            // commit per file.
            settings_type_editor.commit();
            settings_editor.commit();
        }

        return saved;
    }

    /**
     * Get controller item by his id from database
     * @param id - controller id
     */
    public HashMap<String, String> getControllerById(String id){
        Cursor controllerCursor = SQLiteHelper.getInstance(context).getControllerById(id);
        HashMap<String, String> ctr = new HashMap<>();
        if (controllerCursor.getCount() > 0) {
            while (controllerCursor.moveToNext()) {
                int columnCount = controllerCursor.getColumnCount();
                for (int i = 0; i < columnCount; i++) {
                    String name = controllerCursor.getColumnName(i);
                    String value = controllerCursor.getString(i);
                    ctr.put(name, value);
                }
                ctr.put(NavigationFactory.NAVIGATION_TYPE, NavigationFactory.NAVIGATION_TYPE_CONTROLLER);
            }
        }
        controllerCursor.close();
        return ctr;
    }


    /**
     * Remove deleted settings and their images from application
     *
     * @param settings_h
     */
    public void removeDeletedSettings(HashMap<String, String> settings_h) {
        if (settings_h != null && settings_h.size() > 0) {
            SharedPreferences.Editor settings_editor = settings_list.edit();
            // The snapshot is read before any removal so every key's file name is still present.
            HashMap<String, String> allSavedSettings = getAllSavedSettings();
            for (Map.Entry<String, String> entry : settings_h.entrySet()) {
                String key = entry.getKey();
                String filename = allSavedSettings.get(key);
                removeDeletedImages(context, filename);
                settings_editor.remove(key);
                // Commits once per removed key.
                settings_editor.commit();
            }
        }

    }

    /**
     * This method removes the image file of a deleted setting
     *
     * @param context
     * @param filename
     */
    private void removeDeletedImages(Context context, String filename) {
        String imgDir = PathManager.getInstance(context).getImgDir();
        try {
            File dir = new File(imgDir);
            if (dir.exists() && dir.isDirectory()) {
                File toDelete = new File(dir, filename);
                String dirPath = dir.getCanonicalPath();
                // The trailing separator stops a sibling such as "/img2/a.png" from passing a
                // prefix check against "/img".
                if (!dirPath.endsWith(File.separator)) {
                    dirPath = dirPath + File.separator;
                }
                // Names that resolve outside the image directory, e.g. "../x.png", return here
                // without deleting anything.
                if (!toDelete.getCanonicalPath().startsWith(dirPath)) {
                    return;
                }
                if (toDelete.exists()) {
                    boolean delete = toDelete.delete();
                    if (delete == false) {
                        // A failed delete is retried when the virtual machine exits.
                        toDelete.deleteOnExit();
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * The cast assumes every stored value is a String, which holds for the shown writers since
     * they only use putString.
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, String> getAllSavedSettings() {
        return (HashMap<String, String>) settings_list.getAll();
    }


    /**
     * Save all ibeacons for this app
     *
     * @param beacons
     */
    public void saveBeacons(HashMap<String, Object>[] beacons) {
        // Null or empty arrays keep the previously stored beacons. Otherwise the array is saved as
        // one JSON string under the key "beacon".
        if (beacons != null && beacons.length > 0) {
            beacons_settings_list.edit().remove("beacon").commit();
            Gson g = new Gson();
            String json = g.toJson(beacons);
            beacons_settings_list.edit().putString("beacon", json).commit();
        }
    }

    /**
     * Get all saved ibeacons for this app
     *
     * @return all saved beacons settings for this app
     */
    public HashMap<String, Object>[] getBeaconsSettings() {
        // With nothing stored the JSON is "", which Gson turns into null, so callers can get a
        // null array.
        String json = beacons_settings_list.getString("beacon", "");
        Gson g = new Gson();
        HashMap<String, Object>[] beacons = g.fromJson(json, HashMap[].class);
        return beacons;
    }

    /**
     * Get size of all settings for this app
     *
     * @return size of all settings
     */
    public int size() {
        return getAllSavedSettings().size();
    }

    /**
     * Get setting by key
     *
     * @param key
     */
    public String get(String key) {
        return settings_list.getString(key, "");
    }

    /**
     * Get type of sertain setting
     *
     * @param key
     */
    public String getSettingType(String key) {
        return settings_type_list.getString(key, "");
    }

    /**
     * Check if settings contain a non-empty value for this key
     *
     * @param key
     */
    public boolean containsKey(String key) {
        // Since saveAllSettings never stores empty values, this is the same as asking whether the
        // key was saved.
        return get(key).length() != 0;
    }

    /**
     * Set information that first update complete
     *
     * @param updated
     */
    public void setFirstLastUpdate(boolean updated) {
        // SettingsTaskLoader seeds the cached settings only while this flag is false, and sets it
        // true just before seeding.
        first_update_setting.edit().putBoolean(FIRSTUPDATE_NAME, updated).commit();
    }

    public boolean getFirstLastUpdate() {
        return first_update_setting.getBoolean(FIRSTUPDATE_NAME, false);
    }

    public void setLastUpdate(long lastUpdate) {
        last_update_setting.edit().putLong(LASTUPDATE_NAME, lastUpdate).commit();
    }

    public long getLastUpdate() {
        // Returns 0 until a timestamp is saved; SettingsTaskLoader sends this value in the update
        // URL.
        return last_update_setting.getLong(LASTUPDATE_NAME, (long) 0.0);
    }

    public String getImagePackUrl() {
        return update_img_pack.getString(IMAGEPACKURL_NAME, "");
    }

    public void setImagePackUrl(String url) {
        // A null or empty URL keeps the previously stored image pack URL.
        if (url != null && url.length() != 0)
            update_img_pack.edit().putString(IMAGEPACKURL_NAME, url).commit();
    }

    public static void createInstance(Context context) {
        // Only the first call builds the instance; contexts passed to later calls are ignored.
        if (instance == null) {
            instance = new SettingsManager(context.getApplicationContext());
        }
    }

    public static SettingsManager getInstance() {
        // Without an earlier createInstance the stack trace is printed and null is returned.
        if (instance == null) {
            try {
                throw (new Exception("instance of SettingsManager is null!!"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return instance;
    }
}
