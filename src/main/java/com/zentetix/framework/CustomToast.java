/*
 * Builds, but does not show, a styled Toast from the custom toast layout: an optional icon glyph
 * colored by mode, a capitalized message in a bold font, and a rounded grey-bordered background.
 * The caller must call show() on the result and must handle null, which is returned for an empty
 * message, a null context or any exception while building.
 */
package com.zentetix.framework;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public class CustomToast implements IView {
	/**************************************************************************************************************************/
	// desc: This method is used to get custom toast.
	/**************************************************************************************************************************/
	public static Toast getToast(Context context, View root, String msg, int duration, String icon, final int position, int yOffset, String mode) {
		try {
			if (Utils.isNotEmpty(msg) && context != null) {
				LayoutInflater mLayoutInflater = LayoutInflater.from(context);
				Resources mResources = context.getApplicationContext().getResources();

				// The layout is inflated with the root's toast_layout_root as parent; a null root
				// throws, and the method then returns null.
				View layout1 = mLayoutInflater.inflate(R.layout.custom_toast_layout, (ViewGroup) root.findViewById(R.id.toast_layout_root));

				TextView tvIcon = (TextView) layout1.findViewById(R.id.idIcon);
				if (Utils.isNotEmpty(msg)) {
					tvIcon.setVisibility(View.VISIBLE);
					tvIcon.setText(icon);
					// The icon is drawn as a glyph from the web font; if that font cannot be
					// loaded the icon is hidden rather than showing the raw icon text.
					Typeface font = FontManager.getInstance(context).getFont("fonts/webFont.ttf");
					if (font != null) {
						tvIcon.setTypeface(font);
						tvIcon.setText(Html.fromHtml(Utils.getIconCharacter(icon)));
						if (Utils.isNotEmpty(mode)) {
							// Only "+ve" gives green; "-ve", any other mode or no mode gives grey.
							if (mode.equalsIgnoreCase("+ve")) {
								tvIcon.setTextColor(mResources.getColor(R.color.green));
							} else if (mode.equalsIgnoreCase("-ve")) {
								tvIcon.setTextColor(mResources.getColor(R.color.grey));
							} else {
								tvIcon.setTextColor(mResources.getColor(R.color.grey));
							}
						} else {
							tvIcon.setTextColor(mResources.getColor(R.color.grey));
						}
						tvIcon.setTextSize(15f);
					} else {
						tvIcon.setVisibility(View.GONE);
					}
				} else {
					tvIcon.setVisibility(View.GONE);
				}

				TextView tvMessage = (TextView) layout1.findViewById(R.id.idMsg);
				tvMessage.setTextColor(mResources.getColor(R.color.dark_slate_gray));
				tvMessage.setText(Utils.capitalizeFirstLetter(msg));

				Typeface msgFont = FontManager.getInstance(context).getFont("helvetica-bold.ttf");
				if (msgFont != null) {
					tvMessage.setTypeface(msgFont);
				}

				GradientDrawable gd = CustomGradientDrawable.getShapedDrawable(6f, mResources.getColor(R.color.login_view_bg_color), mResources.getColor(R.color.grey), 3, null);
				layout1.setBackgroundDrawable(gd);

				// The vertical offset has a floor of 75, so a yOffset of 40 places the toast at 75
				// while 120 stays 120.
				int i = yOffset;
				if (i < 75) {
					i = 75;
				}

				Toast toast = new Toast(context.getApplicationContext());
				toast.setGravity(position, 0, i);

				// 0 and 1 match Toast.LENGTH_SHORT and Toast.LENGTH_LONG; any other value falls
				// back to short.
				if (duration == 0 || duration == 1) {
					toast.setDuration(duration);

				} else {
					toast.setDuration(Toast.LENGTH_SHORT);
				}
				toast.setView(layout1);

				return toast;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
