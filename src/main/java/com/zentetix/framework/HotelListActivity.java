/*
 * Runs a two-level booking list on one ListView. It posts a getHotels request built from the
 * search extras, shows the hotels, then swaps the adapter to the rooms of the tapped hotel, and a
 * tapped room starts the card form. The hotel field tells which level is shown: null means hotels
 * and non-null means that hotel's rooms. The item click handler and onBackPressed both branch on
 * it, and hotels keeps the parsed list so that Back can restore it without a new request.
 */
package com.zentetix.framework;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hotels of the searched city with rooms free for the stay (room-rate service, method getHotels);
 * a hotel shows its rooms, a room opens the card form (CreditCardFormActivity) for result. When
 * the booking ends (result 200) this screen closes too; Back on the rooms returns to the hotels.
 */
public class HotelListActivity extends ZenteTixActivity implements HttpBackgroundThread.OnDownloadListener {

	private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> hotels = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
	/**
	 * The hotel whose rooms are on screen; null while the hotel list is shown.
	 */
	private ConcurrentHashMap<String, String> hotel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreateContentView();
	}

	@Override
	public void onCreateContentView() {
		setContentView(R.layout.searchroomlayout, R.id.container);
		mListView = (ListView) findViewById(R.id.room_lists);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ConcurrentHashMap<String, String> item = (ConcurrentHashMap<String, String>) parent.getItemAtPosition(position);
				// A tap while hotel is null picks a hotel. Its "rooms" value is JSON array text,
				// because parse stores every field, nested ones included, through optString.
				if (hotel == null) {
					hotel = item;
					show(parse(item.get("rooms")));
				} else {
					Intent card = new Intent(mContext, CreditCardFormActivity.class);
					// Both the room and the hotel are identified by "uniqid". The dates and pax
					// are passed on from this screen's own extras.
					card.putExtra("room_id", item.get("uniqid"));
					card.putExtra("property_id", hotel.get("uniqid"));
					card.putExtra("checkin_date", in.getStringExtra("checkin_date"));
					card.putExtra("checkout_date", in.getStringExtra("checkout_date"));
					card.putExtra("price", item.get("price"));
					card.putExtra("pax", in.getStringExtra("pax"));
					card.putExtra("hotel_name", hotel.get("title"));
					card.putExtra("room_name", item.get("title"));
					// Request code 200 is checked in onActivityResult to close this screen after a
					// finished booking.
					startActivityForResult(card, 200);
				}
			}
		});
		showPBar();
		HttpBackgroundThread request = new HttpBackgroundThread(this, UrlsFactory.getRoomBaseUrl(), this);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "getHotels"));
		params.add(new BasicNameValuePair("userid", MainApplication.getResourceDescriptor().getUser_id()));
		// Each search extra is sent as it came in; a missing extra is sent with a null value.
		for (String key : new String[] { "city", "network", "checkin_date", "checkout_date", "pax" }) {
			params.add(new BasicNameValuePair(key, in.getStringExtra(key)));
		}
		request.setPostParams(params);
		request.setReq_mode("POST");
		// The answer arrives as an InputStream in onJSONDwonloadListener, which reads it into a
		// string before parsing.
		request.setResp_type(HttpBackgroundThread.RESPONSE_TYPE_INPUTSTREAM);
		request.run();
	}

	/** Rows of a JSON array as string maps (objects as JSON text); a room's "price" is its EUR amount. */
	private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parse(String json) {
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> rows = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
		try {
			JSONArray data = new JSONArray(json);
			for (int i = 0; i < data.length(); i++) {
				JSONObject o = data.getJSONObject(i);
				ConcurrentHashMap<String, String> row = new ConcurrentHashMap<String, String>();
				for (Iterator<String> keys = o.keys(); keys.hasNext();) {
					String key = keys.next();
					row.put(key, o.optString(key));
				}
				// Example: a room whose prices object holds "120" under the DEF_CURRENCY key gets
				// price "120". Without a prices object the price is "". The raw prices text also
				// stays under its own key.
				JSONObject prices = o.optJSONObject("prices");
				row.put("price", prices == null ? "" : prices.optString(ZenteTixListActivity.DEF_CURRENCY));
				rows.add(row);
			}
		} catch (Exception e) {
			Log("hotels: " + e);
		}
		return rows;
	}

	private void show(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> rows) {
		dismissPBar();
		mListView.setAdapter(new HotelListArrayAdapter(mContext, R.layout.hotel_list_row, rows));
		// An empty list still gets its adapter, and then the no-data view is shown.
		if (rows.isEmpty()) {
			handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
		}
	}

	@Override
	public void onJSONDwonloadListener(Object json, Class<?> cls, String tag) {
		String body = Utils.inputStreamToString((InputStream) json);
		try {
			// If the body is not an object with a "data" array, hotels keeps its previous value,
			// which at first is the empty list, so the no-data view follows.
			hotels = parse(new JSONObject(body).getJSONArray("data").toString());
		} catch (Exception e) {
			Log("hotels: " + e);
		}
		// The adapter is set through runOnUiThread because the listener is not assumed to run on
		// the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				show(hotels);
			}
		});
	}

	@Override
	public void onImageDownloadComplete(InputStream is, String url, int array_size, int actual_pos, String tag) {
	}

	@Override
	public void onErrorListener(String errorMsg, int statusCode, String url) {
		handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
	}

	@Override
	public void onBackPressed() {
		// Back from the rooms level restores the stored hotel list without a new request.
		if (hotel != null) {
			hotel = null;
			show(hotels);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 200 from the card form ends this screen. Any other result leaves the
		// rooms shown.
		if (requestCode == 200 && resultCode == 200) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
