/*
 * Single callback for finished loading; MIACustomListView implements it to reset scrolling.
 */
package com.example.pulltorefreshtest.listeners;

public interface OnLoadListener {
	public void onLoadingComplete();
}
