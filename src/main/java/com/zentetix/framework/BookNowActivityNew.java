/*
 * Shows one scheduled course's date, room and seat counts, and lets the user book it or join its
 * queue. onCreate reads the course, location and day from the launching intent and starts
 * CourseDetailLoadTask. That task fetches the planner entry over the network, or reads the local
 * activities-planning table when offline, into bookingMap, then renders it through
 * onCreateContentView on the UI thread. Pressing the action button runs ConfirmBookingTask, whose
 * parsed reply lands in responseMap; onRefreshContentView then reloads bookingMap from the
 * database and renders again, now taking counts and status from responseMap. Once a booking or
 * enqueue is done, backIntent is prepared so that Back reopens BookingDetailActivity for the same
 * course and day.
 */
package com.zentetix.framework;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.mkh.customdialogs.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public final class BookNowActivityNew extends ZenteTixActivity {

	/**
	 * Built only when a booking or enqueue is done, or for a booked user who just logged in.
	 * onBackPressed starts it only while isBookingDone is true, so Back reopens the detail screen
	 * with the same course, day, location and token.
	 */
	private Intent backIntent;
	protected String week_day = "";
	private CourseDetailLoadTask mBookDetailTask;
	private ConfirmBookingTask mConfirmBookingTask;
	/**
	 * Trainer and schedule rows filled by parseDetailJSON from the "trainers" and "activities"
	 * arrays; mTrainers is also replaced with an empty list whenever course data is reloaded from
	 * the database.
	 */
	private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mTrainers;
	private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mSchedules;
	private View bookNowView;
	private LinearLayout confirmBookingLayout;
	private LinearLayout bookingLayout;
	private RelativeLayout courseImageContainer;
	private CircularImageView course_image;
	private TextView tvCourseName, tvUserAction, tvLocationHeld, tvRoomHeld,
			tvDayOfMonth, tvMonth, tvHourRange, tvHeaderAvailability, tv_available_number,
			tv_booked_number, tv_queue_number, tv_booked_status, tv_queue_status, tv_available_status;
	private View bar1, bar2, bar3, bar4, bar5, bar6, bar7, bar8;
	private CustomButton actionButton;
	/**
	 * Flat map of the current course's fields (name, hour, hour_stop, area, image, date, counts,
	 * status) that onCreateContentView renders. Before each render it is replaced from the network
	 * reply or the local database row.
	 */
	private ConcurrentHashMap<String, String> bookingMap;
	private String selectedDay = "", location_id = "", course_uniqueId = "";
	private LoadImageForBooking mLoadImageTask;
	/**
	 * Starts empty, so the first render takes counts from bookingMap; after ConfirmBookingTask it
	 * holds the first parsed reply map, and from then on renders take counts and status from it
	 * instead.
	 */
	private ConcurrentHashMap<String, String> responseMap = new ConcurrentHashMap<String, String>();
	/**
	 * Guards the action button against a second request while one is running: set in
	 * positiveListener and cleared at the end of ConfirmBookingTask.doInBackground, whether or not
	 * the request succeeded.
	 */
	private boolean isButtonClicked = false;
	/**
	 * True once a booking or enqueue is known to be done; onBackPressed launches backIntent only
	 * while it is set, and a render from bookingMap resets it to false.
	 */
	private boolean isBookingDone = false;
	private int dayPosition;
	/**
	 * Session token sent with requests when there is no in4u login; taken from the intent when
	 * present and non-empty, otherwise from the stored session.
	 */
	private String tokenId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This superclass overload inflates the layout into body_container and returns the view,
		// which resolveLayoutElements later searches for widgets.
		bookNowView = setContentView(R.layout.booking_confirmation_layout, R.id.body_container);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

		// Without a "uniqueid" extra nothing is loaded and the layout stays unfilled.
		if (in != null && in.hasExtra("uniqueid")) {

			course_uniqueId = in.getStringExtra("uniqueid");
			location_id = in.getStringExtra("defaultLocation");
			selectedDay = in.getStringExtra("selectedDay");
			// dayPosition is only passed on in backIntent; selectedDay is sent as week_day in the
			// planner URL and also indexes the weekday names, so it must be a numeric string.
			dayPosition = in.getIntExtra("dayPosition", 0);
			week_day = in.getStringExtra("dayOfWeek");

			if (in.hasExtra(UserData.KEY_TOKEN) && Utils.isNotEmpty(in.getStringExtra(UserData.KEY_TOKEN))) {
				tokenId = in.getStringExtra(UserData.KEY_TOKEN);
			} else {
				// Fallback: the stored session map is used only when it holds more than one entry;
				// otherwise tokenId stays null.
				HashMap<String, String> loginMap = SessionProvider.sessionManager(this);
				if (loginMap.size() > 1) {
					tokenId = loginMap.get(UserData.KEY_TOKEN);
				}
			}

			if (Utils.isNotEmpty(course_uniqueId)) {
				// The progress bar shown here is dismissed at the end of onCreateContentView, so
				// it stays up until the course data has been rendered.
				showPBar();
				mBookDetailTask = new CourseDetailLoadTask(course_uniqueId, true);
				// run is given the planner URL from setupRequest, which the task reads back as
				// urls[0].
				mBookDetailTask.run(mBookDetailTask.setupRequest());
			}
		}
	}

	/**
	 * Returns the stored "auth_success" preference, which both tasks send as the in4u token when
	 * hasInForYouLogin is true.
	 */
	private String getIn4UToken() {
		return mAppPreference.getString("auth_success");
	}

	/**
	 * URL-encodes a query value as UTF-8, e.g. "a b&c" becomes "a+b%26c"; the fallback returns the
	 * raw value, though every Java platform supports UTF-8.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Posts the user's booking action for this course and, on a non-empty reply, stores it in
	 * responseMap and triggers a refresh. task is the button's tag, "bookitem" or "enqueueitem",
	 * as set by handleActionButton.
	 */
	private class ConfirmBookingTask extends AsyncTask {
		private String courseUniqueId = "";
		private String task;

		ConfirmBookingTask(String uniqueID, String task, boolean showDialog) {
			super(getActivity(), showDialog, R.string.data_sending_text);
			this.courseUniqueId = uniqueID;
			this.task = task;
		}

		@Override
		protected Void doInBackground(String... urls) {
			// The form always carries userid, task and booking_id, plus exactly one of in4u_token
			// or token depending on whether an in4u login is active.
			HashMap<String, String> dataMap = new HashMap<String, String>(4);
			dataMap.put("userid", MainApplication.getResourceDescriptor().getUser_id());
			dataMap.put("task", task);
			// booking_id is the activity's course_uniqueId; the task's own courseUniqueId holds
			// the same value, set from it in positiveListener, and is used only for the refresh.
			dataMap.put("booking_id", course_uniqueId);
			if (hasInForYouLogin()) {
				dataMap.put("in4u_token", getIn4UToken());
			} else {
				dataMap.put("token", tokenId);
			}
			if (haveNetConnection()) {

				// parseResponseJSON flattens the "error" and "data" objects into one map and, when
				// the reply also has a top-level code and message, shows that message in an alert
				// itself.
				final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataResponse = parseResponseJSON(queryRESTurlPost(
						getActivity(), urls[0], dataMap, offlineBody, pBarLayout));

				if (dataResponse != null && dataResponse.size() > 0) {
					// Written on the worker thread and read by onCreateContentView after
					// onRefreshContentView runs on the UI thread; an empty or unparsable reply
					// leaves the previous responseMap and skips the refresh.
					responseMap = dataResponse.get(0);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onRefreshContentView(courseUniqueId);
						}
					});
				}
			}
			// Called directly here so that isButtonClicked is cleared on every path, including no
			// network and a failed parse, letting the user press the button again.
			onPrePostExecute(null);
			return null;
		}

		@Override
		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> unusedresult) {
			isButtonClicked = false;
		}

		@Override
		public String setupRequest() {
			// The POST goes to bookingprovider.php; the form fields are built in doInBackground.
			return getBaseUrl("bookingprovider.php?");
		}
	}

	@Override
	public void onCreateContentView() {
		try {

			resolveLayoutElements(bookNowView);

		} catch (Exception e) {
			// the layout is resolved again below
		} finally {

			// This second call runs even if the first threw, so the widget fields are bound before
			// any text is set.
			bookNowView = resolveLayoutElements(bookNowView);

			String course_name = bookingMap.get("name");
			String hour_start = bookingMap.get("hour");
			String hour_stop = bookingMap.get("hour_stop");
			String room_held = bookingMap.get("area");
			String image = bookingMap.get("image");
			String dateString = bookingMap.get("date");

			// With these "" defaults, an error reply sets no counts, system_status stays empty and
			// the booking block is hidden below.
			String booked_ietm = "", enqueued_ietm = "", available_ietm = "", isBookAble = "", isClosed = "", user_status = "", system_status = "";
			tvUserAction.setText(getString(R.string.booking_user_action));
			tvHeaderAvailability.setText(getString(R.string.course_availability_text));

			try {
				// splitDate yields the day of month and month name of the "date" value; a
				// ParseException leaves those two fields as they were.
				HashMap<String, String> splitedDate = TimeDateUtils.splitDate(getActivity(), dateString);
				tvDayOfMonth.setText(Utils.pad(splitedDate.get("dayOfMonth")));
				tvMonth.setText(splitedDate.get("month").toUpperCase());
			} catch (ParseException e) {
				e.printStackTrace();
			}

			tvHourRange.setText(hour_start.concat(" - ").concat(hour_stop));
			tvRoomHeld.setText(Utils.capitalizeFirstLetters(room_held));

			// A confirmation reply takes priority: once responseMap has any entry, the counts on
			// screen come from the server's reply rather than from the reloaded course row.
			if (responseMap != null && responseMap.size() > 0) {

				// An error reply carries code and message. "110" and "100" each raise an alert
				// titled booking_success_title with the server's message, falling back to
				// text_message_for_error_110 or double_booking when it is empty, and copy that
				// message into the header text. Other codes set no counts, which hides the booking
				// block below.
				if (responseMap.containsKey("code") && responseMap.containsKey("message")) {

					if (responseMap.get("code") != null && responseMap.get("message") != null) {

						if (responseMap.get("code").equals("110")) {
							String displayMessage = responseMap.get("message");
							onBookingAlert(R.string.booking_success_title, R.string.text_message_for_error_110,
									displayMessage, "-ve");
							if (Utils.isNotEmpty(displayMessage)) {
								tvUserAction.setText(responseMap.get("message"));
							}

						} else if (responseMap.get("code").equals("100")) {
							String displayMessage = responseMap.get("message");
							onBookingAlert(R.string.booking_success_title, R.string.double_booking, displayMessage,
									"-ve");
							if (Utils.isNotEmpty(displayMessage)) {
								tvUserAction.setText(responseMap.get("message"));
							}
						}
					}
				} else {
					// A success reply supplies reservation_count, queue_count, available_units and
					// is_bookable; closed is forced to "0", so getSystemStatus never returns
					// "closed_system" on this path.
					booked_ietm = responseMap.get("reservation_count");
					enqueued_ietm = responseMap.get("queue_count");
					available_ietm = responseMap.get("available_units");
					isBookAble = responseMap.get("is_bookable");
					isClosed = "0";
					// The user status is inferred from the action that was sent: "enqueueitem"
					// gives "enqueued" and anything else gives "booked". Either way,
					// handleActionButton hides the button and shows the matching confirmation.
					user_status = "enqueueitem".equals(mConfirmBookingTask.task) ? "enqueued" : "booked";

					if (responseMap.get("published").equals("1")) {
					}

					if (user_status.equalsIgnoreCase("booked") || user_status.equalsIgnoreCase("enqueued")) {
						isBookingDone = true;
						if (isBookingDone) {
							// Any open detail screen is finished first, so Back does not leave an
							// older copy of it below the new one started from backIntent.
							if (BookingDetailActivity.getDetailActivity() != null) {
								BookingDetailActivity.getDetailActivity().finish();
							}
							// getWeekdays() has an empty entry at index 0 and Sunday to Saturday
							// at 1 to 7, so selectedDay "0" selects Sunday and "6" Saturday; a
							// non-numeric or out-of-range selectedDay throws here.
							DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
							String[] weekDays = dfs.getWeekdays();
							String weekDay = Utils.capitalizeFirstLetters(weekDays[Integer.valueOf(selectedDay) + 1]);
							backIntent = new Intent(getActivity(), BookingDetailActivity.class);
							backIntent.putExtra("uniqueid", course_uniqueId);
							backIntent.putExtra("full_detail", true);
							backIntent.putExtra("dayOfWeek", weekDay);
							backIntent.putExtra("selectedDay", selectedDay);
							backIntent.putExtra("dayPosition", dayPosition);
							backIntent.putExtra("defaultLocation", location_id);
							backIntent.putExtra(UserData.KEY_TOKEN, tokenId);
							backIntent.putExtra("actionDone", "yes");
						}
					}
				}
			} else {

				// Initial render: counts and statuses come straight from the course row. For data
				// from parseDetailJSON, is_bookable is "yes" when booking_options had keys and
				// "NO" when the planner marked the course not bookable.
				booked_ietm = bookingMap.get("booked");
				enqueued_ietm = bookingMap.get("queue");
				available_ietm = bookingMap.get("available");
				isBookAble = bookingMap.get("is_bookable");
				isClosed = bookingMap.get("closed");
				user_status = bookingMap.get("user_status");
				// Cleared so that Back after an initial render does not reopen the detail screen.
				isBookingDone = false;

			}

			try {

				// Both counts must be non-empty digit strings. StringUtils.isNumeric rejects "-1",
				// so negative counts never reach getSystemStatus, and values too large for int
				// throw NumberFormatException, which is caught below and leaves system_status
				// empty.
				if (Utils.isNotEmpty(enqueued_ietm) && Utils.isNotEmpty(available_ietm)
						&& StringUtils.isNumeric(enqueued_ietm) && StringUtils.isNumeric(available_ietm)) {
					int queued_number = Integer.valueOf(enqueued_ietm);

					int available_number = Integer.valueOf(available_ietm);

					if (Utils.isNotEmpty(isBookAble) && Utils.isNotEmpty(isClosed)
							&& (available_number + queued_number) > -1) {
						system_status = getSystemStatus(isBookAble, isClosed, available_number, queued_number);
					}

				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			Log("USER STATUS: " + user_status + " SYSTEM STATUS: " + system_status);

			// An empty status hides the booking block; the check below also hides it for
			// "closed_system", "other_system" and "free_system".
			if (StringUtils.isEmpty(system_status)) {
				bookingLayout.setVisibility(View.GONE);
			}

			if (system_status.equalsIgnoreCase("available_system") || system_status.equalsIgnoreCase("queued_system")) {

				bookingLayout.setVisibility(View.VISIBLE);

				if (Utils.isNotEmpty(image)) {
					courseImageContainer.setVisibility(View.VISIBLE);

					// Default size token, replaced by width x height in pixels from app_settings.
					// For example, settings of 60 and 60 at density 1.5 give Math.round(90.0)
					// twice and "90x90c". A missing or non-numeric setting makes parseInt throw
					// NumberFormatException and keeps the default.
					String imageSize = "90x90c";

					try {
						imageSize = String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings
								.get("app_std_table_row_image_width"))
								* density))
								+ "x"
								+ String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings
										.get("app_std_table_row_image_height")) * density)) + "c";

					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

					// Image URL layout: base_cdn, then the user id, size token and image file name
					// separated by slashes.
					String imageUrl = String.valueOf(IPConstants.app_settings.get("base_cdn"))
							+ MainApplication.getResourceDescriptor().getUser_id() + "/" + imageSize + "/" + image;

					// Border width for the circular image, default 5; a non-numeric setting keeps
					// 5.
					int boarder = 5;
					if (IPConstants.app_settings.containsKey("app_std_circular_image_border")
							&& IPConstants.app_settings.get("app_std_circular_image_border") != null) {
						try {
							boarder = Integer.parseInt(IPConstants.app_settings.get("app_std_circular_image_border"));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					// Any earlier image load is cancelled before a new one starts, since a
					// re-render after confirmation reaches this point again; the URL is put in the
					// view's tag before the view is passed to the task.
					if (mLoadImageTask != null) {
						mLoadImageTask.cancel(true);
					}
					mLoadImageTask = new LoadImageForBooking(getActivity(), boarder, user_status, true);
					course_image.setTag(imageUrl);
					mLoadImageTask.execute(course_image);

				} else {
					courseImageContainer.setVisibility(View.GONE);
				}
				tvCourseName.setText(course_name.toUpperCase());
				// The location name is the first column of the row for location_id in the local
				// database; an empty result leaves the subtitle unchanged, and manageCursor is
				// given the cursor in both cases.
				if (location_id != null && !location_id.equals("")) {
					Cursor cLocation = mDatabaseHelper.getLocationNameById(location_id);
					cLocation.moveToFirst();
					if (cLocation.getCount() > 0) {
						tvLocationHeld.setText(Utils.capitalizeFirstLetters(cLocation.getString(0)));
					}
					Utils.manageCursor(cLocation);
				}

				tv_booked_number.setText(booked_ietm);
				tv_queue_number.setText(enqueued_ietm);
				tv_available_number.setText(available_ietm);

				tv_queue_status.setText(getString(R.string.text_enqueued_items_number));
				tv_booked_status.setText(getString(R.string.text_booked_items_number));
				tv_available_status.setText(getString(R.string.text_available_items_number));

				// singular labels for Italian when the count is 0 or 1
				try {
					int booked_number = Integer.valueOf(booked_ietm);
					int available_number = Integer.valueOf(available_ietm);

					// Example: booked 1 on an Italian locale uses
					// text_booked_items_number_singular, while booked 2 keeps the plural set
					// above; only the exact locales it_IT and it match. A non-numeric count throws
					// before either check runs.
					if (booked_number > -1 && booked_number < 2
							&& (Utils.getLocale(getActivity()).equals(Locale.ITALY) || Utils
									.getLocale(getActivity()).equals(Locale.ITALIAN))) {
						tv_booked_status.setText(getString(R.string.text_booked_items_number_singular));
					}
					if (available_number > -1 && available_number < 2
							&& (Utils.getLocale(getActivity()).equals(Locale.ITALY) || Utils
									.getLocale(getActivity()).equals(Locale.ITALIAN))) {
						tv_available_status.setText(getString(R.string.booking_status_available_singular));
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				// Each font setting is optional; a missing key leaves the layout's typeface for
				// that group of views.
				if (IPConstants.app_settings.containsKey("app_std_booking_texts_font_normal")) {
					String font_name = IPConstants.app_settings.get("app_std_booking_texts_font_normal");
					Typeface font = FontManager.getInstance(mContext).getFont(font_name);
					tvUserAction.setTypeface(font);
					tvDayOfMonth.setTypeface(font);
					tvMonth.setTypeface(font);
					tvHeaderAvailability.setTypeface(font);
					tv_booked_number.setTypeface(font);
					tv_queue_number.setTypeface(font);
					tv_available_number.setTypeface(font);
					tv_booked_status.setTypeface(font);
					tv_queue_status.setTypeface(font);
					tv_available_status.setTypeface(font);
				}

				if (IPConstants.app_settings.containsKey("app_std_booking_texts_font_bold")) {
					String fontName = IPConstants.app_settings.get("app_std_booking_texts_font_bold");
					Typeface font = FontManager.getInstance(mContext).getFont(fontName);
					tvCourseName.setTypeface(font);
					tvHourRange.setTypeface(font);
				}
				if (IPConstants.app_settings.containsKey("app_std_booking_texts_font_italic")) {
					String fontName = IPConstants.app_settings.get("app_std_booking_texts_font_italic");
					Typeface font = FontManager.getInstance(mContext).getFont(fontName);
					tvLocationHeld.setTypeface(font);
					tvRoomHeld.setTypeface(font);
				}

				// Defaults when a setting is absent: gray for date, hour and room text and for
				// booked items, yellow for queued and green for available.
				int gray_color = Color.GRAY;
				if (IPConstants.app_settings.containsKey("app_std_booking_texts_color_gray")
						&& IPConstants.app_settings.get("app_std_booking_texts_color_gray") != null) {
					gray_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_texts_color_gray"));
				}

				tvDayOfMonth.setTextColor(gray_color);
				tvMonth.setTextColor(gray_color);
				tvHourRange.setTextColor(gray_color);
				tvRoomHeld.setTextColor(gray_color);

				if (IPConstants.app_settings.containsKey("app_std_booking_layout_bg_color")
						&& IPConstants.app_settings.get("app_std_booking_layout_bg_color") != null) {
					int global_bg_color = ColorParser
							.parseColor(IPConstants.app_settings.get("app_std_booking_layout_bg_color"));
					confirmBookingLayout.setBackgroundColor(global_bg_color);
				}

				if (IPConstants.app_settings.containsKey("app_std_booking_layout_booknow_bg_color")
						&& IPConstants.app_settings.get("app_std_booking_layout_booknow_bg_color") != null) {
					int loacl_bg_color = ColorParser
							.parseColor(IPConstants.app_settings.get("app_std_booking_layout_booknow_bg_color"));
					bookingLayout.setBackgroundColor(loacl_bg_color);
				}
				if (IPConstants.app_settings.containsKey("app_std_booking_layout_line_color")
						&& IPConstants.app_settings.get("app_std_booking_layout_line_color") != null) {
					// Applied to all eight divider views; bar5 and bar8 are also forced visible
					// after the render.
					int bar_color = ColorParser
							.parseColor(IPConstants.app_settings.get("app_std_booking_layout_line_color"));
					bar1.setBackgroundColor(bar_color);
					bar2.setBackgroundColor(bar_color);
					bar3.setBackgroundColor(bar_color);
					bar4.setBackgroundColor(bar_color);
					bar5.setBackgroundColor(bar_color);
					bar6.setBackgroundColor(bar_color);
					bar7.setBackgroundColor(bar_color);
					bar8.setBackgroundColor(bar_color);

				}

				int booked_color = Color.GRAY;

				if (IPConstants.app_settings.containsKey("app_std_booking_booked_item_color")
						&& IPConstants.app_settings.get("app_std_booking_booked_item_color") != null) {
					booked_color = ColorParser
							.parseColor(IPConstants.app_settings.get("app_std_booking_booked_item_color"));
				}
				tv_booked_number.setTextColor(booked_color);
				Utils.drawRoundedView(tv_booked_status, 16, booked_color, booked_color, 2);

				int queue_color = Color.YELLOW;
				if (IPConstants.app_settings.containsKey("app_std_booking_queue_item_color")
						&& IPConstants.app_settings.get("app_std_booking_queue_item_color") != null) {
					queue_color = ColorParser
							.parseColor(IPConstants.app_settings.get("app_std_booking_queue_item_color"));
				}
				tv_queue_number.setTextColor(queue_color);
				Utils.drawRoundedView(tv_queue_status, 16, queue_color, queue_color, 2);

				int available_color = Color.GREEN;
				if (IPConstants.app_settings.containsKey("app_std_booking_available_item_color")
						&& IPConstants.app_settings.get("app_std_booking_available_item_color") != null) {
					available_color = ColorParser
							.parseColor(IPConstants.app_settings.get("app_std_booking_available_item_color"));
				}
				tv_available_number.setTextColor(available_color);
				Utils.drawRoundedView(tv_available_status, 16, available_color, available_color, 2);

				// haveNet holds the value last set, e.g. by positiveListener, and decides whether
				// the button is enabled.
				if (actionButton != null && system_status != null && user_status != null) {
					actionButton = handleActionButton(actionButton, system_status, user_status, haveNet);
				}
			} else {
				bookingLayout.setVisibility(View.GONE);
			}

		}

		// Runs on every path, including when the booking block was hidden, so these two dividers
		// always show.
		findViewById(R.id.bar5).setVisibility(View.VISIBLE);
		findViewById(R.id.bar8).setVisibility(View.VISIBLE);

		dismissPBar();

		// onRefreshContentView hides this layout while reloading; showing it here ends that state.
		confirmBookingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Shared click handler for the action button; the view's tag, set by handleActionButton, is
	 * the task name sent to the server. Any running detail load is cancelled before the
	 * confirmation request starts.
	 */
	private View.OnClickListener positiveListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			if (!isButtonClicked) {
				isButtonClicked = true;
				if (haveNetConnection()) {
					// The connection result is stored in haveNet, which handleActionButton later
					// uses to enable or disable the button.
					haveNet = true;
					try {
						if (mBookDetailTask != null) {
							mBookDetailTask.cancel(true);
						}
						mConfirmBookingTask = new ConfirmBookingTask(course_uniqueId, (String) view.getTag(), true);

						mConfirmBookingTask.run(mConfirmBookingTask.setupRequest());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Offline, no request is made and only a toast is shown.
					haveNet = false;
					showOfflineSavedContentToast();
				}
			}
		}

	};

	/**
	 * Flattens the planner JSON for one course into a single map and collects trainers, schedules
	 * and gallery images separately. Nested "booking_options" fields are merged into the top-level
	 * map. Every other key is copied as a string except "is_bookable", which either blanks the
	 * booking fields or is dropped. Returns a one-element list, or null when parsing fails.
	 */
	@Override
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseDetailJSON(String response) {

		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDetailData = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
		try {

			JSONObject jObject = new JSONObject(response);

			Iterator<?> keys = jObject.keys();

			ConcurrentHashMap<String, String> dataMap = new ConcurrentHashMap<String, String>();
			while (keys.hasNext()) {

				String currentKey = (String) keys.next();

				if (currentKey.equalsIgnoreCase("trainers") || currentKey.equalsIgnoreCase("activities")
						|| currentKey.equalsIgnoreCase("gallerypreview")
						|| currentKey.equalsIgnoreCase("booking_options")) {

					if (currentKey.equalsIgnoreCase("booking_options")) {

						JSONObject bookObj = jObject.getJSONObject(currentKey);
						Iterator<?> bookKeys = bookObj.keys();

						while (bookKeys.hasNext()) {
							String curBookKey = (String) bookKeys.next();
							dataMap.put(curBookKey, bookObj.optString(curBookKey));

							// "yes" is written once per option key, so booking_options with at
							// least one key marks the course bookable, while an empty object adds
							// nothing.
							dataMap.put("is_bookable", "yes");
						}
					} else if (currentKey.equalsIgnoreCase("trainers")) {

						mTrainers = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();

						JSONArray mJSONTrainers = jObject.getJSONArray(currentKey);

						for (int i = 0; i < mJSONTrainers.length(); i++) {
							JSONObject innerJObject = mJSONTrainers.getJSONObject(i);
							Iterator<?> innerKeys = innerJObject.keys();
							ConcurrentHashMap<String, String> trainerMap = new ConcurrentHashMap<String, String>();
							while (innerKeys.hasNext()) {

								String currentInnerKey = (String) innerKeys.next();
								trainerMap.put(currentInnerKey, innerJObject.optString(currentInnerKey));

								// Each trainer map also records the course's top-level uniqueid;
								// it is added inside the key loop, so a trainer object with no
								// keys gets none.
								trainerMap.put("course_uniqueid", jObject.optString("uniqueid"));
							}

							mTrainers.add(trainerMap);
						}

					} else if (currentKey.equalsIgnoreCase("activities")) {

						mSchedules = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();

						JSONArray mJSONSchedules = jObject.getJSONArray(currentKey);
						for (int i = 0; i < mJSONSchedules.length(); i++) {
							JSONObject innerJObject = mJSONSchedules.getJSONObject(i);

							Iterator<?> innerKeys = innerJObject.keys();
							ConcurrentHashMap<String, String> scheduleMap = new ConcurrentHashMap<String, String>();
							while (innerKeys.hasNext()) {

								String currentInnerKey = (String) innerKeys.next();
								scheduleMap.put(currentInnerKey, innerJObject.optString(currentInnerKey));

							}

							mSchedules.add(scheduleMap);
						}

					} else if (currentKey.equalsIgnoreCase("gallerypreview")) {

						JSONArray mJSONGalleryImages = jObject.getJSONArray(currentKey);
						for (int i = 0; i < mJSONGalleryImages.length(); i++) {

							String innerItem = mJSONGalleryImages.optString(i);
							// Gallery entries are appended to mGalleryImages, which this method
							// does not clear.
							mGalleryImages.add(innerItem);
						}
					}

				} else {
					if (!currentKey.equalsIgnoreCase("is_bookable")) {
						dataMap.put(currentKey, jObject.optString(currentKey));

					} else {
						// A top-level is_bookable other than "1" sets is_bookable to "NO" and
						// blanks the counts, booking id and check-in fields. A value of "1" stores
						// nothing, leaving is_bookable to booking_options. Because both keys write
						// the same entries, the result depends on which key the loop visits last.
						if (currentKey.equalsIgnoreCase("is_bookable") && !jObject.optString(currentKey).equals("1")) {

							dataMap.put("is_bookable", "NO");
							dataMap.put("available", "");
							dataMap.put("booked", "");
							dataMap.put("queue", "");
							dataMap.put("booking_id", "");
							dataMap.put("user_status", "");
							dataMap.put("checked_in", "");
							dataMap.put("user_can_checkin", "");

						}
					}

				}
			}

			// Example: {"name":"Yoga","is_bookable":"0"} yields one map with name "Yoga",
			// is_bookable "NO" and empty available, booked and queue.
			mDetailData.add(dataMap);
			return mDetailData;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * Flattens a booking reply: fields of the "error" object and of "data", when it is an object,
	 * go into one map, and a later key overwrites an earlier one. Top-level code and message only
	 * trigger an alert. Returns a one-element list, possibly holding an empty map, or null when
	 * the text cannot be parsed.
	 */
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseResponseJSON(String response) {

		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDetailData = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
		try {
			String code = "";
			String message = "";
			JSONObject jObject = new JSONObject(response);

			Iterator<?> keys = jObject.keys();

			ConcurrentHashMap<String, String> dataMap = new ConcurrentHashMap<String, String>();
			while (keys.hasNext()) {

				String currentKey = (String) keys.next();
				if (currentKey.equalsIgnoreCase("error")) {
					if (!jObject.isNull(currentKey)) {
						JSONObject dataObj = jObject.getJSONObject(currentKey);
						Iterator<?> errorKey = dataObj.keys();

						while (errorKey.hasNext()) {
							String curDataKey = (String) errorKey.next();
							dataMap.put(curDataKey, dataObj.optString(curDataKey));
						}
					}
				} else if (currentKey.equalsIgnoreCase("data")) {

					if (!jObject.isNull(currentKey) && ((jObject.get(currentKey)) instanceof JSONObject)) {
						JSONObject dataObj = jObject.getJSONObject(currentKey);
						Iterator<?> bookKeys = dataObj.keys();

						while (bookKeys.hasNext()) {
							String curDataKey = (String) bookKeys.next();
							dataMap.put(curDataKey, dataObj.optString(curDataKey));
						}
					}

				} else if (currentKey.equalsIgnoreCase("code")) {

					code = (jObject.optString(currentKey));

				} else if (currentKey.equalsIgnoreCase("message")) {

					message = (jObject.optString(currentKey));

				}
			}

			// Both must be non-empty. The alert passes message id 0, so it shows the server text,
			// and it is posted to the UI thread because this is called from ConfirmBookingTask's
			// worker thread.
			if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(message)) {
				final String alertMessage = message;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onBookingAlert(R.string.booking_success_title, 0, alertMessage, "-ve");
					}
				});

			}

			mDetailData.add(dataMap);
			return mDetailData;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * Reloads the course row for courseUniqueId from the local activities-planning table into
	 * bookingMap and re-renders; it runs on the UI thread after a confirmation. The layout is
	 * hidden and the progress bar shown here, and only onCreateContentView, posted when a row is
	 * found, shows the layout again and dismisses the bar.
	 */
	private void onRefreshContentView(String courseUniqueId) {

		showPBar();
		confirmBookingLayout.setVisibility(View.GONE);

		Cursor c = null;

		mTrainers = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
		if (courseUniqueId != null && !(courseUniqueId.trim().length() == 0)) {

			c = mDatabaseHelper.getDetailByUniqueId(QueryFactory.TABLE_NAME_ACTIVITIES_PLANNING, courseUniqueId);
			c.moveToFirst();

			if (c.getCount() > 0) {

				CopyOnWriteArrayList<ConcurrentHashMap<String, String>> bookingData = converter(c);
				// bookingMap becomes an empty map when the cursor has rows but converter returns
				// nothing, and no render is posted in that case.
				bookingMap = new ConcurrentHashMap<String, String>();
				if (bookingData != null && bookingData.size() > 0) {
					bookingMap = bookingData.get(0);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onCreateContentView();
						}
					});
				}
			}
		}

		// manageCursor is called even when c stayed null for a blank id.
		Utils.manageCursor(c);
	}

	/**
	 * Sets up the action button from the system and user status and returns the same button.
	 * "available" users get a confirm action (tag "bookitem") or an enqueue action (tag
	 * "enqueueitem"). "booked" and "enqueued" users get the button hidden with a confirmation text
	 * and alert. A booked user arriving with a "justLogin" extra gets the booked text and a
	 * prepared backIntent instead of the alert. The button is then enabled only when haveInternet
	 * is true.
	 */
	private CustomButton handleActionButton(CustomButton actionBtn, String systemStatus, String userStatus,
			boolean haveInternet) {

		if (actionBtn != null) {
			if (systemStatus != null && userStatus != null) {

				// Checked before the plain "booked" branch, so a just-logged-in booked user sees
				// the status text without the confirmation alert.
				if (userStatus.equalsIgnoreCase("booked") && in.hasExtra("justLogin")) {

					actionBtn.setVisibility(View.GONE);
					tvUserAction.setText(getString(R.string.text_message_of_booking_status1));
					isBookingDone = true;
					if (isBookingDone) {
						if (BookingDetailActivity.getDetailActivity() != null) {
							BookingDetailActivity.getDetailActivity().finish();
						}
						DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
						String[] weekDays = dfs.getWeekdays();
						String weekDay = Utils.capitalizeFirstLetters(weekDays[Integer.valueOf(selectedDay) + 1]);
						backIntent = new Intent(getActivity(), BookingDetailActivity.class);
						backIntent.putExtra("uniqueid", course_uniqueId);
						backIntent.putExtra("full_detail", true);
						backIntent.putExtra("dayOfWeek", weekDay);
						backIntent.putExtra("selectedDay", selectedDay);
						backIntent.putExtra("dayPosition", dayPosition);
						backIntent.putExtra("defaultLocation", location_id);
						backIntent.putExtra(UserData.KEY_TOKEN, tokenId);
						backIntent.putExtra("actionDone", "yes");
					}

				} else if (systemStatus.equalsIgnoreCase("available_system")
						&& userStatus.equalsIgnoreCase("available")) {

					actionBtn.setText(getString(R.string.btn_confirm_booking));
					actionBtn.setTextColor(Color.WHITE);
					actionBtn.setTag("bookitem");
					actionBtn.setOnClickListener(positiveListener);
					actionBtn.setBackgroundStateColors("reserve", true, false);

				} else if (systemStatus.equalsIgnoreCase("queued_system")
						&& userStatus.equalsIgnoreCase("available")) {

					actionBtn.setText(getString(R.string.btn_confirm_to_enqueue));
					actionBtn.setTextColor(Color.BLACK);
					actionBtn.setTag("enqueueitem");
					actionBtn.setOnClickListener(positiveListener);
					actionBtn.setBackgroundStateColors("enqueue", true, false);

				} else if (userStatus.equalsIgnoreCase("booked")) {

					actionBtn.setVisibility(View.GONE);
					tvUserAction.setText(getString(R.string.text_message_of_confirmation1));
					onBookingAlert(R.string.booking_success_title, R.string.text_message_of_confirmation1, "", "+ve");

				} else if (userStatus.equalsIgnoreCase("enqueued")) {

					actionBtn.setVisibility(View.GONE);
					tvUserAction.setText(getString(R.string.text_message_of_confirmation2));

					onBookingAlert(R.string.booking_success_title, R.string.text_message_of_confirmation2, "", "+ve");

				}

				actionBtn.setClickable(haveInternet);
				actionBtn.setEnabled(haveInternet);

			}

			else {
				actionBtn.setVisibility(View.GONE);
			}
		}
		return actionBtn;
	}

	/**
	 * Looks up "app_std_btn_color_" plus the component name, e.g. "reserve" reads
	 * "app_std_btn_color_reserve", and falls back to light gray when the key is absent or null.
	 */
	protected int getActionBtnColor(String componentName) {
		int color = Color.LTGRAY;

		String key = "app_std_btn_color_".concat(componentName);

		if (IPConstants.app_settings.containsKey(key) && IPConstants.app_settings.get(key) != null) {
			color = ColorParser.parseColor(IPConstants.app_settings.get(key));
		}

		return color;
	}

	/**
	 * Examples: with bookable "yes" or "1" and closed "" (treated as "0"), available 0 and queue 3
	 * gives "queued_system", available 5 gives "available_system" and available -1 gives
	 * "other_system". Closed "1" gives "closed_system" whatever the counts, and is_bookable "NO"
	 * gives "free_system".
	 */
	private String getSystemStatus(String isBookAble, String isClosed, int available, int queue) {
		String systemStatus = "";
		if (Utils.isNotEmpty(isBookAble) && (isBookAble.equalsIgnoreCase("yes") || isBookAble.equals("1"))) {

			isClosed = (TextUtils.isEmpty(isClosed)) ? "0" : isClosed;
			if (isClosed.equals("1")) {
				systemStatus = "closed_system";
			}

			else if (available == 0 && queue >= 0) {
				systemStatus = "queued_system";
			}

			else if (available > 0) {
				systemStatus = "available_system";
			} else {
				systemStatus = "other_system";
			}
		} else {
			systemStatus = "free_system";
		}

		return systemStatus;
	}

	/**
	 * Binds every widget field from the given view and returns it unchanged; a null view binds
	 * nothing, and a failed cast is printed and leaves the remaining fields as they were.
	 */
	private View resolveLayoutElements(View view) {

		if (view != null) {
			try {
				confirmBookingLayout = (LinearLayout) view.findViewById(R.id.body_container);
				bookingLayout = (LinearLayout) view.findViewById(R.id.layout_book_now);
				courseImageContainer = (RelativeLayout) view.findViewById(R.id.course_image_container);
				course_image = (CircularImageView) view.findViewById(R.id.course_image);
				tvUserAction = (TextView) view.findViewById(R.id.title_book_now);
				tvCourseName = (TextView) view.findViewById(R.id.course_title);
				tvLocationHeld = (TextView) view.findViewById(R.id.course_subtitle);
				tvDayOfMonth = (TextView) view.findViewById(R.id.tvDayOfMonth);
				tvMonth = (TextView) view.findViewById(R.id.tvMonth);

				tvHourRange = (TextView) view.findViewById(R.id.tvHourRange);
				tvRoomHeld = (TextView) view.findViewById(R.id.tvRoomHeld);

				tvHeaderAvailability = (TextView) view.findViewById(R.id.tvHeaderAvailability);
				tv_booked_number = (TextView) view.findViewById(R.id.booked_number);
				tv_booked_status = (TextView) view.findViewById(R.id.booked_status);
				tv_queue_number = (TextView) view.findViewById(R.id.queue_number);
				tv_queue_status = (TextView) view.findViewById(R.id.queue_status);
				tv_available_number = (TextView) view.findViewById(R.id.available_number);
				tv_available_status = (TextView) view.findViewById(R.id.available_status);

				bar1 = view.findViewById(R.id.bar1);
				bar2 = view.findViewById(R.id.bar2);
				bar3 = view.findViewById(R.id.bar3);
				bar4 = view.findViewById(R.id.bar4);
				bar5 = view.findViewById(R.id.bar5);

				bar6 = view.findViewById(R.id.bar6);
				bar7 = view.findViewById(R.id.bar7);
				bar8 = view.findViewById(R.id.bar8);
				actionButton = (CustomButton) view.findViewById(R.id.booking_action_btn);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return view;

	}

	/**
	 * Shows a dialog titled caption whose text is messageString when non-empty, otherwise the
	 * message resource; "+ve" adds the success icon and "-ve" the alert icon. The single OK button
	 * only cancels the dialog, and a missing resource is printed rather than thrown.
	 */
	private void onBookingAlert(int caption, int message, String messageString, String response) {
		try {

			CustomDialog.Builder customdialog = new CustomDialog.Builder(this);
			customdialog.setTitle(caption);

			if (Utils.isEmpty(messageString)) {
				customdialog.setMessage(message);
			} else {
				customdialog.setMessage(messageString);
			}

			if (response.equalsIgnoreCase("+ve")) {
				customdialog.setIcon(R.drawable.icon_success);
			} else if (response.equalsIgnoreCase("-ve")) {
				customdialog.setIcon(R.drawable.icon_alert);
			}

			customdialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			customdialog.show();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The detail screen is started after super.onBackPressed has finished this one, and only when
	 * a booking was done and backIntent was built.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		if (isBookingDone && backIntent != null) {

			startActivity(backIntent);
		}
	}

	/**
	 * All three tasks are cancelled before the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		if (mBookDetailTask != null) {
			mBookDetailTask.cancel(true);
		}

		if (mConfirmBookingTask != null) {
			mConfirmBookingTask.cancel(true);
		}

		if (mLoadImageTask != null) {
			mLoadImageTask.cancel(true);
		}

		super.onDestroy();
	}

	/**
	 * onStop ends the Flurry session and onStart registers the agent through Utils, so the two
	 * calls bracket the time the screen is visible.
	 */
	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Utils.registerFlurryAgent(this);
	}

	/**
	 * Loads the course data for the initial render, from the planner service when online and
	 * otherwise from the local activities-planning row. In both cases it posts onCreateContentView
	 * once bookingMap holds data.
	 */
	private class CourseDetailLoadTask extends AsyncTask {
		private String courseUniqueId = "";

		CourseDetailLoadTask(String uniqueID, boolean showDialog) {
			// The superclass gets false for its dialog; progress is shown instead by showPBar in
			// onCreate.
			super(getActivity(), false);
			this.courseUniqueId = uniqueID;
		}

		@Override
		protected Void doInBackground(String... urls) {
			if (haveNetConnection()) {
				final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> bookingData = parseDetailJSON(queryRESTurl(
						getActivity(), urls[0], offlineBody, pBarLayout));
				// A failed or empty fetch leaves bookingMap as an empty map and posts no render.
				bookingMap = new ConcurrentHashMap<String, String>();
				if (bookingData != null && bookingData.size() > 0) {
					bookingMap = bookingData.get(0);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onCreateContentView();
						}
					});
				}
			} else {
				Cursor c = null;
				mTrainers = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();

				if (StringUtils.isNotEmpty(courseUniqueId)) {
					c = mDatabaseHelper.getDetailByUniqueId(QueryFactory.TABLE_NAME_ACTIVITIES_PLANNING, courseUniqueId);
					c.moveToFirst();

					if (c.getCount() > 0) {

						final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> bookingData = converter(c);
						bookingMap = new ConcurrentHashMap<String, String>();
						if (bookingData != null && bookingData.size() > 0) {
							bookingMap = bookingData.get(0);

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									onCreateContentView();
								}
							});
						}
					}
				}

				Utils.manageCursor(c);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void unusedresult) {
			super.onPostExecute(unusedresult);
		}

		/**
		 * Builds the planner URL. With an in4u login and a stored username, password and token, it
		 * adds in4u_token, usr and pwd, and only the two credentials are URL-encoded. With an in4u
		 * login missing any of these it asks anonymously, and otherwise it sends the session
		 * token. Example: location "3", day "2" and id "abc" give
		 * "...&location_id=3&week_day=2&uniqid=abc&token=" followed by the token and
		 * "&app_version=2".
		 */
		@Override
		public String setupRequest() {
			String backurl = "";
			if (hasInForYouLogin()) {
				String username = mAppPreference.getString("inforu_username");
				String password = mAppPreference.getString("inforu_passwrod");
				String inforYouToken = getIn4UToken();

				if (StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(password)
						&& StringUtils.isNotEmpty(inforYouToken)) {

					backurl = getBaseUrl("getplanner")+"&location_id=" + location_id + "&week_day=" + selectedDay
							+ "&uniqid=" + course_uniqueId + "&in4u_token=" + inforYouToken + "&usr=" + encodeParam(username) + "&pwd="
							+ encodeParam(password) + "&app_version=2";
				} else {

					backurl = getBaseUrl("getplanner")+"&location_id=" + location_id + "&week_day=" + selectedDay
							+ "&uniqid=" + course_uniqueId + "&app_version=2" + "&anonymous=1";

				}

			} else {
				backurl = getBaseUrl("getplanner")+"&location_id=" + location_id + "&week_day=" + selectedDay
						+ "&uniqid=" + course_uniqueId + "&token=" + tokenId + "&app_version=2";

			}
			return backurl;
		}

		/**
		 * Nothing to do here; rendering is posted from doInBackground.
		 */
		@Override
		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
		}
	}
}
