/*
 * Binds booking rows for an Android list. getView reuses or inflates a row, hides it, and passes
 * the row's string map through setCustomView into bindView, which shows the row again once binding
 * finishes. newView inflates the row and caches its child views in a BookingViewHolder stored as
 * the view tag. It also applies fonts, sizes, colors and margins from IPConstants.app_settings,
 * once per inflated view. bindView fills the title, time range, area and picture, then uses the
 * map's flags and counts to pick one state helper: booked, enqueued, closed, not yet open,
 * available, queue or free. Most of these helpers record the chosen state in the shared
 * system_status field and restyle the status views on the right.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Rows come from the map list when favoritesSource is non-empty, and from the SectionListItem list otherwise.
 * The second constructor leaves favoritesSource empty, so it always uses SectionListItem.
 */
public final class BookingArrayAdapter extends CustomArrayAdapter implements IV2JSONKeys {

	/**
	 * Fixed at construction. In itemVisibility it decides whether an active booking shows its
	 * status block or the disclosure icon.
	 */
	private boolean haveNet;
	/**
	 * Set only by the SectionListItem constructor; the map-list constructor leaves it false. When
	 * true, the available and queue states draw in the paused color.
	 */
	private boolean isSystemLocked;
	/**
	 * Holds the state of the most recently bound row that set it. Booked and enqueued rows leave
	 * it unchanged, and inactive or unbookable-by-count rows never touch it.
	 */
	protected String system_status;
	/**
	 * Only the last started image task is kept; each bound row with an image replaces it.
	 */
	private LoadImageForBooking loadImageTask;
	private String favoritesSource = "";

	public BookingArrayAdapter(Context context, int layoutId, CopyOnWriteArrayList<ConcurrentHashMap<String, String>> objDataSet, boolean haveInternet,
			String favoritesSource) {
		super(context, layoutId, objDataSet, "");
		this.favoritesSource=favoritesSource;
		this.haveNet = haveInternet;
	}

	public BookingArrayAdapter(Context context, int layoutId, CopyOnWriteArrayList<SectionListItem> objDataSet, boolean haveInternet,
			boolean isSystemLocked) {
		super(context, layoutId, objDataSet);
		this.haveNet = haveInternet;		
		this.isSystemLocked = isSystemLocked;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		try {
			if (v == null) {
				v = newView(parent);
			}
			// Hidden first so a recycled row never shows stale content. bindView makes it visible
			// only when it completes, so a null map or a failed bind leaves the row hidden.
			v.setVisibility(View.GONE);

			if(Utils.isEmpty(favoritesSource)){
				SectionListItem sectItem = mObjDataSet.get(position);
				Map<String, String> currentItem = sectItem.map;
				if (currentItem != null) {
					// The view type is also the index into the row color and disclosure icon
					// tables in setCustomView.
					int viewType = getItemViewType(position);
					setCustomView(v, viewType, currentItem);
				}
			} else {
				ConcurrentHashMap<String, String> currentItem =  mDataSet.get(position);
				if (currentItem != null) {
					int viewType = getItemViewType(position);
					setCustomView(v, viewType, currentItem);
				}
			}
			// Records the last position handed out, in the superclass field.
			this.position = position;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}

	@Override
	protected void setCustomView(View v, int index, Map<String, String> currentItem) {
		try {
			// Relies on the holder that newView stored as the tag. Any exception here or in
			// bindView is caught below, and the row then stays hidden.
			BookingViewHolder holder = (BookingViewHolder) v.getTag();
			holder.title.setTextColor(booking_title_color);
			holder.subtitle.setTextColor(booking_subtitle_color);
			holder.areaTextView.setTextColor(booking_label_color);			
			// A background is picked by view type only when row colors are configured, and alpha
			// is applied to that drawable before it is set.
			if (bookingRowColors.length > 0) {
				ColorDrawable color = bookingColorDrawables[index];
				color.setAlpha(alpha);
				holder.rowContainer.setBackgroundDrawable(color);
			}
			// The icon is set but kept hidden here; itemVisibility decides in bindView whether it
			// shows.
			if (disclosureIcons.size() > 0) {
				holder.disclosureIcon.setVisibility(View.GONE);
				holder.disclosureIcon.setImageDrawable(disclosureIcons.get(index));
			}
			bindView(v, currentItem);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected View newView(ViewGroup parent) {
		View v = mInflater.inflate(R.layout.booking_list_row, parent, false);
		try {
			BookingViewHolder holder = new BookingViewHolder();
			resolveLayoutItems(holder, v);
			BookingViewHolder bookingHolder = (BookingViewHolder) resolveLayoutItems(holder, v);
			// Set before any setting is parsed, so a malformed numeric setting still leaves the view its holder.
			v.setTag(bookingHolder);
			// Each setting applies only when its key is present. A size or margin that is not a
			// number throws NumberFormatException, which skips all later styling for this view;
			// the view is still returned with its tag.
			if (IPConstants.app_settings.containsKey("app_std_booking_title_table_size")) {
				bookingHolder.title.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_booking_title_table_size")));
			}
			if (IPConstants.app_settings.containsKey("app_std_booking_title_table_color")) {
				bookingHolder.title.setTextColor(ColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_title_table_color")));
			}
			if (IPConstants.app_settings.containsKey("app_std_booking_title_table_font_android")) {
				Typeface tvTitleTypeface = FontManager.getInstance(mContext).getFont(IPConstants.app_settings.get("app_std_booking_title_table_font_android"));
				bookingHolder.title.setTypeface(tvTitleTypeface);
			}			
			// The subtitle font and size are also applied to the area text.
			if (IPConstants.app_settings.containsKey("app_std_booking_subtitle_table_font_android")) {
				Typeface tvSubtitleTypeface = FontManager.getInstance(mContext).getFont(IPConstants.app_settings.get("app_std_booking_subtitle_table_font_android"));
				bookingHolder.subtitle.setTypeface(tvSubtitleTypeface);
				bookingHolder.areaTextView.setTypeface(tvSubtitleTypeface);
			}
			if (IPConstants.app_settings.containsKey("app_std_booking_subtitle_table_size")) {
				bookingHolder.subtitle.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_booking_subtitle_table_size")));
				bookingHolder.areaTextView.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_booking_subtitle_table_size")));
			}
			if (IPConstants.app_settings.containsKey("app_std_booking_subtitle_table_color")) {
				bookingHolder.subtitle.setTextColor(ColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_subtitle_table_color")));
				bookingHolder.areaTextView.setTextColor(ColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_subtitle_table_color")));
			}

			// Margins add a padding to the configured value: 22 left and 20 right when
			// app_std_table_full_width is NO, otherwise 5 on each side. For example, a setting of
			// 10 gives 32 and 30 in the first case and 15 and 15 in the second.
			int left_margin = 0,right_margin = 0;
			if(IPConstants.app_settings.containsKey("app_std_table_full_width") && 
					IPConstants.app_settings.get("app_std_table_full_width").equalsIgnoreCase("NO")){
				if (IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android")) {
					right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_android"))+20;
				}
				if (IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android")) {
					left_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_left_margin_android"))+22;
				}
			}else{
				if (IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android")) {
					right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_android"))+5;
				}
				if (IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android")) {
					left_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_left_margin_android"))+5;
				}
			}

			// Image width and height settings are multiplied by screen density and rounded; for
			// example, 40 at density 1.5 gives 60 pixels.
			RelativeLayout.LayoutParams pictureParams = new RelativeLayout.LayoutParams(
					Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width")) * mDensity),
					Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height")) * mDensity));
			// The picture sits 2 pixels inside the left margin computed above, with a fixed 5 on
			// its right.
			pictureParams.setMargins(left_margin-2, 0, 5, 0);
			bookingHolder.imageContainer.setLayoutParams(pictureParams);

			RelativeLayout.LayoutParams disclosureParams = (RelativeLayout.LayoutParams) bookingHolder.disclosureIcon.getLayoutParams();
			// right_margin is applied to the right edge of the disclosure icon, with a fixed 10 on
			// its left.
			disclosureParams.setMargins(10, 0, right_margin, 0);
			bookingHolder.disclosureIcon.setLayoutParams(disclosureParams);

			if (IPConstants.app_settings.containsKey("app_std_booking_texts_font_normal")) {
				Typeface font = FontManager.getInstance(mContext).getFont(IPConstants.app_settings.get("app_std_booking_texts_font_normal"));
				bookingHolder.tvText.setTypeface(font);
				bookingHolder.tvNumber.setTypeface(font); 
				bookingHolder.tvStatus.setTypeface(font);
			}
			if (IPConstants.app_settings.containsKey("app_std_booking_texts_font_bold")) {
				Typeface font = FontManager.getInstance(mContext).getFont(IPConstants.app_settings.get("app_std_booking_texts_font_bold"));
				bookingHolder.tvOtherText.setTypeface(font);
			}			
			// When present, this color replaces the title color set from
			// app_std_booking_title_table_color above.
			if (IPConstants.app_settings.containsKey("app_std_booking_other_text_color")) {
				int otherTextColor = ColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_other_text_color"));
				bookingHolder.title.setTextColor(otherTextColor);
			}

			// These are defaults set at inflation; itemVisibility resets the visibility and the
			// title anchors for each bound row.
			bookingHolder.booking_option.setVisibility(View.VISIBLE);
			// Each title keeps its own params; itemVisibility edits those of the row being bound.
			RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) bookingHolder.title.getLayoutParams();
			titleParams.addRule(RelativeLayout.LEFT_OF, R.id.disclosure_icon);
			titleParams.addRule(RelativeLayout.RIGHT_OF, R.id.image_container);


		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return v;
	}

	@Override
	protected void bindView(View view, Map<String, String> currentItem) {			
		try {
			BookingViewHolder holder = (BookingViewHolder) view.getTag();
			/* -------------------- SET COLOR BAR-------------------- */
			try {
				// A missing or unparseable color falls back to a white bar. The inner catch keeps
				// that failure from stopping the rest of the bind.
				holder.colorBar.setVisibility(View.VISIBLE);
				holder.colorBar.setBackgroundColor(ColorParser.parseColor(currentItem.get("color")));
			} catch (Exception e) {
				e.printStackTrace();
				holder.colorBar.setBackgroundColor(Color.WHITE);
			}
			/* -------------------- SET COLOR BAR-------------------- */
			/* -------- SET THE LINE BETWEEN TEXT VIEWS ----------------*/
			if(IPConstants.app_settings.containsKey("app_std_booking_layout_line_color") &&
					IPConstants.app_settings.get("app_std_booking_layout_line_color") != null){
				// Applied to every row. For active bookable rows it is overwritten below by the
				// separator color.
				int bar_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_layout_line_color"));
				holder.bar.setBackgroundColor(bar_color);
			}
			/* -------- SET THE LINE BETWEEN TEXT VIEWS ----------------*/
			/* ------ TITLE ------ */
			String name = currentItem.get("name");
			// If app_std_title_table_uppercase equals yes in any case, the name is upper-cased
			// with the default locale; otherwise the first letters are capitalized. An empty name
			// leaves the text the recycled view already held.
			if (Utils.isNotEmpty(name)) {
				if (IPConstants.app_settings.containsKey("app_std_title_table_uppercase") && IPConstants.app_settings.get("app_std_title_table_uppercase").equalsIgnoreCase("yes")) {
					name = name.toUpperCase(Locale.getDefault());
					holder.title.setText(name);
				} else {
					name = Utils.capitalizeFirstLetters(name);
					holder.title.setText(name);
				}
			}
			/* ------ SUBTITLE ------ */
			String timeRange = currentItem.get("hour").concat("  -  ").concat(currentItem.get("hour_stop"));
			holder.subtitle.setText(timeRange);
			/* ---- -- AREA ---- */
			String area = currentItem.get("area");
			// A non-empty area shows its row with trimmed, capitalized text and the area icon
			// hidden; an empty area hides the whole row.
			if (Utils.isNotEmpty(area)) {
				holder.tablerow.setVisibility(View.VISIBLE);
				holder.areaTextView.setText(Utils.capitalizeFirstLetters(area.trim()));
				holder.areaIcon.setVisibility(View.GONE);
			} else {
				holder.tablerow.setVisibility(View.GONE);	
			}					
			String image = currentItem.get("image");
			if (image.length() > 0) {
				// For width 40, height 30 and density 2, imageSize is "80x60c", and the URL is
				// base_cdn + user id + "/80x60c/" + image.
				String imageSize=String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width")) * mDensity))+"x"+String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height")) * mDensity))+"c";
				String imageUrl = IPConstants.app_settings.get("base_cdn")+ MainApplication.getResourceDescriptor().getUser_id()+"/"+imageSize+"/"+image;

				// Border defaults to 5 and keeps that value when the setting is missing or not a
				// number.
				int boarder = 5; 
				if(IPConstants.app_settings.containsKey("app_std_circular_image_border") && 
						IPConstants.app_settings.get("app_std_circular_image_border") != null){
					try{
						boarder = Integer.valueOf(IPConstants.app_settings.get("app_std_circular_image_border"));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				} 

				// The URL is put on the view's tag, and the view itself is passed to the task,
				// which gets no URL argument.
				holder.smallCircularPic.setTag(imageUrl);
				loadImageTask = new LoadImageForBooking(mContext, boarder, currentItem.get("user_status"), true);
				loadImageTask.execute(holder.smallCircularPic);

			} else {
				// Without an image, the app icon becomes the picture's background.
				holder.smallCircularPic.setBackgroundColor(Color.TRANSPARENT);
				BitmapDrawable appIcon = ImageUtils.getAppIcon(mContext);
				holder.smallCircularPic.setBackgroundDrawable(appIcon);
			}

			/* ----SYSTEM STATUS ---- */
			
			boolean isActiveBooking = false;
			// A row is active only when booking_active equals yes, ignoring case. An inactive row
			// gets only the layout from itemVisibility and no status texts.
			if(currentItem.containsKey("booking_active") && 
					currentItem.get("booking_active").equalsIgnoreCase("yes")){
				isActiveBooking = true;
			} 
			// genera il disegno del layout di sinistra 
			holder = itemVisibility(holder, isActiveBooking);
			
			if(isActiveBooking){
				
				String available_number = currentItem.get("available");
				String queue_number = currentItem.get("queue");
				String isClosed = currentItem.get("closed");
				String isBookAble = currentItem.get("is_bookable");		
				String status = currentItem.get("status");
				String status_value = currentItem.get("status_value");
				
				if(Utils.isNotEmpty(isBookAble) && isBookAble.equalsIgnoreCase("yes")) {
					
						// -1 marks a missing count. Both parses share one try, so an unparseable
						// available value also leaves queue at -1.
						int available = -1;
						int queue = -1;
						try {
							if (Utils.isNotEmpty(available_number))
								available = Integer.parseInt(available_number);
							if (Utils.isNotEmpty(queue_number))
								queue = Integer.parseInt(queue_number);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						int sep_color = Color.LTGRAY;
						if(IPConstants.app_settings.containsKey("app_std_booking_separator_item_color") &&
								IPConstants.app_settings.get("app_std_booking_separator_item_color") != null){
							sep_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_separator_item_color"));
						}
						// The separator color, light gray by default, replaces the line color set
						// earlier for this row.
						holder.bar.setBackgroundColor(sep_color);
						String user_status = currentItem.get("user_status");
						if(Utils.isEmpty(user_status)){
							user_status = "";
						}
						// The user's own booked or enqueued status takes precedence over the
						// closed, open and count checks.
						if (user_status.equalsIgnoreCase("booked")) {
							holder = bookedUserOnSystem(holder, available);
						} else if (user_status.equalsIgnoreCase("enqueued")) {
							holder = enquedUserOnSystem(holder, queue);
						} else {
							int top_text_color = Color.BLACK;
							if(IPConstants.app_settings.containsKey("app_std_booking_text_item_color") &&
									IPConstants.app_settings.get("app_std_booking_text_item_color") != null){
								top_text_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_text_item_color"));
							}
							holder.tvText.setTextColor(top_text_color);
							// An empty closed value becomes "0", so the check that follows always
							// passes and such a row is never treated as closed.
							if(TextUtils.isEmpty(isClosed)){ isClosed = "0"; }
							if (Utils.isNotEmpty(isClosed)) {
								if (isClosed.equals("1")) {
									holder = closedSystemNew(holder);
								} else if(Utils.isNotEmpty(status) && Utils.isNotEmpty(status_value) && status.equalsIgnoreCase("NOT_ALREADY_OPEN")) {
									holder = notYetOpenSystem(holder, status_value);
								} else if (available > 0) {
									holder = availableSystem(holder, available);
								} else if (available == 0 && queue >= 0) {
									holder = overflowSystem(holder, queue);
								}
							}
						}			
				} else {
					// An active booking that is not bookable shows the free state.
					holder = freeSystem(holder);
				}
			}
			view.setVisibility(View.VISIBLE);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	private BookingViewHolder notYetOpenSystem(BookingViewHolder holder, String status_value) {
		try {
			system_status = "other_system";
			holder = handleVisibility(holder, "out");
			// Shows the active-from text, then the day of month and upper-cased month as the
			// number, and the time as the status; setLayoutSettings then restyles them.
			holder.tvText.setText(mContext.getString(R.string.active_from));
			HashMap<String, String> map = TimeDateUtils.splitDateTime(mContext,status_value);
			holder.tvNumber.setText(new StringBuilder(String.valueOf(map.get("dayOfMonth"))).append(" ")
					.append(map.get("month").toUpperCase()).toString());
			holder.tvStatus.setText(map.get("time"));
			setLayoutSettings(holder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return holder;
	}

	private BookingViewHolder bookedUserOnSystem(BookingViewHolder holder, int available){
		try {
			// Only the status pill shows, with the booked text in white on the available color,
			// green by default.
			holder = handleVisibility(holder, "in");
			holder.tvStatus.setGravity(Gravity.CENTER);
			holder.tvStatus.setText(mContext.getString(R.string.you_are_booked));
			int avilable_color = Color.GREEN;
			if(IPConstants.app_settings.containsKey("app_std_booking_available_item_color") &&
					IPConstants.app_settings.get("app_std_booking_available_item_color") != null){
				avilable_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_available_item_color"));	
			}
			holder.tvStatus.setTextColor(Color.WHITE);
			Utils.drawRoundedView(holder.tvStatus, 12, avilable_color, avilable_color, 2);			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return holder;
	}
	private BookingViewHolder enquedUserOnSystem(BookingViewHolder holder, int queue){
		try {
			// Like the booked state, but with the enqueued text and the queue color, magenta by
			// default.
			holder = handleVisibility(holder, "in");
			holder.tvStatus.setGravity(Gravity.CENTER);
			holder.tvStatus.setText(mContext.getString(R.string.you_are_enqueued));
			int queue_color = Color.MAGENTA;
			if(IPConstants.app_settings.containsKey("app_std_booking_queue_item_color") &&
					IPConstants.app_settings.get("app_std_booking_queue_item_color") != null){
				queue_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_queue_item_color"));	
			}
			holder.tvNumber.setTextColor(queue_color);
			holder.tvStatus.setTextColor(Color.WHITE);
			Utils.drawRoundedView(holder.tvStatus, 12, queue_color, queue_color, 2);			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return holder;
	}

	private BookingViewHolder availableSystem(BookingViewHolder holder, int available) {
		try {
			system_status = "available_system";
			holder = handleVisibility(holder, "out");
			// The count is shown as the number, with the active and available texts.
			holder.tvNumber.setText(new String(String.valueOf(available)));
			holder.tvText.setText(mContext.getString(R.string.booking_active));
			holder.tvStatus.setText(mContext.getString(R.string.booking_status_available));
			// bindView calls this only with available > 0, so in practice the singular Italian
			// texts apply when available is 1.
			if ((available > -1  && available < 2) && 
					((Utils.getLocale(mContext).equals(Locale.ITALY)) ||
							(Utils.getLocale(mContext).equals(Locale.ITALIAN)))) {
				holder.tvText.setText(mContext.getString(R.string.booking_active_singular));
				holder.tvStatus.setText(mContext.getString(R.string.booking_status_available_singular));
			}
			// A locked system draws all three texts and the pill outline in the paused color, gray
			// by default, instead of the available color.
			if (isSystemLocked) {
				int avilable_onpaused_color = Color.GRAY;
				if(IPConstants.app_settings.containsKey("app_std_booking_available_onpaused_item_color") &&
						IPConstants.app_settings.get("app_std_booking_available_onpaused_item_color") != null){
					avilable_onpaused_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_available_onpaused_item_color"));	
				}
				holder.tvText.setTextColor(avilable_onpaused_color);
				holder.tvNumber.setTextColor(avilable_onpaused_color);
				holder.tvStatus.setTextColor(avilable_onpaused_color);
				Utils.drawRoundedView(holder.tvStatus, 12, 0, avilable_onpaused_color, 2);
			}
			else {			
				int avilable_color = Color.GREEN;
				if(IPConstants.app_settings.containsKey("app_std_booking_available_item_color") &&
						IPConstants.app_settings.get("app_std_booking_available_item_color") != null){
					avilable_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_available_item_color"));	
				}
				holder.tvNumber.setTextColor(avilable_color);
				holder.tvStatus.setTextColor(avilable_color);
				Utils.drawRoundedView(holder.tvStatus, 12, 0, avilable_color, 2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return holder;
	}

	private BookingViewHolder overflowSystem(BookingViewHolder holder, int queue) {		
		try {
			system_status = "queued_system";
			holder = handleVisibility(holder, "out");
			// Shows the queue length as the number with the full and queue texts. Here the default
			// queue color is black, while the enqueued state defaults to magenta.
			holder.tvNumber.setText(new String(String.valueOf(queue)));
			holder.tvText.setText(mContext.getString(R.string.booking_full));
			holder.tvStatus.setText(mContext.getString(R.string.booking_status_queue));
			if (isSystemLocked) {
				int avilable_onpaused_color = Color.GRAY;
				if(IPConstants.app_settings.containsKey("app_std_booking_available_onpaused_item_color") &&
						IPConstants.app_settings.get("app_std_booking_available_onpaused_item_color") != null){
					avilable_onpaused_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_available_onpaused_item_color"));	
				}			
				holder.tvText.setTextColor(avilable_onpaused_color);
				holder.tvNumber.setTextColor(avilable_onpaused_color);
				holder.tvStatus.setTextColor(avilable_onpaused_color);	
				Utils.drawRoundedView(holder.tvStatus, 12, 0, avilable_onpaused_color, 2);
			}
			else {			
				int queue_color = Color.BLACK;
				if(IPConstants.app_settings.containsKey("app_std_booking_queue_item_color") &&
						IPConstants.app_settings.get("app_std_booking_queue_item_color") != null){
					queue_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_queue_item_color"));	
				}		
				holder.tvNumber.setTextColor(queue_color);
				holder.tvStatus.setTextColor(queue_color);
				Utils.drawRoundedView(holder.tvStatus, 12, 0, queue_color, 2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return holder;
	}

	private BookingViewHolder itemVisibility(BookingViewHolder holder, boolean isBookingEnable) {
		RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
		// The status block shows only for an active booking while the network is available. In
		// every other case the disclosure icon takes its place and the title is anchored to it.
		// addRule on the same verb replaces the earlier anchor, so recycled rows switch correctly.
		if ((isBookingEnable) && (haveNet)) {
			holder.disclosureIcon.setVisibility(View.GONE);
			holder.booking_option.setVisibility(View.VISIBLE);
			holder.smallCircularPic.setVisibility(View.VISIBLE);
			titleParams.addRule(RelativeLayout.RIGHT_OF, R.id.image_container);
			titleParams.addRule(RelativeLayout.LEFT_OF, R.id.bookingOption);
		} else if ((isBookingEnable) && (!haveNet)) {
			holder.booking_option.setVisibility(View.GONE);
			holder.smallCircularPic.setVisibility(View.VISIBLE);
			holder.disclosureIcon.setVisibility(View.VISIBLE);
			titleParams.addRule(RelativeLayout.RIGHT_OF, R.id.image_container);
			titleParams.addRule(RelativeLayout.LEFT_OF, R.id.disclosure_icon);
		} else {
			holder.booking_option.setVisibility(View.GONE);
			holder.smallCircularPic.setVisibility(View.VISIBLE);
			holder.disclosureIcon.setVisibility(View.VISIBLE);
			titleParams.addRule(RelativeLayout.RIGHT_OF, R.id.image_container);
			titleParams.addRule(RelativeLayout.LEFT_OF, R.id.disclosure_icon);
		}
		holder.title.setLayoutParams(titleParams);
		return holder;
	}

	private BookingViewHolder freeSystem(BookingViewHolder holder) {
		try {
			system_status = "other_system";
			// Only the status pill shows, with the free short text in the free color, blue by
			// default.
			holder = handleVisibility(holder, "in");
			holder.tvStatus.setGravity(Gravity.CENTER);
			int free_color = Color.BLUE;
			if(IPConstants.app_settings.containsKey("app_std_booking_free_item_color") &&
					IPConstants.app_settings.get("app_std_booking_free_item_color") != null){
				free_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_free_item_color"));	
			}
			holder.tvOtherText.setTextColor(free_color);
			holder.tvStatus.setText(mContext.getString(R.string.booking_status_free_short_text));
			holder.tvStatus.setTextColor(free_color);
			Utils.drawRoundedView(holder.tvStatus, 12, 0, free_color, 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return holder;
	}

	private BookingViewHolder closedSystemNew(BookingViewHolder holder) {
		try {
			system_status = "closed_system";
			// Sets visibility directly instead of through handleVisibility, so the viewsHolder top
			// margin stays as the recycled view had it.
			holder.tvOtherText.setVisibility(View.GONE);
			holder.tvText.setVisibility(View.GONE);
			holder.tvNumber.setVisibility(View.GONE);
			holder.tvStatus.setVisibility(View.VISIBLE);
			holder.tvStatus.setGravity(Gravity.CENTER);
			int closed_color = Color.RED;
			if(IPConstants.app_settings.containsKey("app_std_booking_closed_item_color") &&
					IPConstants.app_settings.get("app_std_booking_closed_item_color") != null){
				closed_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_closed_item_color"));	
			}
			holder.tvOtherText.setTextColor(closed_color);
			holder.tvStatus.setText(mContext.getString(R.string.booking_status_closed_short_text));
			holder.tvStatus.setTextColor(closed_color);
			Utils.drawRoundedView(holder.tvStatus, 12, 0, closed_color, 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return holder;
	}

	@Override
	public Object resolveLayoutItems(Object ob, View v) {
		BookingViewHolder holder = (BookingViewHolder) ob;
		try {
			// Looks up every child once per inflated view. A failed cast leaves the remaining
			// fields null, and the holder is returned either way.
			holder.rowContainer = (LinearLayout) v.findViewById(R.id.row_layout);
			holder.smallCircularPic = (CircularImageView) v.findViewById(R.id.smallpic);
			holder.imageContainer = (RelativeLayout) v.findViewById(R.id.image_container);
			holder.title = (TextView) v.findViewById(R.id.name);
			holder.subtitle = (TextView) v.findViewById(R.id.subtitle);
			holder.areaIcon = (ImageView) v.findViewById(R.id.row_icon_area);
			holder.areaTextView = (TextView) v.findViewById(R.id.area);
			holder.disclosureIcon = (ImageView) v.findViewById(R.id.disclosure_icon);

			holder.booking_option = (LinearLayout) v.findViewById(R.id.bookingOption);
			holder.tablerow = (TableRow) v.findViewById(R.id.tableRowArea);
			holder.tvOtherText = (TextView) v.findViewById(R.id.othersText);
			holder.tvText = (TextView) v.findViewById(R.id.text);
			holder.tvNumber = (TextView) v.findViewById(R.id.number);
			holder.tvStatus = (TextView) v.findViewById(R.id.status);
			holder.bar = v.findViewById(R.id.vericalbar);
			holder.colorBar = (LinearLayout) v.findViewById(R.id.colorBar);
			holder.viewsHolder = (LinearLayout) v.findViewById(R.id.viewsHolder);
		} catch (ClassCastException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}

		return holder;
	}	
	private BookingViewHolder handleVisibility(BookingViewHolder holder, String flag){
		// out shows the text, number and status; in shows only the status and sets a 1-pixel top
		// margin on viewsHolder. Any other flag changes nothing. That margin stays on the recycled
		// view until setLayoutSettings resets it.
		if (flag.equalsIgnoreCase("out")) {
			holder.tvText.setVisibility(View.VISIBLE);
			holder.tvOtherText.setVisibility(View.GONE);
			holder.tvNumber.setVisibility(View.VISIBLE);
			holder.tvStatus.setVisibility(View.VISIBLE);
		}else if (flag.equalsIgnoreCase("in")) {
			holder.tvText.setVisibility(View.GONE);
			holder.tvOtherText.setVisibility(View.GONE);
			holder.tvNumber.setVisibility(View.GONE);
			holder.tvStatus.setVisibility(View.VISIBLE);		

			LinearLayout.LayoutParams viewHolderParams = (LinearLayout.LayoutParams) holder.viewsHolder.getLayoutParams();
			viewHolderParams.setMargins(0, 1, 0, 0);
			holder.viewsHolder.setLayoutParams(viewHolderParams);				
		}		
		return holder;
	}
	private void setLayoutSettings(BookingViewHolder holder){
		try {
			// Used only by the not-yet-open state. A -3 bottom margin pulls the number toward the
			// status, the viewsHolder margin is reset to 0, and both texts are set to 15 sp.
			LinearLayout.LayoutParams newParams = (LinearLayout.LayoutParams) holder.tvNumber.getLayoutParams();
			newParams.setMargins(0, 0, 0, -3);
			holder.tvNumber.setLayoutParams(newParams);

			LinearLayout.LayoutParams viewHolderParams = (LinearLayout.LayoutParams) holder.viewsHolder.getLayoutParams();
			viewHolderParams.setMargins(0, 0, 0, 0);
			holder.viewsHolder.setLayoutParams(viewHolderParams);

			holder.tvNumber.setTextSize(15);	 
			holder.tvStatus.setTextSize(15);
			holder.tvStatus.setBackgroundColor(Color.TRANSPARENT);

			if (IPConstants.app_settings.containsKey("app_std_booking_texts_font_bold")) {
				Typeface font = FontManager.getInstance(mContext).getFont(IPConstants.app_settings.get("app_std_booking_texts_font_bold"));
				holder.tvStatus.setTypeface(font);
			}	
			// The paused color is reused here for the text and the number.
			if(IPConstants.app_settings.containsKey("app_std_booking_available_onpaused_item_color") &&
					IPConstants.app_settings.get("app_std_booking_available_onpaused_item_color") != null){
				int color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_available_onpaused_item_color"));
				holder.tvText.setTextColor(color);
				holder.tvNumber.setTextColor(color);
			}
			if(IPConstants.app_settings.containsKey("app_std_booking_system_is_not_already_open_color") &&
					IPConstants.app_settings.get("app_std_booking_system_is_not_already_open_color") != null){
				int color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_system_is_not_already_open_color"));
				holder.tvStatus.setTextColor(color);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	public void init() {
	}

	/**
	 * Caches a row's child views so binding avoids repeated lookups; resolveLayoutItems fills it
	 * and newView stores it as the row's tag.
	 */
	private static class BookingViewHolder {
		LinearLayout rowContainer;
		LinearLayout colorBar;
		CircularImageView smallCircularPic;
		TextView title;
		TextView subtitle;
		ImageView areaIcon;
		TextView areaTextView;
		ImageView disclosureIcon;
		LinearLayout booking_option;
		LinearLayout viewsHolder;
		TextView tvText, tvOtherText ;
		TextView tvNumber;
		TextView tvStatus;
		TableRow tablerow;
		View bar;
		RelativeLayout imageContainer;		
	}

}
