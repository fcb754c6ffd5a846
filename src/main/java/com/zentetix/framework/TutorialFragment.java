/*
 * Builds one tutorial page in code: an image and two text views placed in a RelativeLayout
 * according to a layout type. The text, subtitle, image name and type must be set before the view
 * is created, because onCreateView builds the view from those fields. They are also written to the
 * saved state and restored in onCreate. Colours and font come from the app settings map, and both
 * text views share them.
 */
package com.zentetix.framework;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TutorialFragment extends Fragment {

	/**
	 * Any type other than 1 or 2, including 0, takes the text-first branch of getTutorialView.
	 */
	public static final int TYPE_TEXT_FIRST = 0;
	public static final int TYPE_IMAGE_FIRST = 1;
	public static final int TYPE_IMAGE_MATCH = 2;
	/**
	 * A page whose type is never set shows only its image.
	 */
	private int tutorial_type = TYPE_IMAGE_MATCH;

	private String text_s = "";
	private String subtitle_s = "";
	private String image_s = "";

	/**
	 * A page that the pager restores after the activity is recreated comes back without its
	 * setters called, so the page's values are kept in its saved state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			tutorial_type = savedInstanceState.getInt("tutorial_type", tutorial_type);
			text_s = savedInstanceState.getString("text_s", text_s);
			subtitle_s = savedInstanceState.getString("subtitle_s", subtitle_s);
			image_s = savedInstanceState.getString("image_s", image_s);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onCreate, or a recreated page falls back to the
		// field defaults.
		outState.putInt("tutorial_type", tutorial_type);
		outState.putString("text_s", text_s);
		outState.putString("subtitle_s", subtitle_s);
		outState.putString("image_s", image_s);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return getTutorialView();
	}

	private View getTutorialView(){
		// The display height divided by this sets each part's size: a third for each text view in
		// the text-first layout, and two thirds for the image when the image comes first.
		int viewHeightDivisor = 3;
		RelativeLayout view = new RelativeLayout(getActivity());
		ImageView image = new ImageView(getActivity());
		// The three ids only need to differ from each other, so that the BELOW and ABOVE rules
		// further down can refer to each view.
		image.setId(23232);
		TextView text = new TextView(getActivity());
		text.setId(343434);
		TextView subtitle = new TextView(getActivity());
		subtitle.setId(565656);
		image.setScaleType(ScaleType.CENTER_CROP);
		image.setBackgroundColor(Color.WHITE);
		ImageManager im = new ImageManager(getActivity());
		Bitmap bitmap = im.getImageF(image_s);
		image.setImageBitmap(bitmap);
		text.setText(text_s);
		text.setGravity(Gravity.CENTER_VERTICAL);
		int text_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_tutorial_subtitle_color_workout"));
		int text_bg_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_tutorial_container_description_color_workout"));
		text.setBackgroundColor(text_bg_color);
		text.setTextColor(text_color);
		FontManager fm = FontManager.getInstance(getActivity());
		Typeface font = fm.getFont(IPConstants.app_settings.get("app_std_tutorial_subtitle_font_workout"));
		text.setTypeface(font);
		// Ten density-independent pixels converted to real pixels, e.g. 20 px at density 2.0.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getActivity().getApplication().getResources().getDisplayMetrics());
		text.setPadding(padding, padding, padding, padding);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		
		subtitle.setText(subtitle_s);
		subtitle.setGravity(Gravity.CENTER_VERTICAL);
		subtitle.setBackgroundColor(text_bg_color);
		subtitle.setTextColor(text_color);
		subtitle.setTypeface(font);
		subtitle.setPadding(padding, padding, padding, padding);
		subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		
		// setGravity replaces the CENTER_VERTICAL set above, so both text views end up centred
		// across the width only.
		text.setGravity(Gravity.CENTER_HORIZONTAL);
		subtitle.setGravity(Gravity.CENTER_HORIZONTAL);

		if(tutorial_type == TYPE_IMAGE_FIRST){
			// Integer maths runs left to right: heightPixels / 3, then times 2. So 1920 px gives
			// 640 * 2 = 1280 px, and 1000 px gives 333 * 2 = 666 px. The size comes from the whole
			// display, not from the container.
			RelativeLayout.LayoutParams image_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getActivity().getApplication().getResources().getDisplayMetrics().heightPixels / viewHeightDivisor*2);
			RelativeLayout.LayoutParams text_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams subtitle_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			image_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			text_params.addRule(RelativeLayout.BELOW, image.getId());
			text.setLayoutParams(text_params);
			subtitle_params.addRule(RelativeLayout.BELOW, text.getId());
			subtitle.setLayoutParams(subtitle_params);
			
			image.setLayoutParams(image_params);
		}else if(tutorial_type == TYPE_IMAGE_MATCH){
			RelativeLayout.LayoutParams image_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			RelativeLayout.LayoutParams text_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams subtitle_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			
			image_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			text_params.addRule(RelativeLayout.ABOVE, subtitle.getId());
			text.setLayoutParams(text_params);
			subtitle_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			subtitle.setLayoutParams(subtitle_params);
			// The text views are placed at the bottom but hidden, so this layout shows only the
			// image filling the page.
			text.setVisibility(View.GONE);
			subtitle.setVisibility(View.GONE);
			image.setLayoutParams(image_params);
		}else{
			RelativeLayout.LayoutParams image_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// Each text view is a third of the display high and as wide as its text; the image
			// fills the rest below the subtitle.
			RelativeLayout.LayoutParams text_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, getActivity().getApplication().getResources().getDisplayMetrics().heightPixels / viewHeightDivisor);
			RelativeLayout.LayoutParams subtitle_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, getActivity().getApplication().getResources().getDisplayMetrics().heightPixels / viewHeightDivisor);
			
			text_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			subtitle_params.addRule(RelativeLayout.BELOW, text.getId());
			image_params.addRule(RelativeLayout.BELOW, subtitle.getId());
			text.setLayoutParams(text_params);
			subtitle.setLayoutParams(subtitle_params);
			image.setLayoutParams(image_params);
		}


		// Children added later draw above earlier ones wherever their bounds overlap.
		view.addView(image);
		view.addView(text);
		view.addView(subtitle);
		return view;
	}

	public String getText_s() {
		return text_s;
	}

	public void setText_s(String text_s) {
		this.text_s = text_s;
	}

	public String getSubtitle_s() {
		return subtitle_s;
	}

	public void setSubtitle_s(String subtitle_s) {
		this.subtitle_s = subtitle_s;
	}

	public String getImage_s() {
		return image_s;
	}

	public void setImage_s(String image_s) {
		this.image_s = image_s;
	}

	/**
	 * 0: text first
	 * 1: image first
	 * 2: image match
	 * @param tutorial_type
	 */
	public void setTutorial_type(int tutorial_type) {
		this.tutorial_type = tutorial_type;
	}

	/**
	 * A null or non-numeric string makes parseInt throw, and the current type is kept. Numbers
	 * outside 0 to 2 are stored and use the text-first layout.
	 */
	public void setTutorial_type(String tutorial_type) {
		try{
			this.tutorial_type = Integer.parseInt(tutorial_type);
		}catch(Exception e){}
	}
	
}
