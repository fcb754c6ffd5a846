/*
 * Callbacks MIACustomListView fires on a pull past threshold or reaching the end.
 */
package com.example.pulltorefreshtest.listeners;

public interface OnPullToRefreshActionListener {
	public void onActionUp();
	public void onActionDown();
}
