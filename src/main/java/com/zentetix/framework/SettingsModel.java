/*
 * Holds the parsed settings response that SettingsLoader reads through its getters. Gson fills the
 * fields by name, so each field name matches a key in the server JSON; dbtimestamp is read and
 * written through getTimestamp and setTimestamp.
 */
package com.zentetix.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * This class serialize settings response from server
 */
public class SettingsModel {

    /**
     * SettingsLoader reads only its "in4u_integration" entry.
     */
    private Hashtable<String,String> booking_settings;
    /**
     * Each entry holds "key", "value" and "type" strings, the layout saveAllSettings expects.
     */
    private ArrayList<Hashtable<String, String>> settings;
    /**
     * Stored as JSON by SettingsManager.saveBeacons.
     */
    private HashMap<String,Object>[] ibeacons_settings;
    /**
     * Stored by setImagePackUrl only when non-empty.
     */
    private String images_package;
    /**
     * Saved by setLastUpdate.
     */
    private long dbtimestamp;
    /**
     * Passed as a whole to SQLiteHelper.insertControllers.
     */
    private HashMap<String,Object>[] controllers;
    /**
     * Each entry carries "key" and "type", which SettingsLoader copies into
     * IPConstants.app_settings_deleted.
     */
    private HashMap<String,String>[] deleted_settings;

    /**
     * Gson uses this no-argument constructor when it creates an instance.
     */
    public SettingsModel() {
    }

    public SettingsModel(Hashtable<String, String> booking_settings, ArrayList<Hashtable<String, String>> settings, HashMap<String, Object>[] ibeacons_settings, String images_package, long dbtimestamp, HashMap<String, Object>[] controllers, HashMap<String, String>[] deleted_settings) {
        this.booking_settings = booking_settings;
        this.settings = settings;
        this.ibeacons_settings = ibeacons_settings;
        this.images_package = images_package;
        this.dbtimestamp = dbtimestamp;
        this.controllers = controllers;
        this.deleted_settings = deleted_settings;
    }

    public Hashtable<String, String> getBooking_settings() {
        return booking_settings;
    }

    public void setBooking_settings(Hashtable<String, String> booking_settings) {
        this.booking_settings = booking_settings;
    }

    public ArrayList<Hashtable<String, String>> getSettings() {
        return settings;
    }

    public void setSettings(ArrayList<Hashtable<String, String>> settings) {
        this.settings = settings;
    }

    public String getImages_package() {
        return images_package;
    }

    public void setImages_package(String images_package) {
        this.images_package = images_package;
    }

    public long getTimestamp() {
        return dbtimestamp;
    }

    public void setTimestamp(long timestamp) {
        this.dbtimestamp = timestamp;
    }

    public HashMap<String, Object>[] getControllers() {
        return controllers;
    }

    public void setControllers(HashMap<String, Object>[] controllers) {
        this.controllers = controllers;
    }

    public HashMap<String, String>[] getDeleted_settings() {
        return deleted_settings;
    }

    public void setDeleted_settings(HashMap<String, String>[] deleted_settings) {
        this.deleted_settings = deleted_settings;
    }

    public HashMap<String, Object>[] getIbeacons_settings() {
        return ibeacons_settings;
    }

    public void setIbeacons_settings(HashMap<String, Object>[] ibeacons_settings) {
        this.ibeacons_settings = ibeacons_settings;
    }
}
