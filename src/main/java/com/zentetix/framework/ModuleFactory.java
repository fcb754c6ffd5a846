package com.zentetix.framework;

/**
 * 
 * The string CLASS_ACTION is used to indicate which modules does the current component support.
 *
 */
public class ModuleFactory {
	
	/**
	 * Key naming the class action of a component.
	 */
	public static String CLASS_ACTION = "cls_action";
}
