/*
 * Shows a header row with the current location's name and address on the left, and a divider, a
 * marker icon and a "choose club" label on the right. The row is styled from
 * IPConstants.app_settings when it is built. Tapping the row opens a ChangeLocationPopup that
 * lists locations from the SQLiteHelper, filtered by any LocationFilterItem set on the view. When
 * the popup is dismissed, the view rereads the name and address from AppPreference and hands a
 * fresh location cursor to the OnChangeLocationListener. setParentActivity and setmDatabaseHelper
 * must be called before the first tap, because the popup needs both.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class ChangeLocationView extends LinearLayout implements ITable  {

	private  TextView title; 
	private  TextView subtitle;
	private LinearLayout bar;
	private LinearLayout selectPlaceTvs; 
	private LinearLayout selectPTBox;
	private  AwesomeTextView tvIconMarker; 
	private  TextView tvChangeClub; 
	/**
	 * Exposed through its getter and setter; showPopup replaces a null value with an empty string.
	 */
	private Object default_location;
	private OnChangeLocationListener onChangeLocationListener;
	/**
	 * Non-null only while a popup is open. The click handler checks it so that a second tap cannot
	 * open another popup, and the dismiss listener clears it.
	 */
	private ChangeLocationPopup popup;
	private AppPreference mAppPreference;
	private SQLiteHelper mDatabaseHelper;
	private LocationFilterItem filters;
	/**
	 * Activity the popup is shown from; while it is null, taps do nothing.
	 */
	private Activity parentActivity;

	public interface OnChangeLocationListener{
		/**
		 * Receives a new cursor over all locations, queried after the popup closes; by then the
		 * title and subtitle have already been refreshed.
		 */
		void onLocationChanged(Cursor c);
	}

	public ChangeLocationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ChangeLocationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ChangeLocationView(Context context) {
		super(context);
		init();
	}



	/**
	 * Builds the view tree in code: a vertical title/subtitle column, then a right-aligned box
	 * holding a thin divider bar and a vertical column with the marker icon above the change
	 * label. Styling and the stored location text are applied last, once every child exists.
	 */
	private void init(){
		setOrientation(HORIZONTAL);
		setGravity(Gravity.BOTTOM);
		title = new TextView(getContext());
		subtitle = new TextView(getContext());
		LinearLayout titleWrapper = new LinearLayout(getContext());
		titleWrapper.setOrientation(VERTICAL);
		titleWrapper.addView(title);
		titleWrapper.addView(subtitle);

		bar = new LinearLayout(getContext());
		bar.setGravity(Gravity.RIGHT);
		selectPTBox = new LinearLayout(getContext());
		LinearLayout.LayoutParams selectPTBoxParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		selectPTBox.setGravity(Gravity.RIGHT);
		selectPTBox.setLayoutParams(selectPTBoxParams); 
		// The divider is 2 pixels wide and fills the row height, inset at top and bottom by
		// barMargin.
		LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(2, LayoutParams.FILL_PARENT);
		int barMargin = 10; 
		// Converts 10dp to pixels for the current screen, e.g. 20px at density 2.0; if the lookup
		// throws, the raw value of 10 pixels is kept.
		try{
			barMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getApplicationContext().getResources().getDisplayMetrics());
		}catch (Exception e){
			e.printStackTrace();
		}
		barParams.topMargin = barMargin;
		barParams.bottomMargin = barMargin;
		bar.setLayoutParams(barParams);
		bar.setBackgroundColor(Color.parseColor("#cccccc")); 
		selectPlaceTvs = new LinearLayout(getContext());
		LinearLayout.LayoutParams selectPTParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		selectPTParams.gravity = Gravity.RIGHT;
		selectPlaceTvs.setLayoutParams(selectPTParams);
		selectPlaceTvs.setOrientation(VERTICAL);
		selectPlaceTvs.setGravity(Gravity.RIGHT);
		tvIconMarker = new AwesomeTextView(getContext());
		tvIconMarker.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		tvIconMarker.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tvIconMarker.setGravity(Gravity.CENTER);
		tvIconMarker.setPadding(2, 2, 2, 2);
		((LinearLayout.LayoutParams)tvIconMarker.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		tvChangeClub = new TextView(getContext());
		tvChangeClub.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		((LinearLayout.LayoutParams)tvChangeClub.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		tvChangeClub.setGravity(Gravity.CENTER);
		tvChangeClub.setPadding(2, 2, 2, 2);
		tvChangeClub.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16); 

		selectPlaceTvs.addView(tvIconMarker);
		selectPlaceTvs.addView(tvChangeClub);

		bar.setGravity(Gravity.RIGHT);
		selectPTBox.addView(bar);
		selectPTBox.addView(selectPlaceTvs);

		addView(titleWrapper);
		addView(selectPTBox);

		// A popup is opened only when none is showing, and showPopup returns without doing
		// anything if parentActivity is null.
		super.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v){ 
				if (popup == null)
					showPopup(parentActivity);
			}

		});
		// Must run after the children are created, since it styles the title, the subtitle and the
		// icon.
		setDefaultConf(); 
		updateUI();
	}

	private void setDefaultConf(){
		// Two-line label built from the choose and club string resources, joined by a newline.
		tvChangeClub.setText(getContext().getString(R.string.choose) + "\n" + getContext().getString(R.string.club));
		String background_color = IPConstants.app_settings.get("app_std_localized_header_view_bg_color");
		int bg_color = -1;
		bg_color = ColorParser.parseColor(background_color);
		// A missing or unparsable colour (transparent) keeps the platform default.
		if (bg_color != Color.TRANSPARENT)
			setBackgroundColor(bg_color);
    
		int title_txt_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_localized_header_view_title_color"));
		if (title_txt_color != Color.TRANSPARENT)
			title.setTextColor(title_txt_color);
    
	    int sub_title_txt_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_localized_header_view_title_color"));
	    if (sub_title_txt_color != Color.TRANSPARENT)
	    	subtitle.setTextColor(sub_title_txt_color);
	    
	    // The title and address fonts come from separate settings keys, each resolved by
	    // FontManager.
	    String title_font = IPConstants.app_settings.get("app_std_localized_header_view_title_font");
	    String sub_title_font = IPConstants.app_settings.get("app_std_localized_header_view_address_font"); 
	    Typeface title_typeface = FontManager.getInstance(getContext()).getFont(title_font);
	    Typeface sub_title_typeface = FontManager.getInstance(getContext()).getFont(sub_title_font);
	    title.setTypeface(title_typeface);
	    subtitle.setTypeface(sub_title_typeface);
	    
	    // The marker colour and icon key come from settings and reach the AwesomeTextView through
	    // setIconColor and setIconKey.
	    int marker_color_bg = ColorParser.parseColor(IPConstants.app_settings.get("app_std_localized_header_view_icon_marker_location_color"));
	    this.setIconColor(marker_color_bg);
	    
	    String marker_icon = IPConstants.app_settings.get("icon_marker_location");
	    this.setIconKey(marker_icon);
	}

	public void setBarbackgroundColor(int color){
		bar.setBackgroundColor(color);
	}

	public void setText(String text){
		tvChangeClub.setText(text);
	}

	/**
	 * TextView.setTextSize(float) treats the value as scaled pixels, so 16 here matches the 16sp
	 * set in init.
	 */
	public void setTextSize(int text_size){
		tvChangeClub.setTextSize(text_size);
	}

	public void setTextColor(int text_color){
		tvChangeClub.setTextColor(text_color);
	}

	/**
	 * refreshDrawableState makes the new StateListDrawable pick the drawable for the view's
	 * current state at once, rather than on the next state change.
	 */
	public void setBackgroundListDrawable(StateListDrawable stateList){
		setBackground(stateList);
		refreshDrawableState();
		invalidate();
	}

	public void setIconKey(String icon_key){
		tvIconMarker.setIconByKey(icon_key);
		tvIconMarker.invalidate();
	}

	public void setIconColor(int icon_color){
		tvIconMarker.setIconColor(icon_color);
		tvIconMarker.invalidate();
	}

	public void setIconSize(int iconSize){
		tvIconMarker.setIconSize(iconSize);
		tvIconMarker.invalidate();
	}

	/**
	 * Queries all locations, converts the cursor with Utils.converter for the popup, then passes
	 * the cursor to Utils.manageCursor. Any exception while building or showing the popup is
	 * printed, and the tap then has no visible effect.
	 */
	private void showPopup(Activity activityCtx){
		if (activityCtx != null){
			try{
				Cursor  location_cursor = mDatabaseHelper.getLocations(); 
				popup = new ChangeLocationPopup(activityCtx, Utils.converter(location_cursor));
				Utils.manageCursor(location_cursor);
				if (default_location == null)
					default_location = "";
				// Filters apply only when setFilters was called before the tap.
				if (filters != null)
					popup.setLocations(filters);
				popup.setOnDismissListener(new PopupWindow.OnDismissListener(){ 

					@Override
					public void onDismiss() {
						// A fresh query, not the cursor used to build the popup, is what goes to
						// the listener.
						Cursor cursor = mDatabaseHelper.getLocations(); 
						updateUI();
						if (onChangeLocationListener != null)
							onChangeLocationListener.onLocationChanged(cursor);
						// Clearing the field last re-enables the click handler for the next tap.
						popup = null;
					}

				});  
				
				popup.show();
			}catch (Exception e){
				e.printStackTrace();
			}

		}
	}

	/**
	 * The title and subtitle always mirror the default_location_name and default_location_address
	 * preferences.
	 */
	private void updateUI(){
		String name = AppPreference.getInstance(getContext()).getString("default_location_name");
		String address = AppPreference.getInstance(getContext()).getString("default_location_address");
		title.setText(name);
		subtitle.setText(address);
	}

	public SQLiteHelper getmDatabaseHelper(){
		return mDatabaseHelper;
	}

	public void setmDatabaseHelper(SQLiteHelper mDatabaseHelper){
		this.mDatabaseHelper = mDatabaseHelper;
	}

	public Object getDefault_location(){
		return default_location;
	}

	public void setDefault_location(Object default_location){
		this.default_location = default_location;
	}

	public AppPreference getmAppPreference(){
		return mAppPreference;
	}

	public void setmAppPreference(AppPreference mAppPreference){
		this.mAppPreference = mAppPreference;
	}

	public OnChangeLocationListener getOnChangeLocationListener(){
		return onChangeLocationListener;
	}

	public void setOnChangeLocationListener(OnChangeLocationListener onChangeLocationListener){
		this.onChangeLocationListener = onChangeLocationListener;
	}

	public Activity getParentActivity(){
		return parentActivity;
	}

	public void setParentActivity(Activity parentActivity){
		this.parentActivity = parentActivity;
	}

	public LocationFilterItem getFilters(){
		return filters;
	}

	public void setFilters(LocationFilterItem filters){
		this.filters = filters;
	}  
}
