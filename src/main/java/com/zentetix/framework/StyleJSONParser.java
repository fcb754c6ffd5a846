/*
 * Reads style JSON strings stored by key in IPConstants.app_settings and turns them into string
 * maps, flattened button-style maps, a Gson-built StyleModel, or Android drawables.
 * getButtonStyleMap with two keys builds one map by calling parseJSONByKey for the default key and
 * then the specific key, so the specific key's entries overwrite matching ones. getButtonStyle
 * builds its pressed and unpressed colors from a StyleModel, and parseJSONShape fills a
 * GradientDrawable. Parse failures are printed or logged and produce empty, partial or default
 * results instead of exceptions.
 */
package com.zentetix.framework;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StyleJSONParser implements IAppViewJSON
{
	/**
	 * Returns null when the key is empty, absent from app_settings, or maps to an empty string.
	 * When the stored text fails to parse, it returns an empty map instead. Every top-level value
	 * is stored as text through optString, so {"a":1,"b":"x"} gives {"a":"1","b":"x"}, and a
	 * nested object is stored as its JSON text.
	 */
	public static HashMap<String, String> getStyleMap(final String styleKey)
	{
		HashMap<String, String> styleSet = new HashMap<>();
		if(Utils.isNotEmpty(styleKey) && IPConstants.app_settings.containsKey(styleKey))
		{
			String smallJson = IPConstants.app_settings.get(styleKey);
			if(Utils.isNotEmpty(smallJson))
			{
				try
				{
					JSONObject jObject = new JSONObject(smallJson);

					Iterator<String> keys = jObject.keys();
					String currentKey;
					while(keys.hasNext())
					{
						currentKey = keys.next();
						styleSet.put(currentKey, jObject.optString(currentKey));
					}
					return styleSet;
				}
				catch(JSONException e)
				{
					e.printStackTrace();
					return styleSet;
				}
				catch(Exception e)
				{
					e.printStackTrace();
					return styleSet;
				}
			}
		}

		// no style stored under this key
		return null;
	}

	/**
	 * The specific key is read only when the default key is non-empty, and it is applied second,
	 * so its values win. For example, a default font size of "14" and a specific one of "18" leave
	 * font_size at "18". An empty default key returns an empty map.
	 */
	public static HashMap<String, Object> getButtonStyleMap(final String defStyleKey, final String specStyleKey)
	{
		HashMap<String, Object> btnLocalStyleMap = new HashMap<>();
		if(Utils.isNotEmpty(defStyleKey))
		{
			parseJSONByKey(defStyleKey, btnLocalStyleMap);
			if(Utils.isNotEmpty(specStyleKey))
			{
				parseJSONByKey(specStyleKey, btnLocalStyleMap);
			}
		}
		return btnLocalStyleMap;
	}

	public static Drawable getButtonStyle(final String key)
	{
		// With one String argument this resolves to the Gson overload below, which parses the
		// argument's own text as JSON. Gson returns null for null or empty input, and that case
		// falls back to a default StyleModel.
		StyleModel buttonStyleMap = getButtonStyleMap(key);
		if(buttonStyleMap == null)
		{
			buttonStyleMap = new StyleModel();
		}
		String firstBgcolor, selected_first_bgcolor;
		firstBgcolor = buttonStyleMap.getFirstBgcolor();
		selected_first_bgcolor = buttonStyleMap.getSelected_first_bgcolor();

		// White and black are handed to ColorParser as the default unpressed and pressed colors.
		int unselected = ColorParser.parseColor(firstBgcolor, Color.WHITE);
		int selected = ColorParser.parseColor(selected_first_bgcolor, Color.BLACK);

		Drawable selected_d = new ColorDrawable(selected);
		Drawable unselected_d = new ColorDrawable(unselected);

		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[]{android.R.attr.state_pressed},selected_d);
		// The negated attribute matches any state that is not pressed, so the two entries cover
		// every state between them.
		stateListDrawable.addState(new int[]{-android.R.attr.state_pressed},unselected_d);
		return stateListDrawable;
	}

	/**
	 * If a JsonSyntaxException occurs, the assignment never completes and the fresh StyleModel is
	 * returned. Null or empty input makes Gson return null, so callers must check for null, as
	 * getButtonStyle does.
	 */
	public static StyleModel getButtonStyleMap(final String json)
	{
		Gson parser = new Gson();
		StyleModel style = new StyleModel();
		try
		{
			style = parser.fromJson(json, StyleModel.class);
		}
		catch(JsonSyntaxException e)
		{
			Logger.logD(StyleJSONParser.class.getSimpleName(), e);
		}
		return style;
	}

	/**
	 * All five values must be JSON strings. A missing value or a JSON number throws, because Gson
	 * reads numbers into this map as Double. The catch then silently skips the remaining steps and
	 * returns the drawable as set so far. Corner radius and stroke width are in pixels, so "8" and
	 * "2" give an 8 px radius and a 2 px border.
	 */
	public static GradientDrawable parseJSONShape(final String styleKey)
	{
		GradientDrawable gd = new GradientDrawable();
		String json = IPConstants.app_settings.get(styleKey);
		try
		{
			Gson parser = new Gson();
			HashMap<?, ?> style = parser.fromJson(json, HashMap.class);
			String bg_color = (String) style.get("bg_color");
			String bg_alpha = (String) style.get("bg_alpha");
			String corner_radius = (String) style.get("corner_radius");
			String border_color = (String) style.get("border_color");
			String border_width = (String) style.get("border_width");

			int background_color = ColorParser.parseColor(bg_color, Float.parseFloat(bg_alpha));
			int border_color_ = ColorParser.parseColor(border_color);
			gd.setColor(background_color);
			gd.setCornerRadius(Float.parseFloat(corner_radius));
			gd.setStroke(Integer.parseInt(border_width), border_color_);
		}
		catch(Exception e)
		{

		}

		return gd;
	}

	// Flattens the nested style JSON into the map, joining nested keys with "_"
	@SuppressWarnings("unchecked")
	protected static void parseJSONByKey(final String styleKey, HashMap<String, Object> btnLocalStyleMap)
	{
		if(IPConstants.app_settings.containsKey(styleKey))
		{
			String json = IPConstants.app_settings.get(styleKey);
			// Turns each backslash-u-f escape into plain text starting with "f", so JSONObject
			// keeps those characters literally instead of decoding them as a Unicode escape.
			if(json.contains("\\uf"))
			{
				json = json.replace("\\uf", "f");
			}
			if(Utils.isNotEmpty(json))
			{
				JSONObject jObject;
				try
				{
					jObject = new JSONObject(json);

					Iterator<String> keys = jObject.keys();

					String currentKey;
					while(keys.hasNext())
					{
						currentKey = keys.next();
						// Keys match without regard to case, but each entry is stored under the
						// key's original spelling. Top-level keys other than the five handled here
						// are skipped.
						if(currentKey.equalsIgnoreCase("bgcolor"))
						{
							// getJSONArray throws if the value is not an array. The catch below
							// then stops the loop, and entries added earlier stay in the map.
							JSONArray jArray = jObject.getJSONArray(currentKey);
							ArrayList<String> bgColors = new ArrayList<>();
							for(int i = 0; i < jArray.length(); i++)
							{
								bgColors.add(jArray.optString(i));
							}
							btnLocalStyleMap.put(currentKey, bgColors);
						}
						else if(currentKey.equalsIgnoreCase("selected_bgcolor"))
						{
							JSONArray jArray = jObject.getJSONArray(currentKey);
							ArrayList<String> selectedBgColors = new ArrayList<>();
							for(int i = 0; i < jArray.length(); i++)
							{
								selectedBgColors.add(jArray.optString(i));
							}
							btnLocalStyleMap.put(currentKey, selectedBgColors);
						}
						else if(currentKey.equalsIgnoreCase("font"))
						{
							JSONObject jFontObject = jObject.getJSONObject("font");
							Iterator<String> fontKeys = jFontObject.keys();
							String currentFontKey;
							while(fontKeys.hasNext())
							{
								currentFontKey = fontKeys.next();
								// For example, {"font":{"size":"14"}} becomes the entry font_size
								// = "14".
								btnLocalStyleMap.put(currentKey + "_" + currentFontKey, jFontObject.optString(currentFontKey));
							}
						}
						else if(currentKey.equalsIgnoreCase("border"))
						{
							JSONObject jBorderObject = jObject.getJSONObject("border");
							Iterator<String> borderKeys = jBorderObject.keys();
							String currentBorderKey;
							while(borderKeys.hasNext())
							{
								currentBorderKey = borderKeys.next();
								btnLocalStyleMap.put(currentKey + "_" + currentBorderKey, jBorderObject.optString(currentBorderKey));
							}
						}
						else if(currentKey.equalsIgnoreCase("icon"))
						{
							JSONObject jIconObject = jObject.getJSONObject("icon");
							Iterator<String> iconKeys = jIconObject.keys();
							String currentIconKey;
							while(iconKeys.hasNext())
							{
								currentIconKey = iconKeys.next();
								// Only char, font, bgcolor and border are read inside icon. For
								// example, {"icon":{"font":{"size":"12"}}} becomes icon_font_size
								// = "12".
								if(currentIconKey.equalsIgnoreCase("char"))
								{
									btnLocalStyleMap.put(currentKey + "_" + currentIconKey, jIconObject.optString(currentIconKey));
								}
								else if(currentIconKey.equalsIgnoreCase("font"))
								{
									JSONObject jIconFontObject = jIconObject.getJSONObject("font");
									Iterator<String> iconFontKeys = jIconFontObject.keys();
									String currentIconFontKey;
									while(iconFontKeys.hasNext())
									{
										currentIconFontKey = iconFontKeys.next();
										btnLocalStyleMap.put(currentKey + "_" + currentIconKey + "_" + currentIconFontKey, jIconFontObject.optString(currentIconFontKey));
									}
								}
								else if(currentIconKey.equalsIgnoreCase("bgcolor"))
								{
									JSONArray jArray = jIconObject.getJSONArray(currentIconKey);
									ArrayList<String> iconBgColors = new ArrayList<>();
									for(int i = 0; i < jArray.length(); i++)
									{
										iconBgColors.add(jArray.optString(i));
									}
									btnLocalStyleMap.put(currentKey + "_" + currentIconKey, iconBgColors);
								}
								else if(currentIconKey.equalsIgnoreCase("border"))
								{
									JSONObject jIconBorderObject = jIconObject.getJSONObject("border");
									Iterator<String> iconBorderKeys = jIconBorderObject.keys();
									String currentIconBorderKey;
									while(iconBorderKeys.hasNext())
									{
										currentIconBorderKey = iconBorderKeys.next();
										btnLocalStyleMap.put(currentKey + "_" + currentIconKey + "_" + currentIconBorderKey, jIconBorderObject.optString(currentIconBorderKey));
									}
								}
							}
						}
					}
					return;
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
