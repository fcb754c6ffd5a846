package com.zentetix.framework;

import java.util.ArrayList;

/**
 * Button style parsed from the JSON text of a style setting, e.g.
 * {"bgcolor":["ffffff"],"selected_bgcolor":["000000"],"font":{"color":"333333"}}.
 */
public class StyleModel {

	private ArrayList<String> bgcolor;
	private ArrayList<String> selected_bgcolor;
	private Font font = new Font();

	public StyleModel() {
	}

	/**
	 * First background colour, or null when none is given.
	 */
	public String getFirstBgcolor() {
		return bgcolor != null && bgcolor.size() > 0 ? bgcolor.get(0) : null;
	}

	public String getSelected_first_bgcolor() {
		return selected_bgcolor != null && selected_bgcolor.size() > 0 ? selected_bgcolor.get(0) : null;
	}

	public Font getFont() {
		return font != null ? font : new Font();
	}

	public static class Font {
		private String color;

		public String getColor() {
			return color;
		}
	}
}
