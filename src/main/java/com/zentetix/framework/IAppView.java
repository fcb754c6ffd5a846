package com.zentetix.framework;

import android.database.Cursor;
import android.view.View;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Inherits the constants of all six interfaces. If two of them declare the same field name, using
 * it unqualified here or in implementers fails to compile as ambiguous.
 */
public interface IAppView extends 
IView,
IAppSetting,
IV2JSONKeys,
IStyleKey,
IApis,
IViewComponents
{

	public static final String tag            = "TAG";
	
	public static final String SECTION_UNIQUEID = "section_uniqueid";	
	
	public static final String SECTION_NAME     = "ctrl";
	
	public static final String TEST = "test";
	
	/**
	 * Builds the content view of the screen
	 */
	public abstract void onCreateContentView();
	
	/**
	 * @return the device's height
	 */
	public abstract int getDeviceHeight();
	
	/**
	 * @return the device's width
	 */
	public abstract int getDeviceWidth();
	
	/**
	 * @return View, the primary container of the screen
	 */
	public View setContentView(int userId, int settingsId);
	
	public abstract void showAlertDialog();
	
	public abstract void showNoConnectionDialog();
	
	/**
	 * An Alert message in the Android's Toast style
	 */
	public abstract void showOfflineToast();
	
	/**
	 * Same as showOfflineToast
	 */
	public abstract void showOfflineSavedContentToast();
	
	/**
	 * ConcurrentHashMap rejects null keys and values. Implementations must drop or replace nulls
	 * from the JSON or cursor rather than insert them.
	 */
	public abstract CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseJSON(String jsonResp);
	
	public abstract CopyOnWriteArrayList<ConcurrentHashMap<String, String>>parseDetailJSON(String jsonResp);
	
	public abstract CopyOnWriteArrayList<ConcurrentHashMap<String, String>>converter(Cursor records);
	
	public abstract void showAlertBoxForWIFI();
	
	public abstract boolean haveNetConnection();
	
	public abstract void Log(String msg);
	
	
	/**
	 * @param parentGroup, to be checked if selected and needs to be collapsed 
	 * @param targetTgroup, to be expanded
	 * @param handleType, either to collapse or expand
	 */
	public abstract void handleExceptions(View parentGroup, View targetTgroup, String handleType);
	
}
