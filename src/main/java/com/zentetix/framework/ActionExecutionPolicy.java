/*
 * Base for rules answering canExecute; the strings are keys into action data, two read by
 * ActionDataManager.
 */
package com.zentetix.framework;

public abstract class ActionExecutionPolicy {
	public static String SCHEDULE_NAME = "schedule";
	public static String APP_POLICY_NAME = "app_policy";
	
	public static String DATE_RANGE_NAME = "date_range";
	public static String TIME_RANGE_NAME = "time_range";
	public static String REPEAT_RULE_NAME = "repeat_rule";
	public abstract boolean canExecute();
}
