/*
 * Callbacks a component uses to request parameters and data, and to report changed data.
 */
package com.zentetix.framework.components.listeners;

import org.apache.http.NameValuePair;

import java.util.List;

public interface OnComponentListener {

	public void onParamsRequired();

	public void onDataRequired(List<NameValuePair> params, boolean requestMode);

	public void onDataChanged(String targetId, String data);
}
