/*
 * Lets a component ask a data source for data by uid and target uid.
 */
package com.zentetix.framework.components.listeners;

public interface OnDataSourceListener {

	public void onDataRequested(String uid, String targetUid, OnComponentListener requester);
}
