/*
 * Pairs a map of strings with a section name; toString prints only the map.
 */
package com.zentetix.framework;

import java.util.Map;

public class SectionListItem {
	
	public Map<String, String> map;
	public String mSection;
	
	public SectionListItem(Map<String, String> itemMap, String itemSection) {
		map = itemMap;
		mSection = itemSection;
	}
	
	public String toString() {
		return map.toString();
	}
	
}
