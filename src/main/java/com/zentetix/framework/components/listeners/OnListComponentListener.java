/*
 * Reports the Ptr action-up and action-down events of a list component.
 */
package com.zentetix.framework.components.listeners;

public interface OnListComponentListener {

	public void onPtrActionUp();

	public void onPtrActionDown();
}
