/*
 * Decides whether a scheduled action may run, using a repeat rule, a date range and a time range
 * read from a parsed schedule map, plus the time of the last run. The constructor extracts the
 * three maps under keys from ActionExecutionPolicy and parses last_execution. canExecute combines
 * validity checks on each map with the ActionsDateUtils checks. checkRule dispatches on the repeat
 * rule's type letter.
 */
package com.zentetix.framework;

import com.google.gson.internal.LinkedTreeMap;

public class DateActionExecutionPolicy  extends ActionExecutionPolicy{
	/**
	 * Values of the repeat rule's "type" entry, matched case-insensitively in checkRule.
	 */
	public static String REPETE_RULE_TYPE_SECONDS = "s";
	public static String REPETE_RULE_TYPE_MINUTES = "i";
	public static String REPETE_RULE_TYPE_HOURS = "h";
	public static String REPETE_RULE_TYPE_DAYLY = "d";
	public static String REPETE_RULE_TYPE_MONTHLY = "m";
	public static String REPETE_RULE_TYPE_WEEKLY = "w";
	public static String REPETE_RULE_TYPE_YEARLY = "y";
	
	/**
	 * Keys looked up inside date_range and time_range.
	 */
	public static String DATE_START = "date_start";
	public static String DATE_END = "date_end";
	public static String TIME_START = "start_time";
	public static String TIME_END = "end_time";
	
	
	public LinkedTreeMap<String, String> repeat_rule;
	public LinkedTreeMap<String, String> date_range;
	public LinkedTreeMap<String, String> time_range;
	
	public LinkedTreeMap<String, String> getRepeat_rule() {
		return repeat_rule;
	}

	public void setRepeat_rule(LinkedTreeMap<String, String> repeat_rule) {
		this.repeat_rule = repeat_rule;
	}

	public LinkedTreeMap<String, String> getDate_range() {
		return date_range;
	}

	public void setDate_range(LinkedTreeMap<String, String> date_range) {
		this.date_range = date_range;
	}

	public LinkedTreeMap<String, String> getTime_range() {
		return time_range;
	}

	public void setTime_range(LinkedTreeMap<String, String> time_range) {
		this.time_range = time_range;
	}

	public long getLast_execution() {
		return last_execution;
	}

	public void setLast_execution(long last_execution) {
		this.last_execution = last_execution;
	}

	/**
	 * Zero means never run. The constructor also leaves it at zero when the given string does not
	 * parse as a long.
	 */
	public long last_execution = 0;

	public DateActionExecutionPolicy(LinkedTreeMap<String, Object> schedule , String last_execution){
		repeat_rule = new LinkedTreeMap<String, String>();
		date_range = new LinkedTreeMap<String, String>();
		time_range = new LinkedTreeMap<String, String>();
		// Each map is read in its own try, so a failed cast or a null schedule keeps the empty map
		// created above. A key that is simply absent yields null instead, which the isValid checks
		// treat as no rule.
		try {
			repeat_rule = (LinkedTreeMap<String, String>) schedule.get(REPEAT_RULE_NAME);
		}catch(Exception e) {
		}
		
		try{
			date_range = (LinkedTreeMap<String, String>) schedule.get(DATE_RANGE_NAME);	
		}catch(Exception e) {
		}
		try{
			time_range = (LinkedTreeMap<String, String>) schedule.get(TIME_RANGE_NAME);	
		}catch(Exception e) {
		} 
			
		this.last_execution = 0;
		try{
			this.last_execution=Long.valueOf(last_execution);
		}catch(Exception e) {
		}
	}

	/**
	 * Without a valid repeat rule, an action that has already run never runs again; one with no
	 * rule at all runs the first time. Otherwise any one passing check is enough, so being inside
	 * the time or date range allows execution even when the repeat rule fails.
	 */
	public boolean canExecute() {
		boolean ret = false;
		if(!isValidRepeatRule() && last_execution > 0){

			Logger.logD(DateActionExecutionPolicy.class.getSimpleName(), "canExecute : !isValidRepeatRule() && lastExecution > 0");

			// semplice azione (si è già eseguita)
			ret = false;
		}else{

			if(isValidRepeatRule() && checkRule()){
				Logger.logD(DateActionExecutionPolicy.class.getSimpleName(), "canExecute : isValidRepeatRule() && checkRule()");
				ret = true;
			}

			// All three checks run even after one has succeeded, so every passing check is logged.
			if(isValidRangeTime() && 
					ActionsDateUtils.isInTimeRange(
							time_range.get(TIME_START),
							time_range.get(TIME_END))){
				
				Logger.logD(DateActionExecutionPolicy.class.getSimpleName(), "canExecute : isValidRangeTime() && ActionsDateUtils.isInTimeRange(time_range.get(TIME_START), time_range.get(TIME_END))");	
				ret = true;
			}

			if(isValidRangeDate() && 
					ActionsDateUtils.isInDateRange(
							date_range.get(DATE_START),
							date_range.get(DATE_END))){
				
				Logger.logD(DateActionExecutionPolicy.class.getSimpleName(), "canExecute : isValidRangeDate() && ActionsDateUtils.isInDateRange(date_range.get(DATE_START), date_range.get(DATE_END))");	
				ret = true;
			}
			if(!isValidRepeatRule() && !isValidRangeTime() && !isValidRangeDate()) ret = true;
		}
		return ret ;
	}

	/**
	 * Called only after isValidRepeatRule, so type and value are non-empty here. A type matching
	 * none of the constants leaves the result false. Otherwise value and last_execution go to the
	 * ActionsDateUtils check for that unit.
	 */
	private boolean checkRule() {
		boolean date_check = false;
		String type = repeat_rule.get("type");
		String value = repeat_rule.get("value");
		if(type.compareToIgnoreCase(REPETE_RULE_TYPE_WEEKLY) == 0){
			date_check = ActionsDateUtils.canExecuteWeekly(last_execution, value);
		}
		if(type.compareToIgnoreCase(REPETE_RULE_TYPE_MONTHLY) == 0){
			date_check = ActionsDateUtils.canExecuteMonthly(last_execution,value);
		}
		if(type.compareToIgnoreCase(REPETE_RULE_TYPE_DAYLY) == 0){
			date_check = ActionsDateUtils.canExecuteDayly(last_execution,value);
		}
		if(type.compareToIgnoreCase(REPETE_RULE_TYPE_HOURS) == 0){
			date_check = ActionsDateUtils.canExecuteInHourRange(last_execution,value);
		}
		if(type.compareToIgnoreCase(REPETE_RULE_TYPE_MINUTES) == 0){
			date_check = ActionsDateUtils.canExecuteInMinutesRange(last_execution,value);
		}
		if(type.compareToIgnoreCase(REPETE_RULE_TYPE_SECONDS) == 0){
			Logger.logD(
					DateActionExecutionPolicy.class.getSimpleName(), "REPETE_RULE_TYPE_SECONDS last execution_"+last_execution+" value : "+value);
			
			date_check = ActionsDateUtils.canExecuteInSecondsRange(last_execution,value);
		}
		return date_check;
	}

	/**
	 * A range counts only when both bounds are present and non-empty, so one missing bound
	 * disables the whole range.
	 */
	private boolean isValidRangeTime() {
		return time_range != null && 
		time_range.get(TIME_START) != null && 
		time_range.get(TIME_START).length() > 0 && 
		time_range.get(TIME_END) != null && 
		time_range.get(TIME_END).length() > 0;

	}

	private boolean isValidRangeDate() {
		return date_range != null && 
		date_range.get(DATE_START) != null && 
		date_range.get(DATE_START).length() > 0 && 
		date_range.get(DATE_END) != null && 
		date_range.get(DATE_END).length() > 0;
	}

	/**
	 * The repeat rule needs both a non-empty "type" and a non-empty "value".
	 */
	private boolean isValidRepeatRule() {
		return repeat_rule != null && 
		repeat_rule.get("type") != null && 
		repeat_rule.get("type").length() > 0 && 
		repeat_rule.get("value") != null && 
		repeat_rule.get("value").length() > 0;
	}

}
