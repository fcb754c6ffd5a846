/*
 * Shows one planner class, chosen by the "uniqueid" extra, and lets the user book it or join its
 * queue. Every onResume starts a new DetailTask. When online, it fetches the class from the
 * getplanner service and parses it with parseDetailJSON; when offline, it reads the stored row
 * from the activities planning table. The row reaches show on the UI thread through
 * onPrePostExecute. show derives the status text and the book button from is_bookable,
 * user_status, closed, available and queue, while book() and setupRequest branch on
 * hasInForYouLogin to pick the credentials.
 */
package com.zentetix.framework;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One class of the planner: name, day and time, room, trainers and its booking state, read from
 * the planner service (the stored planner row when offline). Offers booking or the queue through
 * BookNowActivityNew (logging in first when needed) and lists who is booked.
 */
public final class BookingDetailActivity extends ZenteTixActivity {

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this instance, so an
	 * older screen being destroyed does not clear a newer one.
	 */
	private static BookingDetailActivity detailActivity;

	private String uniqueId, location, selectedDay, dayOfWeek, token;
	private int dayPosition;
	private TextView tvTitle, tvWhen, tvArea, tvTrainers, tvStatus;
	private Button btnBook;
	private DetailTask mDetailTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = setContentView(R.layout.booking_detail_layout, R.id.booking_detail_container);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		detailActivity = this;
		uniqueId = in.getStringExtra("uniqueid");
		location = in.getStringExtra("defaultLocation");
		selectedDay = in.getStringExtra("selectedDay");
		dayOfWeek = in.getStringExtra("dayOfWeek");
		dayPosition = in.getIntExtra("dayPosition", 0);
		token = in.getStringExtra(UserData.KEY_TOKEN);
		tvTitle = (TextView) view.findViewById(R.id.detail_title);
		tvWhen = (TextView) view.findViewById(R.id.detail_when);
		tvArea = (TextView) view.findViewById(R.id.detail_area);
		tvTrainers = (TextView) view.findViewById(R.id.detail_trainers);
		tvStatus = (TextView) view.findViewById(R.id.detail_status);
		btnBook = (Button) view.findViewById(R.id.detail_book_btn);
		// Hidden until show has the row and decides whether booking is possible.
		btnBook.setVisibility(View.GONE);
		btnBook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				book();
			}
		});
		view.findViewById(R.id.detail_users_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), BookedUsersListActivity.class);
				intent.putExtra("instance_id", uniqueId);
				startActivity(intent);
			}
		});
	}

	/** Loads the class each time the screen shows, so a booking or a login made meanwhile shows. */
	@Override
	protected void onResume() {
		super.onResume();
		// Only an empty token is refreshed, so a planner token stored by a login started from
		// book() is read when this screen resumes.
		if (Utils.isEmpty(token)) {
			token = SessionProvider.getSessionToken(this);
		}
		onCreateContentView();
	}

	@Override
	public void onCreateContentView() {
		if (Utils.isEmpty(uniqueId)) {
			return;
		}
		showPBar();
		// Cancels a request still running from an earlier resume; any late result from it is
		// dropped by the isCancelled check in onPrePostExecute.
		if (mDetailTask != null) {
			mDetailTask.cancel(true);
		}
		mDetailTask = new DetailTask();
		mDetailTask.run(mDetailTask.setupRequest());
	}

	/** To the booking screen; a user not logged in logs in first (and comes back here). */
	private void book() {
		Intent intent;
		// With In4You login the In4You token decides, otherwise the planner token does; an empty
		// one sends the user to the matching login screen.
		if (hasInForYouLogin() ? Utils.isEmpty(getIn4UToken(this)) : Utils.isEmpty(token)) {
			intent = new Intent(getActivity(), hasInForYouLogin() ? In4YouLoginActivity.class : LoginViewActivity.class);
			intent.putExtra("fromBookingDetail", true);
			intent.putExtra("needOnlyToken", true);
			intent.putExtra("fromParent", "NO");
		} else {
			intent = new Intent(getActivity(), BookNowActivityNew.class);
			intent.putExtra("uniqueid", uniqueId);
			intent.putExtra("defaultLocation", location);
			intent.putExtra("selectedDay", selectedDay);
			intent.putExtra("dayPosition", dayPosition);
			intent.putExtra("dayOfWeek", dayOfWeek);
			intent.putExtra(UserData.KEY_TOKEN, token);
		}
		startActivity(intent);
	}

	private void show(ConcurrentHashMap<String, String> row) {
		dismissPBar();
		// A null row means the request or parsing failed or nothing was stored: this shows
		// "nodata" when online and "nonet" when offline.
		if (row == null) {
			handleExceptions(offlineBody, pBarLayout, haveNetConnection() ? "nodata" : "nonet");
			return;
		}
		tvTitle.setText(Utils.capitalizeFirstLetters(value(row, "name")));
		// For example, dayOfWeek "Monday", hour "18:00" and hour_stop "19:00" give "Monday  18:00
		// - 19:00"; without a day, only the times show.
		tvWhen.setText((Utils.isNotEmpty(dayOfWeek) ? dayOfWeek + "  " : "") + value(row, "hour") + " - " + value(row, "hour_stop"));
		tvArea.setText(Utils.capitalizeFirstLetters(value(row, "area")));
		tvTrainers.setText(Utils.isNotEmpty(value(row, "trainers")) ? getString(R.string.booking_detail_trainers, row.get("trainers")) : "");
		int available = number(row, "available"), queue = number(row, "queue");
		String userStatus = value(row, "user_status");
		boolean bookable = "yes".equals(value(row, "is_bookable"));
		String status = "";
		// Branch order sets priority: not bookable first, then the user's own booking or queue
		// place, then closed, then seats. Available 3 gives "3 " plus the available text.
		// Available 0 with queue -1 shows a queue of 0. Available -1 (missing or not a number)
		// matches no branch, and the status stays empty.
		if (!bookable) {
			status = getString(R.string.booking_status_free_short_text);
		} else if (userStatus.equalsIgnoreCase("booked")) {
			status = getString(R.string.you_are_booked);
		} else if (userStatus.equalsIgnoreCase("enqueued")) {
			status = getString(R.string.you_are_enqueued);
		} else if ("1".equals(value(row, "closed"))) {
			status = getString(R.string.booking_status_closed_short_text);
		} else if (available > 0) {
			status = available + " " + getString(R.string.booking_status_available);
		} else if (available == 0) {
			status = getString(R.string.booking_full) + ", " + Math.max(queue, 0) + " " + getString(R.string.booking_status_queue);
		}
		tvStatus.setText(status);
		// Booking needs a network and a known seat count, so available -1 hides the button; so do
		// a closed class and a user already booked or queued.
		boolean canBook = bookable && haveNetConnection() && available >= 0 && !"1".equals(value(row, "closed"))
				&& !userStatus.equalsIgnoreCase("booked") && !userStatus.equalsIgnoreCase("enqueued");
		// Free seats offer booking; a full class (0) offers the queue.
		btnBook.setText(available > 0 ? R.string.booking_detail_book : R.string.booking_detail_enqueue);
		btnBook.setVisibility(canBook ? View.VISIBLE : View.GONE);
	}

	private static String value(ConcurrentHashMap<String, String> row, String key) {
		String v = row.get(key);
		return v == null ? "" : v;
	}

	private static int number(ConcurrentHashMap<String, String> row, String key) {
		try {
			// Spaces are trimmed, so " 5 " gives 5; empty or non-numeric text gives -1.
			return Integer.parseInt(value(row, key).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/** The class as the planner service answers it (flat object); booking options merged in, trainers' names joined. */
	@Override
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseDetailJSON(String json) {
		try {
			JSONObject o = new JSONObject(json);
			ConcurrentHashMap<String, String> row = new ConcurrentHashMap<String, String>();
			Iterator<?> keys = o.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				// The keys of booking_options become top-level row keys, so show reads them like
				// the class's own fields.
				if (key.equals("booking_options")) {
					JSONObject b = o.getJSONObject(key);
					Iterator<?> bKeys = b.keys();
					while (bKeys.hasNext()) {
						String bKey = (String) bKeys.next();
						row.put(bKey, b.optString(bKey));
					}
				} else if (key.equals("trainers")) {
					JSONArray t = o.getJSONArray(key);
					StringBuilder names = new StringBuilder();
					for (int i = 0; i < t.length(); i++) {
						// Trainer names are joined with commas: two trainers named X and Y give
						// "X, Y".
						names.append(i > 0 ? ", " : "").append(t.getJSONObject(i).optString("name"));
					}
					row.put("trainers", names.toString());
				} else if (!(o.get(key) instanceof JSONArray)) {
					row.put(key, o.optString(key));
				}
			}
			// Written after the loop, so it replaces the raw value: "1" becomes "yes", and
			// anything else or a missing key becomes "no", which is what show compares against.
			row.put("is_bookable", "1".equals(o.optString("is_bookable")) ? "yes" : "no");
			CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
			result.add(row);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			// Any parsing failure yields null, which show turns into the no-data state.
			return null;
		}
	}

	public static BookingDetailActivity getDetailActivity() {
		return detailActivity;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	protected void onDestroy() {
		if (mDetailTask != null) {
			mDetailTask.cancel(true);
		}
		if (detailActivity == this) {
			detailActivity = null;
		}
		super.onDestroy();
	}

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

	private class DetailTask extends AsyncTask {

		DetailTask() {
			// No progress dialog is used; the screen's own progress bar from showPBar covers the
			// wait.
			super(getActivity(), false);
		}

		@Override
		protected Void doInBackground(String... urls) {
			CopyOnWriteArrayList<ConcurrentHashMap<String, String>> rows = null;
			if (haveNetConnection()) {
				// No error or progress views are passed, so a failed request only yields null and
				// show handles the error state.
				String json = queryRESTurl(getActivity(), urls[0], null, null);
				rows = json == null ? null : parseDetailJSON(json);
			} else {
				Cursor c = mDatabaseHelper.getDetailByUniqueId(QueryFactory.TABLE_NAME_ACTIVITIES_PLANNING, uniqueId);
				if (c.getCount() > 0) {
					rows = converter(c);
				}
				// The cursor is released whether or not it held a row.
				Utils.manageCursor(c);
			}
			// Called on the background thread; onPrePostExecute moves to the UI thread itself.
			onPrePostExecute(rows);
			return null;
		}

		@Override
		public void onPrePostExecute(final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
			if (!isCancelled()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only the first row is shown; a null or empty list shows the error state.
						show(result == null || result.isEmpty() ? null : result.get(0));
					}
				});
			}
		}

		@Override
		public String setupRequest() {
			// Builds on getBaseUrl, adding the location, the weekday and the class id.
			String url = getBaseUrl("getplanner") + "&location_id=" + location + "&week_day=" + selectedDay + "&uniqid=" + uniqueId;
			if (!hasInForYouLogin()) {
				return url + "&token=" + token + "&app_version=2";
			}
			String username = mAppPreference.getString("inforu_username");
			String password = mAppPreference.getString("inforu_passwrod");
			String in4uToken = getIn4UToken(getActivity());
			// All three stored In4You values must be present; otherwise the class is requested
			// anonymously.
			if (Utils.isNotEmpty(username) && Utils.isNotEmpty(password) && Utils.isNotEmpty(in4uToken)) {
				return url + "&in4u_token=" + encode(in4uToken) + "&usr=" + encode(username) + "&pwd=" + encode(password) + "&app_version=2";
			}
			return url + "&app_version=2&anonymous=1";
		}
	}
}
