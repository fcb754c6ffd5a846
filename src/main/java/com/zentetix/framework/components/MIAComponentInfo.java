package com.zentetix.framework.components;

import com.zentetix.framework.components.listeners.OnMessageListener;

/**
 * Registry entry of MIAMessageDispatcher: a component's id, its name and the listener that
 * receives its messages.
 */
public class MIAComponentInfo {

	private String component_id;
	private String component_name;
	private OnMessageListener onMessageListener;

	public MIAComponentInfo(String component_id, String component_name, OnMessageListener listener) {
		this.component_id = component_id;
		this.component_name = component_name;
		this.onMessageListener = listener;
	}

	public String getComponent_id() {
		return component_id;
	}

	public String getComponent_name() {
		return component_name;
	}

	public OnMessageListener getOnMessageListener() {
		return onMessageListener;
	}
}
