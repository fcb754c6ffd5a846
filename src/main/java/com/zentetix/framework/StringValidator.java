/*
 * Checks one string against a map of rules and returns true only if every rule passes. Instances
 * are created through getInstance, and isValid runs the checks in the map's iteration order.
 */
package com.zentetix.framework;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class StringValidator {
	private HashMap<Validations,Object> validations = new HashMap<StringValidator.Validations, Object>();
	private String content;
	
	private StringValidator(String content,
			HashMap<Validations, Object> validations) {
		this.content = content;
		this.validations = validations;
	}
	
	public boolean isValid()
	{
		return isContentValid(this.content,this.validations);
	}
	
	/**
	 * Each rule ANDs its check into ret, so one failure stays false; an empty rule map returns
	 * true.
	 */
	private boolean isContentValid(String content, HashMap<Validations, Object> validations) {
		boolean ret = true;
		
		for(Map.Entry<Validations,Object> validation_arr : validations.entrySet())
		{
			Validations validation = validation_arr.getKey();
			Object validation_val = validation_arr.getValue();
			switch(validation)
			{
				case NOT_EMPTY:
					// Both null and zero-length content fail this check.
					if(ret && content!=null && content.length()> 0)
					{
						ret = true;
					}
					else
					{
						ret = false;
					}
					break;
					
				case CONTENT_TYPE_ALPHANUMERIC:
					// Commons Lang treats null and empty strings as non-alphanumeric, so these
					// fail.
					if(ret && StringUtils.isAlphanumeric(content))
					{
						ret = true;
					}
					else
					{
						ret = false;
					}
					break;
					
				
				case CONTENT_TYPE_NUMERIC:
					if(ret && StringUtils.isNumeric(content))
					{
						ret = true;
					}
					else
					{
						ret = false;
					}
					break;
					
				case MAX_LENGTH:
					// The rule value is cast to Integer, so any other value type throws
					// ClassCastException.
					if(ret && content!=null && content.length() <= (Integer)validation_val)
					{
						ret = true;
					}
					else
					{
						ret = false;
					}
					break;
					
				case FIX_LENGTH:
					if(ret && content!=null && content.length() == (Integer)validation_val)
					{
						ret = true;
					}
					else
					{
						ret = false;
					}
					break;
				
				case REGEX:
					// An Integer value becomes a literal digit pattern; for example, 42 matches
					// only "42". Values of any other type leave ret unchanged.
					if(validation_val instanceof Integer) {
					    int val_i = ((Integer)validation_val).intValue();
					    ret = ret && content!=null && content.matches(String.valueOf(val_i));
					}
					
					if(validation_val instanceof String) {
					    ret = ret && content!=null && content.matches((String)validation_val);
					}
					
					break;
					
				// STRING_FORMAT reaches this branch and has no effect.
				default:
					break;
			}
		}
		return ret;
	}
	
	
	public static StringValidator getInstance(String content,
		HashMap<Validations, Object> validations){
		return new StringValidator(content,validations);
	}
	
	
	
	public enum Validations
	{
		NOT_EMPTY,
		STRING_FORMAT,
		CONTENT_TYPE_ALPHANUMERIC,
		CONTENT_TYPE_NUMERIC,
		MAX_LENGTH,
		FIX_LENGTH,
		REGEX;
	}
}
