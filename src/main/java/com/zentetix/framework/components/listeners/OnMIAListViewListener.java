/*
 * Reports the position of a tapped list row.
 */
package com.zentetix.framework.components.listeners;

public interface OnMIAListViewListener {

	public void onItemClickListener(int position);
}
