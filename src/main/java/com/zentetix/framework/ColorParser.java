package com.zentetix.framework;

import android.graphics.Color;

/**
 * Parses the colour strings of the settings and styles: "RGB", "RRGGBB", "AARRGGBB", each with or
 * without a leading "#". "clear", null and "" are transparent.
 */
public class ColorParser {

	/**
	 * The colour, or null when the text is empty or not a colour.
	 */
	private static Integer parse(String color) {
		if (color == null) {
			return null;
		}
		String c = color.trim();
		if (c.startsWith("#")) {
			c = c.substring(1);
		}
		if (c.equalsIgnoreCase("clear")) {
			return Color.TRANSPARENT;
		}
		if (c.length() == 3) {
			c = "" + c.charAt(0) + c.charAt(0) + c.charAt(1) + c.charAt(1) + c.charAt(2) + c.charAt(2);
		}
		try {
			if (c.length() == 6) {
				return (int) (0xFF000000L | Long.parseLong(c, 16));
			}
			if (c.length() == 8) {
				return (int) Long.parseLong(c, 16);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return null;
	}

	public static int parseColor(String color) {
		Integer parsed = parse(color);
		return parsed != null ? parsed : Color.TRANSPARENT;
	}

	/**
	 * The colour with its alpha replaced by alpha (0..1).
	 */
	public static int parseColor(String color, float alpha) {
		int c = parseColor(color);
		int a = Math.max(0, Math.min(255, Math.round(alpha * 255)));
		return Color.argb(a, Color.red(c), Color.green(c), Color.blue(c));
	}

	/**
	 * The colour, or fallback when the text is empty or not a colour.
	 */
	public static int parseColor(String color, int fallback) {
		Integer parsed = parse(color);
		return parsed != null ? parsed : fallback;
	}

	public static int parseColorWithAlfa(String color) {
		return parseColor(color);
	}
}
