/*
 * Callbacks for item click, long press and selection, given data-row positions.
 */
package com.example.pulltorefreshtest.listeners;

public interface OnListListener {
	public void onItemClickedListener(int pos);
	public void onItemLongPressListener(int pos);
	public void onItemSelectedListener(int pos);
}
