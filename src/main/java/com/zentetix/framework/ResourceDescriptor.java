/*
 * Plain data holder that Gson fills from the config file and the app reads back through getters.
 * For example, StaffDetailActivity puts getUser_id into request URLs. Keys missing from the JSON
 * leave their fields null or false.
 */
package com.zentetix.framework;

/**
 * The app configuration read from assets/config.json (Gson uses the field names as keys).
 */
public class ResourceDescriptor {

	private String user_id;
	private String app_name;
	private boolean inDebug_mode;
	private String app_icon;

	public ResourceDescriptor() {
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getApp_name() {
		return app_name;
	}

	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}

	public boolean isInDebug_mode() {
		return inDebug_mode;
	}

	public void setInDebug_mode(boolean inDebug_mode) {
		this.inDebug_mode = inDebug_mode;
	}

	public String getApp_icon() {
		return app_icon;
	}

	public void setApp_icon(String app_icon) {
		this.app_icon = app_icon;
	}
}
