/*
 * Tab activity that paints its tab strip with rounded shapes. Colors come from app_settings in
 * onCreate, and each tab change redraws every tab as unselected before repainting the current one
 * in the light color. It also sizes a logo to a fixed share of the screen width.
 */
package com.zentetix.framework;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.view.Display;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;

public class CustomTabActivity extends GenericTabActivity implements TabHost.OnTabChangeListener {
	
	private int light_color = Color.LTGRAY;
	private int dark_color = Color.DKGRAY;
	private int darken_color = Color.GRAY;
	/**
	 * Corner pairs follow RoundRectShape order: top-left, top-right, bottom-right, bottom-left.
	 * This array rounds only the left side, the right array only the right side, and the center
	 * array no corners.
	 */
	private float[] leftShapeRadius = new float[] { 20, 20, 0, 0, 0, 0, 20, 20 };
	private float[] centerShapeRadius = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };
	private float[] rightShapeRadius = new float[] { 0, 0, 20, 20, 20, 20, 0, 0 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The three gray defaults above are always replaced here with values parsed from the
		// settings.
		light_color = ColorParser.parseColor(IPConstants.app_settings
				.get("app_std_android_light_color"));
		dark_color = ColorParser.parseColor(IPConstants.app_settings
				.get("app_std_android_dark_color"));
		darken_color = ColorParser.parseColor(IPConstants.app_settings
				.get("app_std_android_darken_color"));
	}

	@Override
	public void onTabChanged(String tabId) {
		drawSelectedTab(getTabHost());
	}

	public void drawTabHost(TabHost th) {
		
		float density = getApplication().getResources().getDisplayMetrics().density;
		
		// The first tab gets the left-rounded shape and the last tab the right-rounded one. With a
		// single tab the i == 0 branch wins, so it is rounded on the left only.
		for (int i = 0; i < th.getTabWidget().getTabCount(); i++) {
			if (i == 0) {
				RoundRectShape tabRect = new RoundRectShape(leftShapeRadius,
						null, null);
				ShapeDrawable tabBg = new CustomShapeDrawable(tabRect,
						dark_color, darken_color, darken_color, 2);

				th.getTabWidget().getChildAt(i).setBackgroundDrawable(tabBg);
			} else if (i == th.getTabWidget().getTabCount() - 1) {
				RoundRectShape tabRect = new RoundRectShape(rightShapeRadius,
						null, null);
				ShapeDrawable tabBg = new CustomShapeDrawable(tabRect,
						dark_color, darken_color, darken_color, 2);
				th.getTabWidget().getChildAt(i).setBackgroundDrawable(tabBg);
			} else {
				RoundRectShape tabRect = new RoundRectShape(centerShapeRadius,
						null, null);
				ShapeDrawable tabBg = new CustomShapeDrawable(tabRect,
						dark_color, darken_color, darken_color, 2);
				th.getTabWidget().getChildAt(i).setBackgroundDrawable(tabBg);
			}

			// 35 is in dp; multiplying by the density gives pixels, for example 35 × 2.0 = 70.
			th.getTabWidget().getChildAt(i).getLayoutParams().height = Math.round(35*density);
		}
	}

	/**
	 * All tabs are reset first so the previously selected tab loses its light background. Then
	 * only the current tab is repainted, with light_color passed as its first color.
	 */
	public void drawSelectedTab(TabHost th) {
		drawTabHost(th);

		if (th.getCurrentTab() == 0) {
			RoundRectShape tabRect = new RoundRectShape(leftShapeRadius, null,
					null);
			ShapeDrawable tabBg = new CustomShapeDrawable(tabRect, light_color,
					dark_color, darken_color, 2);
			th.getTabWidget().getChildAt(th.getCurrentTab())
					.setBackgroundDrawable(tabBg);
		} else if (th.getCurrentTab() == th.getTabWidget().getTabCount() - 1) {
			RoundRectShape tabRect = new RoundRectShape(rightShapeRadius, null,
					null);
			ShapeDrawable tabBg = new CustomShapeDrawable(tabRect, light_color,
					dark_color, darken_color, 2);
			th.getTabWidget().getChildAt(th.getCurrentTab())
					.setBackgroundDrawable(tabBg);
		} else {
			RoundRectShape tabRect = new RoundRectShape(centerShapeRadius,
					null, null);
			ShapeDrawable tabBg = new CustomShapeDrawable(tabRect, light_color,
					dark_color, darken_color, 2);
			th.getTabWidget().getChildAt(th.getCurrentTab())
					.setBackgroundDrawable(tabBg);
		}

	}

	@Override
	public int getDeviceWidth() {
		Display display = getWindowManager().getDefaultDisplay();
		// Returns the default display's width in pixels.
		@SuppressWarnings("deprecation")
		int width = display.getWidth();
		return width;
	}

	/**
	 * Gives the logo a width of screen width / 2.15 and scales its height by the same ratio to
	 * keep its aspect. For example, a 1080-pixel screen gives about 502.3, so a 200 by 100 logo
	 * scales by 2.51 to 502 wide and 251 high.
	 */
	public void scaleLogo(ImageView logoContainer, Drawable logoImg) {
		int width = logoImg.getMinimumWidth();
		int height = logoImg.getMinimumHeight();
		float scale = (float) (getDeviceWidth() / 2.15) / width;
		int newHeight = Math.round(height * scale);
		RelativeLayout.LayoutParams logoViewLay = (RelativeLayout.LayoutParams) logoContainer
				.getLayoutParams();

		logoViewLay.height = newHeight;
		logoViewLay.width = (int) Math.round(getDeviceWidth() / 2.15);
		// An anchor value of 0 removes the vertical-centering rule from these params.
		logoViewLay.addRule(RelativeLayout.CENTER_VERTICAL, 0);

		logoContainer.setScaleType(ImageView.ScaleType.FIT_CENTER);
		logoContainer.setLayoutParams(logoViewLay);
		logoContainer.setImageDrawable(logoImg);
	}
}
