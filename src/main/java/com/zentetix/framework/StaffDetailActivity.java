/*
 * Tries the local row first. If it is missing, it shows the progress bar and requests the first
 * staff page. Each response is stored in app_staffs, then the row is checked again, following the
 * response's next URL until the row appears or the list ends. showStored is the only place that
 * fills the views and dismisses the progress bar.
 */
package com.zentetix.framework;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One staff member (extra "uniqueid") from the local app_staffs table; when the row is not stored
 * yet (e.g. opened from a course), the staff list is downloaded page by page and stored first.
 * Extra "adMap" (optional) carries the list's ad settings.
 */
public class StaffDetailActivity extends ZenteTixActivity implements HttpBackgroundThread.OnDownloadListener {

	private String uniqueId;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uniqueId = in.getStringExtra("uniqueid");
		// The instanceof check skips a missing or non-map extra, so the cast cannot fail and no ad
		// is set up.
		if (in.getSerializableExtra("adMap") instanceof HashMap) {
			adMap = (HashMap<String, String>) in.getSerializableExtra("adMap");
			setAd();
		}
		onCreateContentView();
	}

	@Override
	public void onCreateContentView() {
		setContentView(R.layout.staff_detail_layout, R.id.wrapper);
		if (!showStored()) {
			showPBar();
			request(IAsyncTask.BASEURL_HTTPS + IApis.GET_STAFFS + ".php?userid=" + MainApplication.getResourceDescriptor().getUser_id() + "&lat=0.0&lng=0.0");
		}
	}

	private void request(String url) {
		HttpBackgroundThread t = new HttpBackgroundThread(this, url, this);
		t.setReq_mode("GET");
		t.setResp_type(HttpBackgroundThread.RESPONSE_TYPE_INPUTSTREAM);
		t.run();
	}

	/** Shows the stored row; false when there is none. */
	private boolean showStored() {
		Cursor c = mDatabaseHelper.getDetailByUniqueId("app_staffs", uniqueId);
		// The cursor rows are copied into maps before the cursor is released, so the maps stay
		// usable afterwards.
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> rows = converter(c);
		Utils.manageCursor(c);
		if (rows.isEmpty()) return false;
		ConcurrentHashMap<String, String> s = rows.get(0);
		((TextView) findViewById(R.id.name)).setText(s.get("name"));
		((TextView) findViewById(R.id.subtitle)).setText(s.get("role"));
		((TextView) findViewById(R.id.location)).setText(s.get("location_name"));
		((TextView) findViewById(R.id.email)).setText(s.get("email"));
		((TextView) findViewById(R.id.phone)).setText(s.get("phone"));
		((TextView) findViewById(R.id.website)).setText(s.get("website"));
		((TextView) findViewById(R.id.text)).setText(s.get("text"));
		if (Utils.isNotEmpty(s.get("image"))) {
			imageLoader.displayImage(UrlsFactory.getCdnUrl(s.get("image"), widthDevice, 0), (ImageView) findViewById(R.id.pic));
		}
		dismissPBar();
		return true;
	}

	@Override
	public void onJSONDwonloadListener(Object json, Class<?> cls, String tag) {
		String body = Utils.inputStreamToString((InputStream) json);
		// Every page is stored before next is read, with the synced value "NO" where the table has
		// that column. Rows build up across pages, so showStored can find the member on any page.
		mDatabaseHelper.createOrUpdate(parseJSON(body), null, "app_staffs", "NO");
		// EOF is the default, so a body that does not parse as JSON, or has no next, ends the
		// paging.
		String nextUrl = "EOF";
		try {
			nextUrl = new JSONObject(body).optString("next", "EOF");
		} catch (Exception e) {
			Log("staff: " + e);
		}
		final String next = nextUrl;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!showStored()) {
					// Reached only while the member is still missing: another page is requested,
					// else an empty next or EOF shows the no-data state.
					if (Utils.isNotEmpty(next) && !next.equalsIgnoreCase("EOF")) request(next);
					else handleExceptions(offlineBody, pBarLayout, "nodata");
				}
			}
		});
	}

	@Override
	public void onImageDownloadComplete(InputStream is, String url, int array_size, int actual_pos, String tag) {
	}

	@Override
	public void onErrorListener(String errorMsg, int statusCode, String url) {
		// Separates no connection ("nonet") from a failed request with a connection ("nodata").
		handleExceptions(offlineBody, pBarLayout, haveNetConnection() ? "nodata" : "nonet");
	}
}
