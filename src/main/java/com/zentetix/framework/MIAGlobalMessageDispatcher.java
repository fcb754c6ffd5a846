/*
 * Keeps one process-wide list of listeners and hands each posted MessageModel to every one of
 * them, in registration order, on the caller's thread. Callers get the shared instance through
 * getInstance, register a listener, and later remove it by the same reference.
 */
package com.zentetix.framework;

import com.zentetix.framework.components.MessageModel;

import java.util.ArrayList;

public class MIAGlobalMessageDispatcher
{
	private static MIAGlobalMessageDispatcher instance;
	private ArrayList<OnMessageListener> items = new ArrayList<OnMessageListener>();
	private MIAGlobalMessageDispatcher()
	{

	}
	public void register(OnMessageListener onMessageListener)
	{
		// Duplicates are kept, so a listener registered twice is called twice for each message.
		items.add(onMessageListener);
	}
	public void remove(OnMessageListener onMessageListener)
	{
		items.remove(onMessageListener);
	}
	public void dispatch(MessageModel message)
	{
		if(items != null && items.size() > 0)
		for (OnMessageListener onMessageListener : items) 
		{
			onMessageListener.onMessageRecived(message);
		}
	}
	
	public static MIAGlobalMessageDispatcher getInstance()
	{
		if(instance == null)
			instance = new MIAGlobalMessageDispatcher();
		return instance;
	}
	public interface OnMessageListener
	{
		public void onMessageRecived(MessageModel message);
	}
}
