/*
 * Adapts a list of booked users, each a map of string fields, into rows with a name and a circular
 * picture. getView reuses the recycled row or inflates one through newView. newView styles the
 * name text from app settings and stores a ViewHolder as the row's tag. setCustomView sets the row
 * background for the item's view type and then calls bindView. bindView writes the name and starts
 * an asynchronous image load. Every row passed to setCustomView or bindView must carry the
 * ViewHolder tag that newView sets.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BookedUsersArrayAdapter extends CustomArrayAdapter {
	
	public BookedUsersArrayAdapter(Context context, int layout, CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {
		
		super(context, layout, dataSet, "");
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;

		// The item is fetched before the view is chosen, so a recycled row is always rebound to
		// the current position's data.
		final ConcurrentHashMap<String,String> currentItem=mDataSet.get(position);

		
		if (convertView == null) {
			
			// Only fresh rows go through newView; recycled rows already carry their ViewHolder tag
			// and text styling.
			view = newView(parent);	
			
		} else {
			
			view = convertView;
		}
		
		// The view type is used as an index into both rowBackgrounds and colorDrawables.
		final int type = getItemViewType(position);
		
		setCustomView(view, type, currentItem);
		
		return view;
		
	}
	
	@Override
	protected void setCustomView(View v, int type, Map<String,String> currentItem) {
		
		final ViewHolder holder = (ViewHolder) v.getTag();
		
		final int rowBgSize = rowBackgrounds.size();
		
		boolean isNullBg = false;
		
		// row background image for this type, if any
		if (rowBgSize > 0) {
			
			final BitmapDrawable bitmap = rowBackgrounds.get(type);
			
			if (bitmap != null) {
				
				holder.rowContainer.setBackgroundDrawable(bitmap);
				
			} else {
				
				// A type with no background image falls through to the plain colour below, as if
				// no images existed.
				isNullBg = true;
			}
		}
		
		// fall back to the plain row color
		if (rowBgSize == 0 || isNullBg) {
			
			final ColorDrawable color = colorDrawables[type];
			// colorDrawables holds one drawable per type, shared by every row of that type, so the
			// alpha is applied to that shared instance each time.
			color.setAlpha(alpha);
			holder.rowContainer.setBackgroundDrawable(color);
		}
		
		// The data is bound only after the background is set, so both follow the same recycled
		// view.
		bindView(v, currentItem);
		
	}
	
	@Override
	protected View newView(ViewGroup parent) {
		
		final View v = mInflater.inflate(mRowLayout, parent, false);
		
		final ViewHolder holder = new ViewHolder();
		
		holder.smallpic = (CircularImageView) v.findViewById(R.id.user_image);
		holder.imageContainer = (RelativeLayout) v.findViewById(R.id.user_image_container);
		holder.fullname = (TextView) v.findViewById(R.id.user_full_name);
		holder.rowContainer = (RelativeLayout) v.findViewById(R.id.booked_users_layout);


		//fullname typeface
		if(IPConstants.app_settings.containsKey("app_std_booking_texts_font_bold")){
			
			// The bold font is looked up by the name stored in settings through the FontManager
			// instance for this context.
			final Typeface tvTitleTypeface = FontManager.getInstance( mContext ).getFont(IPConstants.app_settings.get("app_std_booking_texts_font_bold") );
			holder.fullname.setTypeface(tvTitleTypeface);
		}
		
		// fullname font size
		if(IPConstants.app_settings.containsKey("app_std_booked_user_fullname_text_size") &&  Utils.isNotEmpty(IPConstants.app_settings.get("app_std_booked_user_fullname_text_size"))){

			// TextView.setTextSize with a single float interprets the value in scaled pixels.
			holder.fullname.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_booked_user_fullname_text_size")));
		}
		// fullname text color
		if(IPConstants.app_settings.containsKey("app_std_booked_user_name_text_color") &&  Utils.isNotEmpty(IPConstants.app_settings.get("app_std_booked_user_name_text_color"))){

			final String color = IPConstants.app_settings.get("app_std_booked_user_name_text_color");

			holder.fullname.setTextColor(ColorParser.parseColor(color));
		}


		int left_margin = 0;    // handling margins not for text
		int right_margin = 0;

		if(IPConstants.app_settings.containsKey("app_std_table_full_width") && IPConstants.app_settings.get("app_std_table_full_width").equalsIgnoreCase("NO")) {

			// right case
			if(IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android")){
				right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_android")) +  20;
			}
			// left case
			if(IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android")){
				left_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_left_margin_android")) +  22;

			}

		} else { // full width case

			if(IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android")){
				right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_android")) +  5;
			}

			if(IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android")){
				left_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_left_margin_android")) +  5;
			}
		}

		// Defining what dimension the image has to be
		final int widthDp = Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width"));
		final int lheightDp =  Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height"));

		final RelativeLayout.LayoutParams  l = new RelativeLayout.LayoutParams(Math.round(widthDp*mDensity), Math.round(lheightDp*mDensity));
		// Set it as the margins of the LayoutParams

		// sinistra, alto, destra e basso
		l.setMargins(left_margin, 0, 5, 0);


		// The holder is attached as the tag so setCustomView and bindView can reach the child
		// views without repeated lookups.
		v.setTag(holder);
		
		return v;
		
	}
	
	@Override
	public Object resolveLayoutItems(Object holder, View view) {
		
		
		return null;
	}
	
	@Override
	protected void bindView(View view, Map<String,String> currentItem) {
		
		final ViewHolder holder = (ViewHolder) view.getTag();

		
		// Name and surname are joined with one space and then either fully upper-cased, when the
		// setting is "YES", or passed through Utils.capitalizeFirstLetters.
		final String userfullname = currentItem.get("name")  + " " + currentItem.get("surname");

		if(IPConstants.app_settings.containsKey("app_std_booked_user_name_uppercase") && IPConstants.app_settings.get("app_std_booked_user_name_uppercase").equalsIgnoreCase("YES")){

			holder.fullname.setText(userfullname.toUpperCase());
		} else {

			holder.fullname.setText(Utils.capitalizeFirstLetters(userfullname));
		}

		
		String sex = currentItem.get("sex");

		// The "sex" field must be present, because it is normalised with toLowerCase and trim
		// before being handed to the image loader.
		sex = sex.toLowerCase().trim();

		
		final String imageUrl = currentItem.get("image");
		final String fb_user_id = currentItem.get("fb_user_id");

		
		if(Utils.isNotEmpty(imageUrl)) {
			
			// The border width defaults to 5, is replaced by the setting when present, and a
			// non-numeric setting is only logged while the default is kept.
			int boarder = 5;
			
			if(IPConstants.app_settings.containsKey("app_std_circular_image_border") && IPConstants.app_settings.get("app_std_circular_image_border") != null) {
				
				try {
					
					boarder = Integer.valueOf(IPConstants.app_settings.get("app_std_circular_image_border"));
					

					
				} catch (NumberFormatException e) {
					
					e.printStackTrace();
				}
				
			}
			
			
			// The constructors below do not receive the URL; it is stored as the view's tag before
			// the view is passed to execute.
			holder.smallpic.setTag(imageUrl);
			// An empty fb_user_id selects the four-argument constructor, and otherwise the
			// five-argument one is used with true as its extra argument.
			if (Utils.isEmpty(fb_user_id)) {
				new LoadImageForBookedUser(mContext, boarder, sex, false).execute(holder.smallpic);

			} else {
				new LoadImageForBookedUser(mContext, boarder, sex, false, true).execute(holder.smallpic);

			}
			
			
		} else {
			

			// Rows without an image URL start no load and only get a transparent background on the
			// picture view.
			holder.smallpic.setBackgroundColor(Color.TRANSPARENT);

		}  

		
		
	}
	
	/**
	 * Holds the child views found once in newView, so binding a recycled row needs no findViewById
	 * calls.
	 */
	private static class ViewHolder {
		
		CircularImageView smallpic;
		RelativeLayout imageContainer;
		TextView fullname;
		RelativeLayout rowContainer;
		
	}
	
	@Override
	public void init() {
	}
}
