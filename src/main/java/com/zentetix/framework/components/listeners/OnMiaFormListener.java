/*
 * Asks a form for its data on behalf of a named requester.
 */
package com.zentetix.framework.components.listeners;

public interface OnMiaFormListener {

	public void getData(String requesterName);
}
