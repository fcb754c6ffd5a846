/*
 * Turns location records (string maps read by the keys name, address, city, distance, image and
 * uniqueid) into list rows styled from IPConstants.app_settings. getView reuses a row or inflates
 * one through newView, which builds a ViewHolder, stores it as the view tag and applies fonts,
 * sizes and margins once per inflated row. setCustomView then applies colors and backgrounds for
 * the row's view type and calls bindView, which fills the texts, chooses between the distance and
 * the disclosure icon, re-anchors subtitle and label, and starts the image load. Each stage
 * catches NumberFormatException from setting parsing, prints it and returns whatever it has built
 * so far.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.text.WordUtils;

public final class LocationsArrayAdapter extends CustomArrayAdapter {
	
	
	
	/**
	 * Caches a row's child views so findViewById runs only when a row is inflated; newView stores
	 * it as the view tag and later stages read it back from there.
	 */
	private static class ViewHolder {
		TextView title, subtitle, location, distance;
		ImageView smallpic, cityIcon, disclosureIcon, rowBg;
		AwesomeTextView cityTvIcon;
		FrameLayout rowContainer;
		TableLayout tableLabel;
	}
	
	/**
	 * City-label icons filled by init: index 0 comes from app_location_svc_ico and index 1 from
	 * the optional alternate setting; setCustomView picks one by view type.
	 */
	private ArrayList<BitmapDrawable> locationIcons = new ArrayList<BitmapDrawable>();
	
	public LocationsArrayAdapter(Context context, int resId, CopyOnWriteArrayList<ConcurrentHashMap<String, String>> items) {
		super(context, resId, items, "");
		init();
	}
	
	/**
	 * Variant with GPS flags and tracker, which go to the superclass; both constructors call init
	 * after super returns.
	 */
	public LocationsArrayAdapter(Context context, int resId, CopyOnWriteArrayList<ConcurrentHashMap<String, String>> items, boolean wantGPS, boolean hasNetwork, GPSTracker locationTracker) {
		super(context, resId, items, wantGPS, hasNetwork, locationTracker, "");
		init();
	}
	
	@Override
	public void init(){
		if(hasLabelImage){
			locationIcons.add((BitmapDrawable) BitmapLoader.getImage(
			        IPConstants.app_settings.get("app_location_svc_ico"), mContext));
			if (IPConstants.app_settings.containsKey("app_location_svc_ico_alternate")){
				locationIcons.add((BitmapDrawable) BitmapLoader.getImage(
						IPConstants.app_settings.get("app_location_svc_ico_alternate"), mContext));
			}
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ConcurrentHashMap<String, String> currentItem = mDataSet.get(position);
		View view = convertView;
		if (view == null) {
			view = newView(parent);
		}
		// The view type, not the list position, chooses the per-type styling in setCustomView.
		int type = getItemViewType(position);
		setCustomView(view, type, currentItem);
		return view;
	}

	@Override
	protected void setCustomView(View v, int pos, Map<String, String> item) {
		try{
			ViewHolder holder = (ViewHolder) v.getTag();
			holder.title.setTextColor(title_colors[pos]);
			holder.subtitle.setTextColor(subtitle_colors[pos]);
			holder.location.setTextColor(label_colors[pos]);
			holder.cityTvIcon.setTextColor(listLabelColors.get(pos));
			
			 //Set Distance shape
       		if (distanceBg != null){
   				holder.distance.setBackgroundDrawable(distanceBg);
       		} else {
       			if (IPConstants.app_settings.containsKey("app_std_distance_border_radius") &&
       					IPConstants.app_settings.containsKey("app_std_distance_bg_color") &&
       					IPConstants.app_settings.containsKey("app_std_distance_border_color")){
   		        	float distanceR = Float.parseFloat(IPConstants.app_settings.get("app_std_distance_border_radius"));
   		        	int distanceBgColor = ColorParser.parseColor(IPConstants.app_settings.get("app_std_distance_bg_color"));
   		        	int distanceBorderColor = ColorParser.parseColor(IPConstants.app_settings.get("app_std_distance_border_color"));
   		        	GradientDrawable distanceDrawable = CustomGradientDrawable.getShapedDrawable(distanceR, 
   		        		distanceBgColor, distanceBorderColor, 1, null);
   		        	holder.distance.setBackgroundDrawable(distanceDrawable);
       			}
       		}
       		
       		//Set row background
       		boolean useBitmap = false;	
			// The bitmap for this type is used when present; an empty list or a null entry sets
			// the flag that sends the row to the color branch.
			if (rowBackgrounds.size() > 0){
				BitmapDrawable rowBitmap = rowBackgrounds.get(pos);
				if (rowBitmap != null){
					holder.rowBg.setImageDrawable(rowBitmap);
				} else {
					useBitmap = true;
				}
			}
			
			if (rowBackgrounds.size() == 0 || useBitmap){
				ColorDrawable rowDrawable = colorDrawables[pos];
				// The alpha is set on the array's drawable object itself, so every row of this
				// type shares the same instance and value.
				rowDrawable.setAlpha(alpha);
				holder.rowContainer.setBackgroundDrawable(rowDrawable);
			}
			
			//Set disclosure icon if necessary
			if (disclosureIcons.size() > 0){
				holder.disclosureIcon.setImageDrawable(disclosureIcons.get(pos));
			}
			
			// With label images the bitmap icon is used; otherwise the font icon shows a marker at
			// size 13.
			if (hasLabelImage && locationIcons.size() > 0){
				holder.cityIcon.setImageDrawable(locationIcons.get(pos));
			} else {
				holder.cityTvIcon.setIconByKey("icon_marker_location");
				holder.cityTvIcon.setIconSize(13);
			}
			
			// Runs after styling so bindView can read the visibility and layout params set above.
			bindView(v, item);
		} catch(NumberFormatException e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected View newView(ViewGroup parent) {
		// Inflated without attaching to parent; the list attaches the row itself.
		View v = mInflater.inflate(mRowLayout, parent, false);
		try{
			ViewHolder holder = new ViewHolder();
			// Set before any setting is parsed, so a NumberFormatException still returns the view with its holder.
			v.setTag(holder);
			holder.smallpic = (ImageView) v.findViewById(R.id.smallpic);
			holder.title = (TextView) v.findViewById(R.id.name);
			holder.subtitle = (TextView) v.findViewById(R.id.subtitle);
			holder.location = (TextView) v.findViewById(R.id.location);
			holder.cityIcon = (ImageView) v.findViewById(R.id.icon_1);
			holder.cityTvIcon = (AwesomeTextView) v.findViewById(R.id.tvicon_1);
			holder.disclosureIcon = (ImageView) v.findViewById(R.id.disclosure_icon);
			holder.rowContainer = (FrameLayout) v.findViewById(R.id.row_layout);
			holder.rowBg = (ImageView) v.findViewById(R.id.row_bg);
			holder.distance = (TextView) v.findViewById(R.id.distance);
			holder.tableLabel = (TableLayout) v.findViewById(R.id.row_details);
			
			//Apply TextSizes and colors if they are provided in config file
			//#app_std_title_table
			if (IPConstants.app_settings.containsKey("app_std_title_table_font_android")){
				Typeface tvTitleTypeface = FontManager.getInstance(mContext).
						getFont((IPConstants.app_settings.get("app_std_title_table_font_android")));
				holder.title.setTypeface(tvTitleTypeface);
			}
			if (IPConstants.app_settings.containsKey("app_std_title_table_size")){
				holder.title.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_title_table_size")));
			}
			String tvTitleColor = IPConstants.app_settings.get("app_std_title_table_color");
			holder.title.setTextColor(ColorParser.parseColor(tvTitleColor));
			
			//#app_std_subtitle_table
			if (IPConstants.app_settings.containsKey("app_std_subtitle_table_font_android")){
				Typeface tvSubtitleTypeface = FontManager.getInstance(mContext).
						getFont((IPConstants.app_settings.get("app_std_subtitle_table_font_android")));
				holder.subtitle.setTypeface(tvSubtitleTypeface);
			}
			if (IPConstants.app_settings.containsKey("app_std_subtitle_table_size")){
				holder.subtitle.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_subtitle_table_size")));
			}
			String tvSubtitleColor = IPConstants.app_settings.get("app_std_subtitle_table_color");
			holder.subtitle.setTextColor(ColorParser.parseColor(tvSubtitleColor));
			
			//#app_std_label_table
			if (IPConstants.app_settings.containsKey("app_std_label_table_font_android")){
				Typeface tvHeaderTypeface = FontManager.getInstance(mContext).
						getFont((IPConstants.app_settings.get("app_std_label_table_font_android")));
				holder.location.setTypeface(tvHeaderTypeface);
			}
			
			//#app_std_table_row
			int left_margin = 0, right_margin = 0;
			if (IPConstants.app_settings.containsKey("app_std_table_full_width") &&
					IPConstants.app_settings.get("app_std_table_full_width").equalsIgnoreCase("NO")){
				if (IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android")){
					right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_android")) + 20;
				}
				if (IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android")){
					left_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_left_margin_android")) + 22;
				}
			} else {
				if (IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android")){
					right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_android")) + 5;
				}
				if (IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android")){
					left_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_left_margin_android")) + 5;
				}
			}
			// Image size is the setting times mDensity, rounded to pixels: width 60 at density 1.5
			// gives 90 px.
			RelativeLayout.LayoutParams pictureParams = new RelativeLayout.LayoutParams(
					Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width"))
							*mDensity), 
					Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height"))
							*mDensity));
			pictureParams.setMargins(left_margin, 5, 5, 5);
			holder.smallpic.setLayoutParams(pictureParams);
			// Edits the inflated params in place so the layout's other rules on the icon are kept.
			RelativeLayout.LayoutParams disclosureParams = (RelativeLayout.LayoutParams) holder.disclosureIcon.getLayoutParams();
			disclosureParams.setMargins(10, 0, right_margin, 0);
			holder.disclosureIcon.setLayoutParams(disclosureParams);
		} catch(NumberFormatException e){
			e.printStackTrace();
		}
		return v;
	}

	@Override
	public Object resolveLayoutItems(Object holderObject, View v) {
		// Returns null; this adapter keeps its views in the ViewHolder attached as the tag
		// instead.
		return null;
	}

	@Override
	protected void bindView(View view, Map<String, String> item) {
		try {
			ViewHolder holder = (ViewHolder) view.getTag();
			// Title
			final String title = item.get("name");
			// An empty name hides the title; app_std_title_table_uppercase set to "YES" (any case)
			// upper-cases it.
			if(Utils.isEmpty(title)){
				holder.title.setVisibility(View.GONE);
			} else {
				holder.title.setVisibility(View.VISIBLE);
				if(IPConstants.app_settings.containsKey("app_std_title_table_uppercase") &&
						IPConstants.app_settings.get("app_std_title_table_uppercase").equalsIgnoreCase("YES")){
					holder.title.setText(title.toUpperCase());
				} else{
					holder.title.setText(title);
				}
			}
			
			// SubTitle
			final String subtitle = item.get("address").trim();
			if(Utils.isEmpty(subtitle)){
				holder.subtitle.setVisibility(View.GONE);
			} else {
				// WordUtils.capitalize upper-cases the first letter of each whitespace-separated
				// word: "main street" becomes "Main Street".
				holder.subtitle.setText(WordUtils.capitalize(subtitle));
				holder.subtitle.setVisibility(View.VISIBLE);
			}
			
			// Label
			final String label = item.get("city").trim();
			// An empty city hides the text and both icon variants; otherwise exactly one icon
			// variant is shown, matching the choice made in setCustomView.
			if(Utils.isEmpty(label)){
				holder.location.setVisibility(View.GONE);
				holder.cityIcon.setVisibility(View.GONE);
				holder.cityTvIcon.setVisibility(View.GONE);
			} else {
				holder.location.setText(WordUtils.capitalize(label));
				if (hasLabelImage){
					holder.cityIcon.setVisibility(View.VISIBLE);
					holder.cityTvIcon.setVisibility(View.GONE);
				} else {
					holder.cityIcon.setVisibility(View.GONE);
					holder.cityTvIcon.setVisibility(View.VISIBLE);
					holder.location.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					holder.cityTvIcon.setGravity(Gravity.LEFT | Gravity.BOTTOM);
				}
				holder.location.setVisibility(View.VISIBLE);
			}
			
			// Disclosure Icon Visibility - Visible by default, invisible on
			// GPS_OK
			boolean hasDisclosure = true;
			// Distance replaces the disclosure icon only with network, GPS wanted, a tracker whose
			// fix is not 0.0 on both axes, and a non-empty distance other than "0", "0.0" or
			// "0.00".
			if (hasNet && wantGPS && gpsTracker != null
					&& (gpsTracker.getLatitude() != 0.0 || gpsTracker.getLongitude() != 0.0)) {
				if (item.containsKey("distance") && Utils.isNotEmpty(item.get("distance"))
						&& !item.get("distance").equals("0") && !item.get("distance").equals("0.00") && !item.get("distance").equals("0.0")) {
					hasDisclosure = false;
				}
			}
			
			// Distance
			if (!hasDisclosure) {
				String distance = item.get("distance");
				if (Utils.isNotEmpty(distance)) {
					setPairVisibility(holder, "distance");
					// The raw text is set first so it stays if parsing fails; values containing a
					// comma skip parsing, since BigDecimal does not accept a comma.
					holder.distance.setText(distance + " Km");
					if (!distance.contains(",")) {
						try {
							BigDecimal bd = new BigDecimal(distance);
							// The value returned by NumberUtils.round with a scale argument of 2
							// replaces the raw text, so "12.3456" is shown as that value's
							// toString plus " Km".
							bd = NumberUtils.round(bd, 2, true);
							
							distance = bd.toString();
							
							holder.distance.setText(distance + " Km");
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
			}

			// Apply Disclosure
			if (hasDisclosure) {
				// setPairVisibility shows the icon and hides the distance, so one of the two is
				// visible after this point.
				setPairVisibility(holder, "disclosure");
			}
			
			
			//apply style for distance
			if(holder.distance.getVisibility() == View.VISIBLE){
				if(IPConstants.app_settings.containsKey("app_std_distance_color")){
					String distanceColor = IPConstants.app_settings.get("app_std_distance_color");
					holder.distance.setTextColor(ColorParser.parseColor(distanceColor));
				}
				if(IPConstants.app_settings.containsKey("app_std_distance_size")){
					holder.distance.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_distance_size")));
				}
				RelativeLayout.LayoutParams rpDist = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				if(IPConstants.app_settings.containsKey("app_std_table_row_right_margin_distance")){
					int distance_right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_distance"));
					rpDist.setMargins(0, 0, distance_right_margin, 0);
					rpDist.addRule(RelativeLayout.BELOW, R.id.name);
					rpDist.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					
					holder.distance.setPadding(5, 5, 5, 5);
					holder.distance.setLayoutParams(rpDist);
				}
			}
			
			//Align subtitle and label to name
			RelativeLayout.LayoutParams rpSubtitle = (RelativeLayout.LayoutParams) holder.subtitle.getLayoutParams();
			// Rules are added to the existing params on every bind; addRule replaces the value for
			// the same verb, so on a recycled row LEFT_OF moves to whichever of distance or
			// disclosure icon is now visible.
			rpSubtitle.addRule(RelativeLayout.ALIGN_LEFT, R.id.name);
			rpSubtitle.addRule(RelativeLayout.BELOW, R.id.name);
			if (holder.distance.getVisibility() == View.VISIBLE){
				rpSubtitle.addRule(RelativeLayout.LEFT_OF, R.id.distance);
			} else if(holder.disclosureIcon.getVisibility() == View.VISIBLE){
				rpSubtitle.addRule(RelativeLayout.LEFT_OF, R.id.disclosure_icon);
			}
			holder.subtitle.setLayoutParams(rpSubtitle);
			
			RelativeLayout.LayoutParams rpLabel = (RelativeLayout.LayoutParams) holder.tableLabel.getLayoutParams();
			rpLabel.addRule(RelativeLayout.ALIGN_LEFT, R.id.name);
			rpLabel.addRule(RelativeLayout.BELOW, R.id.subtitle);
			if (holder.distance.getVisibility() == View.VISIBLE){
				rpLabel.addRule(RelativeLayout.LEFT_OF, R.id.distance);
			} else if(holder.disclosureIcon.getVisibility() == View.VISIBLE){
				rpLabel.addRule(RelativeLayout.LEFT_OF, R.id.disclosure_icon);
			}
			holder.tableLabel.setLayoutParams(rpLabel);
			
			// Load Image
			String url = "";
			String uniqueid = item.get("uniqueid").trim();
			final String image = item.get("image").trim();
			if (image.length() > 0) {
				// Size token is pixel width "x" pixel height plus "c": 60 by 60 at density 1.5
				// gives "90x90c". With the flag "YES", the url is base_cdn, userid, "/", uniqueid,
				// "/90x90c/", image; other flag values drop the uniqueid segment, and a missing
				// flag key uses a fixed "70x70c".
				String imgSize = String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width")) * mDensity))
						+ "x" + String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height")) * mDensity)) + "c";
				if (IPConstants.app_settings.containsKey("app_aggregation_flag")) {
					String aggregationF = IPConstants.app_settings.get("app_aggregation_flag");
					if (Utils.isNotEmpty(aggregationF) && Utils.isNotEmpty(uniqueid)) {
						if (aggregationF.trim().equalsIgnoreCase("YES")) {
							url = IPConstants.app_settings.get("base_cdn") + IPConstants.app_settings.get("userid") + "/" + uniqueid + "/" + imgSize + "/" + image;
						} else {
							url = IPConstants.app_settings.get("base_cdn") + IPConstants.app_settings.get("userid") + "/" + imgSize + "/" + image;
						}
					}
				} else {
					url = IPConstants.app_settings.get("base_cdn") + IPConstants.app_settings.get("userid") + "/70x70c/" + image;
				}

				// Add border unless app_std_img_border_color is "clear"
				if (!IPConstants.app_settings.get("app_std_img_border_color").equalsIgnoreCase("clear")) {
					holder.smallpic.setBackgroundColor(ColorParser.parseColor(IPConstants.app_settings.get("app_std_img_border_color")));
				} else {
					holder.smallpic.setBackgroundColor(Color.TRANSPARENT);
				}
			} else {
				holder.smallpic.setBackgroundColor(Color.TRANSPARENT);
			}
			final BitmapDrawable placeholder = ImageUtils.getAppIcon(mContext);
			// Resetting the view before loading keeps a recycled row from showing the previous
			// picture during the 500 ms delay; images are cached on disk but not in memory.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(placeholder)
				.resetViewBeforeLoading(true)
				.delayBeforeLoading(500)
				.cacheInMemory(false)
				.cacheOnDisc(true)
				.build();
			
			// Both listeners are empty, so load results and progress change nothing in the row.
			mImageLoader.displayImage(url, holder.smallpic, options, 
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {}
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {}
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {}
				}, 
				new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {}
				});
		} catch(NumberFormatException e){
			e.printStackTrace();
		}
	}

	/**
	 * Accepts "disclosure" or "distance" in any case and shows one of the pair while hiding the
	 * other; an empty argument falls back to "disclosure" through the recursive call, and any
	 * other string leaves both views as they are.
	 */
	private void setPairVisibility(ViewHolder holder, String viewToShow) {
		if (Utils.isNotEmpty(viewToShow)) {
			if (viewToShow.equalsIgnoreCase("disclosure")) {
				holder.disclosureIcon.setVisibility(View.VISIBLE);
				holder.distance.setVisibility(View.GONE);
			} else if (viewToShow.equalsIgnoreCase("distance")) {
				holder.disclosureIcon.setVisibility(View.GONE);
				holder.distance.setVisibility(View.VISIBLE);
			}
		} else {
			this.setPairVisibility(holder, "disclosure");
		}
	}
}
