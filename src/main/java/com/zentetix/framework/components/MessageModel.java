/*
 * A plain data holder for one message passed between components: a payload and extra info of any
 * type, the sending component's id and name, and the event that triggered it. Every field starts
 * as an empty string, so a getter for a field that was never set returns "" rather than null.
 */
package com.zentetix.framework.components;

public class MessageModel
{
	private Object message = "";
	private Object extra_info = "";
	private String sender_component_id = "";
	private String sender_component_name = "";
	private String trigger_event = "";
	
	public MessageModel()
	{
		
	}
	
	/**
	 * Sender id and name stay empty here and must be filled through their setters.
	 */
	public MessageModel(Object message, Object extra_info, String trigger_event)
	{
		this.message = message;
		this.extra_info = extra_info;
		this.trigger_event = trigger_event;
	}
	
	public String getSender_component_id()
	{
		return this.sender_component_id;
	}
	
	public void setSender_component_id(String sender_component_id)
	{
		this.sender_component_id = sender_component_id;
	}
	
	public String getSender_component_name()
	{
		return this.sender_component_name;
	}
	
	public void setSender_component_name(String sender_component_name)
	{
		this.sender_component_name = sender_component_name;
	}
	
	public String getTrigger_event()
	{
		return this.trigger_event;
	}
	
	public void setTrigger_event(String trigger_event)
	{
		this.trigger_event = trigger_event;
	}
	
	public Object getMessage()
	{
		return this.message;
	}
	
	public void setMessage(Object message)
	{
		this.message = message;
	}
	
	public Object getExtra_info()
	{
		return this.extra_info;
	}
	
	public void setExtra_info(Object extra_info)
	{
		this.extra_info = extra_info;
	}
}
