/*
 * Names the field keys and type values used when loading app settings, along with five suffixes
 * that each begin with an underscore so they can be joined straight onto a base name.
 */
package com.zentetix.framework;

public interface IAppSettingsLoader {
	
	public static final String CONTENT = "content";
	
	public static final String VALUE   = "value";
	
	public static final String TYPE    = "type";
	
	public static final String KEY     = "key";
	
	public static final String LDPI    = "_ldpi";
	
	public static final String MDPI    = "_mdpi";
	
	public static final String HDPI    = "_hdpi";
	
	public static final String XDPI    = "_xdpi";
	
	public static final String XXDPI   = "_xxdpi";
	
	public static final String IMAGE   = "image";
	
	public static final String COLOR   = "color";
	
	public static final String BOOLEAN = "boolean";
	
	public static final String INTEGER = "integer";
	
}
