/*
 * Styles the header strip of a table screen from values in IPConstants.app_settings: a background
 * image or color on the view with id background, gravity for the header and its title, and font,
 * color, size and padding for the title text. Each public method takes the view to change, applies
 * settings and returns that same view, so calls can be chained. Errors raised inside the try
 * blocks are printed and leave the view partly styled instead of being thrown.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class CustomTableHeader implements IView {
	/***********************************************************************/
	// desc : this method is used to add Background For header of table.
	/***********************************************************************/
	public static LinearLayout setBackGroundOfTableHeader(Context mContext, LinearLayout view, String component) {
		// Set when no image could be applied; it triggers the color-based fallback further down.
		boolean isNullBg = false;

		View background = view.findViewById(R.id.background);

		// The standard header image is tried first for every component; only when it yields null
		// does the component-specific or color-based choice below run.
		BitmapDrawable tblHeaderBg = (BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get("app_std_table_header_image_bg"), mContext);

		if (tblHeaderBg != null) {
			background.setBackgroundDrawable(tblHeaderBg);
		} else {
			try {
				// With no component, the standard image is retried only when the header color is
				// "clear" and the image setting is longer than one character; any other header
				// color goes straight to the fallback.
				if (Utils.isEmpty(component)) {
					if (IPConstants.app_settings.get("app_std_header_color").equalsIgnoreCase("clear")) {
						if (IPConstants.app_settings.containsKey("app_std_table_header_image_bg") && IPConstants.app_settings.get("app_std_table_header_image_bg").length() > 1) {
							tblHeaderBg = (BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get("app_std_table_header_image_bg"), mContext);

							if (tblHeaderBg != null) {
								background.setBackgroundDrawable(tblHeaderBg);
							} else {
								isNullBg = true;
							}
						}
					} else {
						isNullBg = true;
					}
				}
				// Implementation for component's
				else {
					// For a component such as "menu" the key becomes
					// "app_std_table_menu_header_image_bg".
					String customKey = getHeaderImageKey(component);
					// The component image is used only when its setting exists, has more than one
					// character and app_has_header is "YES" in any case; otherwise the fallback
					// runs.
					if (IPConstants.app_settings.containsKey(customKey) && IPConstants.app_settings.get(customKey).length() > 1 && IPConstants.app_settings.get("app_has_header").equalsIgnoreCase("YES")) {
						tblHeaderBg = (BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get(customKey), mContext);
						BitmapDrawable tblHeaderBgStandard = (BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get("app_std_table_header_image_bg"), mContext);
						if (tblHeaderBg != null) {
							background.setBackgroundDrawable(tblHeaderBg);
						} else {
							// When the component image gives null, the standard image is set
							// instead.
							background.setBackgroundDrawable(tblHeaderBgStandard);
						}
					} else {
						isNullBg = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				isNullBg = true;
			}

			if (isNullBg) {
				try {
					// A "clear" header color leaves the background as is and instead pads the
					// title by 10 on each side, then applies whichever of the gradient text font,
					// size, color and background color settings are present.
					if (IPConstants.app_settings.get("app_std_header_color").equalsIgnoreCase("clear")) {
						TextView tvHeader = (TextView) view.findViewById(R.id.table_title_header);
						tvHeader.setPadding(10, 10, 10, 10);

						if (IPConstants.app_settings.containsKey("app_std_gradient_header_text_font")) {
							Typeface tvSubtitleTypeface = FontManager.getInstance(mContext).getFont(IPConstants.app_settings.get("app_std_gradient_header_text_font"));
							tvHeader.setTypeface(tvSubtitleTypeface);
						}

						if (IPConstants.app_settings.containsKey("app_std_gradient_header_text_size")) {
							tvHeader.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_gradient_header_text_size")));
						}

						if (IPConstants.app_settings.containsKey("app_std_gradient_header_text_color")) {
							tvHeader.setTextColor(ColorParser.parseColor(IPConstants.app_settings.get("app_std_gradient_header_text_color")));
						}

						if (IPConstants.app_settings.containsKey("app_std_gradient_header_bg_color")) {
							tvHeader.setBackgroundColor(ColorParser.parseColor(IPConstants.app_settings.get("app_std_gradient_header_bg_color")));
						}
					} else {
						// Otherwise the header color fills a shape with rounded top corners sized
						// by app_std_border_radius, with the same color passed as both colors.
						int headerColor = ColorParser.parseColor(IPConstants.app_settings.get("app_std_header_color"));
						GradientDrawable thBg = CustomGradientDrawable.getShapedDrawable(Float.parseFloat(IPConstants.app_settings.get("app_std_border_radius")), headerColor, headerColor, 2,
								"round_top");

						background.setBackgroundDrawable(thBg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return view;
	}

	/***********************************************************************/
	// desc : this method is used to add Background For header of table.
	/***********************************************************************/
	public static LinearLayout setBackGroundColorOfTableHeader(Context mContext, LinearLayout view, ColorDrawable tblHeaderBg) {
		// A null drawable leaves the current background unchanged.
		View background = view.findViewById(R.id.background);
		if (tblHeaderBg != null) {
			background.setBackgroundDrawable(tblHeaderBg);
		}
		return view;
	}

	/**
	 * Wraps the component between the standard prefix and suffix to form its image setting name;
	 * an empty component gives null.
	 */
	private static String getHeaderImageKey(String component) {
		String s = null;
		if (Utils.isNotEmpty(component)) {
			String keyPart1 = "app_std_table_";
			String keyPart2 = "_header_image_bg";
			s = keyPart1.concat(component).concat(keyPart2);
		}
		return s;
	}

	/***********************************************************************/
	// desc : this method is used to align Table Header .
	/***********************************************************************/
	public static LinearLayout alignTableHeader(LinearLayout tableHeader, TextView tvHeaderTitle) {

		// Null arguments skip all work and return the header as passed.
		if ((tableHeader != null) && (tvHeaderTitle != null)) {
			try {
				// With no alignment setting both views default to left and vertically centered; a
				// present but empty or unrecognized value leaves their gravity as it was.
				if (IPConstants.app_settings.containsKey("app_std_title_header_alignment")) {
					String headerParam = IPConstants.app_settings.get("app_std_title_header_alignment");
					if (Utils.isNotEmpty(headerParam)) {
						// Values are trimmed and compared ignoring case, so " Right " matches
						// right.
						if (headerParam.trim().equalsIgnoreCase("bottom_left")) {
							tableHeader.setGravity(Gravity.LEFT | Gravity.BOTTOM);
							tvHeaderTitle.setGravity(Gravity.LEFT | Gravity.BOTTOM);
						} else if (headerParam.trim().equalsIgnoreCase("left")) {
							tableHeader.setGravity(Gravity.LEFT | Gravity.CENTER);
							tvHeaderTitle.setGravity(Gravity.LEFT | Gravity.CENTER);
						} else if (headerParam.trim().equalsIgnoreCase("right")) {
							tableHeader.setGravity(Gravity.RIGHT | Gravity.CENTER);
							tvHeaderTitle.setGravity(Gravity.RIGHT | Gravity.CENTER);
						} else if (headerParam.trim().equalsIgnoreCase("center")) {
							tableHeader.setGravity(Gravity.CENTER);
							tvHeaderTitle.setGravity(Gravity.CENTER);
						}
					}
				} else {
					tableHeader.setGravity(Gravity.LEFT | Gravity.CENTER);
					tvHeaderTitle.setGravity(Gravity.LEFT | Gravity.CENTER);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return tableHeader;
	}

	/***********************************************************************/
	// desc : this method is used to align LOcationHome Header .
	/***********************************************************************/
	public static LinearLayout alignLocationHomeTableHeader(LinearLayout tableHeader, TextView tvHeaderTitle) {
		// Same rules as alignTableHeader, read from the location-home alignment setting instead.
		if ((tableHeader != null) && (tvHeaderTitle != null)) {
			try {
				if (IPConstants.app_settings.containsKey("app_std_title_header_alignment_location_home")) {
					String headerParam = IPConstants.app_settings.get("app_std_title_header_alignment_location_home");
					if (Utils.isNotEmpty(headerParam)) {
						if (headerParam.trim().equalsIgnoreCase("bottom_left")) {
							tableHeader.setGravity(Gravity.LEFT | Gravity.BOTTOM);
							tvHeaderTitle.setGravity(Gravity.LEFT | Gravity.BOTTOM);
						} else if (headerParam.trim().equalsIgnoreCase("left")) {
							tableHeader.setGravity(Gravity.LEFT | Gravity.CENTER);
							tvHeaderTitle.setGravity(Gravity.LEFT | Gravity.CENTER);
						} else if (headerParam.trim().equalsIgnoreCase("right")) {
							tableHeader.setGravity(Gravity.RIGHT | Gravity.CENTER);
							tvHeaderTitle.setGravity(Gravity.RIGHT | Gravity.CENTER);
						} else if (headerParam.trim().equalsIgnoreCase("center")) {
							tableHeader.setGravity(Gravity.CENTER);
							tvHeaderTitle.setGravity(Gravity.CENTER);
						}
					}
				} else {
					tableHeader.setGravity(Gravity.LEFT | Gravity.CENTER);
					tvHeaderTitle.setGravity(Gravity.LEFT | Gravity.CENTER);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return tableHeader;
	}

	/***********************************************************************/
	// desc : this method is used to Customize table header text .
	/***********************************************************************/
	public static MarqueeTextView customizeTableHeaderText(MarqueeTextView tvHeaderTitle, Context mContext, String title) {
		// The left margin setting becomes the title's left padding; a non-numeric value throws
		// here and skips all later styling, including setting the title text.
		int headerLeftMargin = 0;
		try {
			if (IPConstants.app_settings.containsKey("app_std_table_header_left_margin")) {
				headerLeftMargin = Integer.parseInt(IPConstants.app_settings.get("app_std_table_header_left_margin"));
			}

			String headerParam = "";

			// A missing alignment setting is treated as an empty string, which counts as left
			// below.
			if (IPConstants.app_settings.get("app_std_title_header_alignment") != null) {
				headerParam = IPConstants.app_settings.get("app_std_title_header_alignment");
			}

			tvHeaderTitle.setPadding(headerLeftMargin, 0, 0, 0);

			// Left or unset alignment adds 13 to the padding, so a margin of 20 gives 33; other
			// alignments keep just the margin.
			if (headerParam.trim().equalsIgnoreCase("left") || headerParam.trim().equalsIgnoreCase("")) {
				tvHeaderTitle.setPadding(headerLeftMargin + 13, 0, 0, 0);
			}

			tvHeaderTitle.setTextColor(ColorParser.parseColor(IPConstants.app_settings.get("app_std_title_header_color")));
			tvHeaderTitle.setText(title);

			if (IPConstants.app_settings.containsKey("app_std_title_header_font_android")) {
				Typeface tvHeaderTypeface = FontManager.getInstance(mContext).getFont(IPConstants.app_settings.get("app_std_title_header_font_android"));
				tvHeaderTitle.setTypeface(tvHeaderTypeface);
			}

			if (IPConstants.app_settings.containsKey("app_std_title_header_size")) {
				// The size string is parsed as a float, so a non-numeric value is also caught
				// below and leaves the layout params unset.
				tvHeaderTitle.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_title_header_size")));
			}

			// Wrap-content layout params replace whatever the title had, so its position within
			// the header comes from the header's gravity.
			LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			tvHeaderTitle.setLayoutParams(titleParams);

		} catch (NumberFormatException e) {

			e.printStackTrace();
		}

		return tvHeaderTitle;
	}
}
