/*
 * Base for actions driven by a conf map: the constructor stores the conf, the host activity and
 * two callbacks, and each subclass reads them in execute to do its work and report back.
 */
package com.zentetix.framework.components.actions;

import android.app.Activity;

import com.zentetix.framework.components.listeners.OnMessageDispatcherListener;

import java.util.HashMap;

public abstract class BaseAction 
{
	public static interface OnActionListener 
	{
	    public void onActionComplete(String response);
	}
	
	protected HashMap<String, Object> conf = new HashMap<String, Object>();
	protected Activity activity;
	protected OnActionListener onActionListener;
	protected OnMessageDispatcherListener onMessageDispatcherListener;
	
	public BaseAction(HashMap<String, Object> conf, Activity activity, OnActionListener onActionListener, OnMessageDispatcherListener onMessageDispatcherListener)
	{
		// The given map replaces the default empty one by reference, and setConf can swap it
		// before a later execute.
		this.conf = conf;	
		this.activity = activity;
		this.onActionListener = onActionListener;
		this.onMessageDispatcherListener = onMessageDispatcherListener;
	}
	 
	public abstract void execute();

	public HashMap<String, Object> getConf()
	{
		return conf;
	}

	public void setConf(HashMap<String, Object> conf)
	{
		this.conf = conf;
	}
}
