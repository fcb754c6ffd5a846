/*
 * Receives a message with a component id and name; may return a reply.
 */
package com.zentetix.framework.components.listeners;

public interface OnMessageListener {

	public Object onMessageRecived(String componentId, String componentName, Object message);
}
