/*
 * Binds each row's map of string fields (name, address, city, distance, uniqueid, image) to a list
 * row, styled from the global IPConstants.app_settings map. getView reuses a recycled row or
 * builds one with newView, which finds the child views, stores them in a ViewHolder as the row's
 * tag and applies fonts, sizes and margins. setCustomView then applies per-type colors,
 * backgrounds and the city icon, and calls bindView to fill the texts, choose between distance and
 * disclosure icon and start the thumbnail load. The holder tag must exist before setCustomView and
 * bindView read it. A NumberFormatException from a malformed numeric setting is caught and
 * printed, which can leave a row only partly styled.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.Bitmap;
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

public final class LocationsPOIArrayAdapter extends CustomArrayAdapter {
	/**
	 * City icons indexed by row view type in setCustomView: the first comes from
	 * app_location_svc_ico, the second only if app_location_svc_ico_alternate is set.
	 */
	private ArrayList<BitmapDrawable> locationIcons = new ArrayList<BitmapDrawable>();

	public LocationsPOIArrayAdapter(Context context, int res,
			CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {
		super(context, res, dataSet, "");
		// init reads the inherited hasLabelImage and mContext, so it runs only after the
		// superclass constructor.
		init();
	}
	/**
	 * The GPS flags and tracker passed here are what bindView later checks before it shows a
	 * distance instead of the disclosure icon.
	 */
	public LocationsPOIArrayAdapter(Context context, int res, CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet,
			boolean wantGps, boolean hasNet, GPSTracker gps) {
		super(context, res, dataSet, wantGps, hasNet, gps, "");
		init();
	}

	@Override
	public void init(){
		// Each call appends to locationIcons without clearing it, and nothing is loaded when
		// hasLabelImage is false.
		if(hasLabelImage){
			locationIcons.add((BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get("app_location_svc_ico"), mContext));
			if(IPConstants.app_settings.containsKey("app_location_svc_ico_alternate"))
				locationIcons.add((BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get("app_location_svc_ico_alternate"), mContext));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ConcurrentHashMap<String, String> currentItem = mDataSet.get(position);
		// A recycled row already carries the ViewHolder tag set in newView, so inflation happens
		// only when convertView is null.
		View view = (convertView == null) ? newView(parent) : convertView;
		int type = getItemViewType(position);
		// setCustomView finishes by calling bindView, so one call both styles and fills the row.
		setCustomView(view, type, currentItem);
		return view;
	}
	@Override
	protected void setCustomView(View v, int type, Map<String, String> currentItem) {
		try{
			ViewHolder holder = (ViewHolder) v.getTag();
			// The color arrays and lists are indexed by the view type from getItemViewType, so
			// each must have an entry for every type the adapter reports.
			holder.title.setTextColor(title_colors[type]); //Titulo
			holder.subtitle.setTextColor(subtitle_colors[type]); // Subtitulo
			holder.location.setTextColor(label_colors[type]); // Label City
			holder.cityTvIcon.setTextColor(listLabelColors.get(type)) ;

			// A preset distanceBg wins; otherwise a rounded shape with a 1-pixel stroke is built,
			// but only when all three distance settings are present. The local built here shadows
			// the field and is not stored, so it is rebuilt on every bind.
			if(distanceBg != null)
				holder.distance.setBackgroundDrawable(distanceBg);
			else if(IPConstants.app_settings.containsKey("app_std_distance_border_radius") && 
					IPConstants.app_settings.containsKey("app_std_distance_bg_color") && 
					IPConstants.app_settings.containsKey("app_std_distance_border_color")){		

				float radius = Float.parseFloat(IPConstants.app_settings.get("app_std_distance_border_radius"));
				int fill = ColorParser.parseColor(IPConstants.app_settings.get("app_std_distance_bg_color"));
				int stroke = ColorParser.parseColor(IPConstants.app_settings.get("app_std_distance_border_color"));
				GradientDrawable distanceBg = CustomGradientDrawable.getShapedDrawable(radius, fill, stroke, 1, null);
				holder.distance.setBackgroundDrawable(distanceBg);
			}

			// The two conditions are complements, so exactly one branch runs: a background image
			// for this type when one exists, otherwise the type's color drawable with alpha
			// applied to the row container.
			if((rowBackgrounds.size() > 0) && rowBackgrounds.get(type) != null) {
				BitmapDrawable bitmap = rowBackgrounds.get(type);
				holder.rowBg.setImageDrawable(bitmap);
			} else if (rowBackgrounds.size() == 0 || rowBackgrounds.get(type) == null) {
				ColorDrawable color = colorDrawables[type];
				color.setAlpha(alpha);
				holder.rowContainer.setBackgroundDrawable(color);
			}

			if(disclosureIcons.size() > 0)
				holder.disclosureIcon.setImageDrawable(disclosureIcons.get(type));

			// With label images on and at least one icon loaded, the image icon is set; otherwise
			// the text icon shows the location marker at size 13.
			if(hasLabelImage && locationIcons.size() > 0){ //SHOWING ICON
				holder.cityIcon.setImageDrawable(locationIcons.get(type));
			}else{ // SHOWING TEXT only
				holder.cityTvIcon.setIconByKey("icon_marker_location");
				holder.cityTvIcon.setIconSize(13);
			}
			// Texts are bound last, after all type-based styling is in place.
			bindView(v, currentItem);
		}catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always returns null; getView, setCustomView and bindView here never call it.
	 */
	@Override
	public Object resolveLayoutItems(Object reference, View view) {
		return null;
	}
	@Override
	protected View newView(ViewGroup parent) {
		// Inflated without attaching to the parent so the list can attach the row itself.
		View v = mInflater.inflate(mRowLayout, parent, false);
		try{
			ViewHolder holder = new ViewHolder();
			// Find the child views.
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
			holder.tableLabel  = (TableLayout) v.findViewById(R.id.row_details);
			// The tag is set once the child views are found, before any setting is parsed.
			v.setTag(holder);

			// Fonts and sizes are optional per key, but title and subtitle colors are read without
			// a containsKey check.
			if(IPConstants.app_settings.containsKey("app_std_title_table_font_android")){ //Validar si existe
				Typeface tvTitleTypeface = FontManager.getInstance(mContext).getFont(IPConstants.app_settings.get("app_std_title_table_font_android"));
				holder.title.setTypeface(tvTitleTypeface);
			}

			if(IPConstants.app_settings.containsKey("app_std_title_table_size")){
				holder.title.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_title_table_size"))); // Tamanio Inicial
			}
			holder.title.setTextColor(ColorParser.parseColor(IPConstants.app_settings.get("app_std_title_table_color")));

			if(IPConstants.app_settings.containsKey("app_std_subtitle_table_font_android")){ //Validar si existe
				Typeface tvSubtitleTypeface = FontManager.getInstance(mContext).getFont(IPConstants.app_settings.get("app_std_subtitle_table_font_android"));
				holder.subtitle.setTypeface(tvSubtitleTypeface);
			}
			if(IPConstants.app_settings.containsKey("app_std_subtitle_table_size")){
				holder.subtitle.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_subtitle_table_size"))); // Tamanio Inicial		  
			}
			holder.subtitle.setTextColor(ColorParser.parseColor(IPConstants.app_settings.get("app_std_subtitle_table_color")));		

			if(IPConstants.app_settings.containsKey("app_std_label_table_font_android")){ //Validar si existe
				Typeface tvHeaderTypeface = FontManager.getInstance(mContext).getFont(IPConstants.app_settings.get("app_std_label_table_font_android"));
				holder.location.setTypeface(tvHeaderTypeface);
			}

			// Margins are raw pixels, not scaled by mDensity. With a margin setting of 10, full
			// width "NO" gives right 30 and left 32; any other value or a missing key gives 15 and
			// 15.
			int left_margin = 0, right_margin = 0;
			if(IPConstants.app_settings.containsKey("app_std_table_full_width") && IPConstants.app_settings.get("app_std_table_full_width").equalsIgnoreCase("NO")){
				if(IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android")){
					right_margin = (Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_android"))) + 20;
				}
				if(IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android")){
					left_margin = (Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_left_margin_android"))) + 22;
				}			  
			}else{
				if(IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android")){
					right_margin = (Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_android"))) + 5;
				}
				if(IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android")){
					left_margin = (Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_left_margin_android"))) + 5;
				}			  
			}

			// Image size is the setting times mDensity, rounded: 60 at density 2.0 gives 120 px. A
			// missing key reaches parseInt as null, which also throws NumberFormatException and is
			// caught, skipping the picture and disclosure layout.
			RelativeLayout.LayoutParams pictureParams = new RelativeLayout.LayoutParams(
					Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width")) * mDensity), 
					Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height")) * mDensity));
			pictureParams.setMargins(left_margin, 5, 5, 5);
			holder.smallpic.setLayoutParams(pictureParams);

			RelativeLayout.LayoutParams disclosureParams = (RelativeLayout.LayoutParams) holder.disclosureIcon.getLayoutParams();
			// The left margin goes to the picture and the right margin to the disclosure icon.
			disclosureParams.setMargins(10, 0, right_margin, 0);
			holder.disclosureIcon.setLayoutParams(disclosureParams);
		}catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return v;
	}
	@Override
	protected void bindView(View view, Map<String, String> currentItem) {
		try{
			ViewHolder holder = (ViewHolder) view.getTag();

			// The item must hold non-null address, city, uniqueid and image values, because trim()
			// is called on them directly and only NumberFormatException is caught.
			String title = currentItem.get("name");
			if(Utils.isEmpty(title)){
				holder.title.setVisibility(View.GONE);
			}
			else {
				holder.title.setVisibility(View.VISIBLE);
				// Uppercase only when the setting equals "YES", ignoring case.
				if(IPConstants.app_settings.containsKey("app_std_title_table_uppercase") && IPConstants.app_settings.get("app_std_title_table_uppercase").equalsIgnoreCase("YES")){
					holder.title.setText(title.toUpperCase());
				}else{
					holder.title.setText(title);
				}
			}

			String subtitle = currentItem.get("address").trim();
			if((Utils.isEmpty(subtitle))){
				holder.subtitle.setVisibility(View.GONE);
			} else {
				// WordUtils.capitalize uppercases the first letter of each whitespace-separated
				// word, so "main street" becomes "Main Street".
				holder.subtitle.setText(WordUtils.capitalize(subtitle));
				holder.subtitle.setVisibility(View.VISIBLE);
			}

			String location = currentItem.get("city").trim();
			// An empty city hides the label and both icon variants; otherwise hasLabelImage picks
			// the image icon or the text icon.
			if((Utils.isEmpty(location))) {
				holder.location.setVisibility(View.GONE);
				holder.cityIcon.setVisibility(View.GONE);
				holder.cityTvIcon.setVisibility(View.GONE);
			} else {
				holder.location.setText(WordUtils.capitalize(location)); // Set Location City
				if(hasLabelImage){
					holder.cityIcon.setVisibility(View.VISIBLE); // Set Icon Image
					holder.cityTvIcon.setVisibility(View.GONE); // Set Icon Text
				} else {
					holder.cityIcon.setVisibility(View.GONE); // Set Icon Image
					holder.cityTvIcon.setVisibility(View.VISIBLE); // Set Icon Text
					holder.location.setGravity(Gravity.LEFT  | Gravity.CENTER_VERTICAL);
					holder.cityTvIcon.setGravity(Gravity.LEFT | Gravity.BOTTOM);
				}
				holder.location.setVisibility(View.VISIBLE);
			}

			// Distance replaces the disclosure icon only when network and GPS are both wanted, a
			// tracker exists with a fix where either coordinate is non-zero, and the distance is
			// non-empty and not "0", "0.0" or "0.00". For example "1.5" shows a distance, while
			// "0.0" or a missing tracker shows the disclosure icon.
			boolean showDisclosure = true;
			if(hasNet && wantGPS){
				if(gpsTracker != null){
					if(gpsTracker.getLatitude() != 0.0 || gpsTracker.getLongitude() != 0.0){
						if(currentItem.containsKey("distance")){
							if(!(Utils.isEmpty(currentItem.get("distance")))){
								if(!(currentItem.get("distance").equals("0"))){
									if(!(currentItem.get("distance").equals("0.00"))){
										if(!(currentItem.get("distance").equals("0.0"))){
											showDisclosure = false;
										}
									}
								}
							}
						}
					}
				}
			}else{
				showDisclosure = true;
			}


			if(!showDisclosure){
				String distance = currentItem.get("distance");						


				if( Utils.isNotEmpty(distance) ){
					setPairVisibility(holder, "distance");
					// The raw text is set first so it stays if rounding fails: a value with a
					// decimal comma such as "2,5" is shown as is, since BigDecimal cannot parse
					// it.
					holder.distance.setText(distance + " Km");
					// Round the distance to two decimals
					if(!distance.contains(",")) {
						try{
							distance = NumberUtils.round(new BigDecimal(distance), 2,true).toString();
							holder.distance.setText(distance + " Km");							
						}catch(NumberFormatException e) {
							e.printStackTrace();
						}
					}					
				}
			}

			if(showDisclosure){
				setPairVisibility(holder, "disclosure");				
			}

			// Distance color, size and placement apply only when the distance is showing. The new
			// params, which place it below the title at the parent's right edge, replace the
			// inflated ones only when the right-margin setting exists.
			if(holder.distance.getVisibility() == View.VISIBLE){
				if(IPConstants.app_settings.containsKey("app_std_distance_color")){
					holder.distance.setTextColor(ColorParser.parseColor(IPConstants.app_settings.get("app_std_distance_color")));
				}			 

				if(IPConstants.app_settings.containsKey("app_std_distance_size")){
					holder.distance.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_distance_size")));
				}			 

				RelativeLayout.LayoutParams distanceParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				if(IPConstants.app_settings.containsKey("app_std_table_row_right_margin_distance")){
					int distance_right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_distance"));
					distanceParams.setMargins(0, 0, distance_right_margin, 0);
					distanceParams.addRule(RelativeLayout.BELOW, R.id.name);
					distanceParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					holder.distance.setPadding(5, 5, 5, 5);
					holder.distance.setLayoutParams(distanceParams);				 
				}
			}

			// Subtitle and detail table sit below the title and left of whichever right-hand view
			// is visible, distance first, then the disclosure icon.
			RelativeLayout.LayoutParams subtitleParams = (RelativeLayout.LayoutParams) holder.subtitle.getLayoutParams();
			subtitleParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.name);
			subtitleParams.addRule(RelativeLayout.BELOW, R.id.name);
			if(holder.distance.getVisibility() == View.VISIBLE){
				subtitleParams.addRule(RelativeLayout.LEFT_OF, R.id.distance);
			}else if(holder.disclosureIcon.getVisibility() == View.VISIBLE){
				subtitleParams.addRule(RelativeLayout.LEFT_OF, R.id.disclosure_icon);
			}
			holder.subtitle.setLayoutParams(subtitleParams);

			RelativeLayout.LayoutParams labelParams = (RelativeLayout.LayoutParams) holder.tableLabel.getLayoutParams();
			labelParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.name);
			labelParams.addRule(RelativeLayout.BELOW, R.id.subtitle);
			if(holder.distance.getVisibility() == View.VISIBLE){
				labelParams.addRule(RelativeLayout.LEFT_OF, R.id.distance);
			}else if(holder.disclosureIcon.getVisibility() == View.VISIBLE){
				labelParams.addRule(RelativeLayout.LEFT_OF, R.id.disclosure_icon);
			}
			holder.tableLabel.setLayoutParams(labelParams);

			String imgSmall = "";
			String imgBig = "";
			String uniqueid = currentItem.get("uniqueid").trim();
			imgSmall = currentItem.get("image").trim();

			if(imgSmall.length() > 0){
				// Produces a "WxHc" size string from the scaled image settings, e.g. 60 at density
				// 2.0 gives "120x120c".
				imgBig = String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width")) * mDensity)) + "x" + 
						String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height")) * mDensity) + "c"); 
				// The small image URL is base_cdn, then userid, then a fixed 70x70 crop path, then
				// the item's image name.
				imgSmall = IPConstants.app_settings.get("base_cdn") + IPConstants.app_settings.get("userid") + "/70x70c/" + imgSmall; // Connection CDN

				// A border color of "clear" in any case gives a transparent background; any other
				// value is parsed as a color.
				if(!IPConstants.app_settings.get("app_std_img_border_color").equalsIgnoreCase("clear")){
					holder.smallpic.setBackgroundColor(ColorParser.parseColor(IPConstants.app_settings.get("app_std_img_border_color")));
				}else{
					holder.smallpic.setBackgroundColor(0);
				}
			}else{
				holder.smallpic.setBackgroundColor(0); // Ninguno
				// An empty URI makes the loader show the app icon set through
				// showImageForEmptyUri.
				imgSmall = ""; // Asignamos imagen por defecto de la APP
			}

			BitmapDrawable appIcon = ImageUtils.getAppIcon(mContext);	

			// Resetting the view before loading keeps a recycled row from showing its previous
			// image; loads wait 500 ms and are cached on disk only.
			DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(appIcon) // Imagen por defecto de la APP por si no hay imagen.
			.resetViewBeforeLoading(true)
			.delayBeforeLoading(500)
			.cacheInMemory(false)
			.cacheOnDisc(true)
			.build();

			// The loading and progress listeners do nothing; the image is simply placed into
			// smallpic.
			mImageLoader.displayImage(imgSmall, holder.smallpic, displayOptions, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}


				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			}, new ImageLoadingProgressListener() {
				@Override
				public void onProgressUpdate(String imageUri, View view, int current, int total) {
				}
			});
		}catch(NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the child views found once in newView, so later binds reuse them instead of searching
	 * the row again.
	 */
	private static class ViewHolder {
		ImageView cityIcon;
		AwesomeTextView cityTvIcon;
		ImageView smallpic;
		TextView title;
		TextView subtitle;
		TextView location;
		TableLayout tableLabel;
		ImageView disclosureIcon;
		FrameLayout rowContainer;
		ImageView rowBg;
		TextView distance;
	}

	/**
	 * Shows either the disclosure icon or the distance text; defaults to the disclosure icon.
	 * @param status
	 */
	private void setPairVisibility(ViewHolder holder, String status){
		// Any non-empty status other than "disclosure" or "distance" leaves both views unchanged.
		if(Utils.isNotEmpty(status)){
			if(status.equalsIgnoreCase("disclosure")){
				holder.disclosureIcon.setVisibility(View.VISIBLE);
				holder.distance.setVisibility(View.GONE);
			}else if(status.equalsIgnoreCase("distance")){
				holder.disclosureIcon.setVisibility(View.GONE);
				holder.distance.setVisibility(View.VISIBLE);		
			}
		}else{
			setPairVisibility(holder, "disclosure");
		}	
	}		
}
