/*
 * Sends a message to a component by id, by name returning a reply, or to all.
 */
package com.zentetix.framework.components.listeners;

public interface OnMessageDispatcherListener {

	public void dispatchMessageByComponentId(String componentId, Object message);

	public Object dispatchMessageByComponentName(String componentName, Object message);

	public void dispatchMessageToAll(Object message);
}
