/*
 * Holds the settings for one data-source request: target URLs, POST parameters, data type,
 * connection method, tag, JSON target class, optional static data, loading-dialog flag, next value
 * and uid. The no-argument constructor gives empty URL and parameter lists, empty next and uid, a
 * hidden dialog and a dataType of 0. The full constructor and setters store the caller's objects
 * as given. Only getUrls returns a copy.
 */
package com.zentetix.framework.components;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class MIADSConfigurationModel {
	/**
	 * Constants for the dataType field. The default of 0 matches neither.
	 */
	public static final int DATA_TYPE_JSON = 11,DATA_TYPE_IMAGE=22;
	/**
	 * Constants for connectionType. The setter accepts any string.
	 */
	public static final String CONNECTION_TYPE_GET = "GET",CONNECTION_TYPE_POST="POST";
	
	private ArrayList<String> urls = new ArrayList<String>();
	private List<NameValuePair> post_params = new ArrayList<NameValuePair>();
	private int dataType;
	private String connectionType;
	private String tag;
	private Class json_type;
	/**
	 * Holds a DataModel supplied directly rather than fetched. It defaults to null.
	 */
	private DataModel static_data;
	private boolean loading_dialog_visible = false;
	
	private String next = "";
	private String uid = "";
	
	public DataModel getStatic_data() {
		return static_data;
	}

	public void setStatic_data(DataModel static_data) {
		this.static_data = static_data;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public MIADSConfigurationModel(){}
	
	public MIADSConfigurationModel(ArrayList<String> urls,
			List<NameValuePair> post_params, int dataType,
			String connectionType, String tag, Class json_type,boolean loading_dialog_visible,String next,String uid) {
		super();
		this.urls = urls;
		this.post_params = post_params;
		this.dataType = dataType;
		this.connectionType = connectionType;
		this.tag = tag;
		this.json_type = json_type;
		this.loading_dialog_visible = loading_dialog_visible;
		this.next = next;
		this.uid = uid;
	}

	public ArrayList<String> getUrls() {
		// Returns a shallow clone, so callers can add or remove entries without changing this
		// model. The URL strings themselves are shared.
		return (ArrayList<String>) urls.clone();
	}

	/**
	 * Stores the given list itself, not a copy, so addUrl afterwards also changes the caller's
	 * list.
	 */
	public void setUrls(ArrayList<String> urls) {
		this.urls = urls;
	}

	public void addUrl(String url) {
		// Appends to the current list; with the no-argument constructor, that starts as an empty
		// list.
		this.urls.add(url);
	}
	public List<NameValuePair> getPost_params() {
		// Returns the live list, unlike getUrls, so callers' changes reach this model.
		return post_params;
	}

	public void setPost_params(List<NameValuePair> post_params) {
		this.post_params = post_params;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public String getConnectionType() {
		return connectionType;
	}

	public void setConnectionType(String connectionType) {
		this.connectionType = connectionType;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public Class getJson_type() {
		return json_type;
	}

	public void setJson_type(Class json_type) {
		this.json_type = json_type;
	}

	public boolean isLoading_dialog_visible() {
		return loading_dialog_visible;
	}

	public void setLoading_dialog_visible(boolean loading_dialog_visible) {
		this.loading_dialog_visible = loading_dialog_visible;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
	
}
