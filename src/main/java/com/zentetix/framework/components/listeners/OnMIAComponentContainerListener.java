/*
 * Callbacks from a component container: route dispatch by ids and position, loading state, and
 * service component fetches.
 */
package com.zentetix.framework.components.listeners;

import com.zentetix.framework.components.ComponentWrapper;

public interface OnMIAComponentContainerListener {

	public void onDispatchRouter(String componentId, String targetId, String routeId, int position);

	public void onLoadingData(boolean loading);

	public void onFetchServiceComponents(ComponentWrapper.ComponentModel component);
}
