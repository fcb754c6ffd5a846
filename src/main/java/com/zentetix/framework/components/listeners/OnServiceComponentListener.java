/*
 * Asks for a segue to a route id, with a position.
 */
package com.zentetix.framework.components.listeners;

public interface OnServiceComponentListener {

	public void onDispatchSegue(String routeId, int position);
}
