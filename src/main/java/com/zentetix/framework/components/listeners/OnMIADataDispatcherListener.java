/*
 * Dispatcher callbacks: parameters gathered for a uid and target, a data request with a next flag,
 * changed data.
 */
package com.zentetix.framework.components.listeners;

import org.apache.http.NameValuePair;

import java.util.List;

public interface OnMIADataDispatcherListener {

	public void onParamsRetrived(String uid, String target, List<NameValuePair> params);

	public void onRequestComponentData(String caller, String target, boolean next);

	public void onDataChanged(String targetId, String data);
}
