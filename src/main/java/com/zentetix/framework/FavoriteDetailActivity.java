package com.zentetix.framework;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shared detail screen of the items the favorites lists open (news, videos, products). Extras:
 * "uniqueid" and, from a favorites list, "from_favorite"="yes": then (or offline) the item is read
 * from its local table; otherwise it is asked from its service (list answer filtered by uniqueid),
 * stored in the local table and shown. The button adds the item to app_favorites under the
 * screen's type, or removes it (FavoriteButton, which the location, event and POI details use too).
 */
abstract class FavoriteDetailActivity extends ZenteTixActivity {

	private String uniqueId;
	private FavoriteButton favButton;

	/** The type of the item in app_favorites. */
	abstract String favoriteType();

	/** The local table of the items. */
	abstract String table();

	/** The service answering the items (getBaseUrl name). */
	abstract String service();

	/** Title, subtitle and text of the item. */
	abstract String[] texts(Map<String, String> item);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_item_detail_layout, R.id.fav_detail_container);
		onCreateContentView();
	}

	@Override
	public void onCreateContentView() {
		uniqueId = getIntent().getStringExtra("uniqueid");
		favButton = new FavoriteButton(this, (Button) findViewById(R.id.fav_detail_favorite), uniqueId, favoriteType());
		ConcurrentHashMap<String, String> local = localRow();
		if (local != null && ("yes".equals(getIntent().getStringExtra("from_favorite")) || !haveNet)) {
			show(local);
		} else {
			showPBar();
			ItemTask task = new ItemTask();
			try {
				task.run(task.getBaseUrl(service()) + "&uniqueid=" + URLEncoder.encode(uniqueId, "UTF-8"));
			} catch (java.io.UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	private ConcurrentHashMap<String, String> localRow() {
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> rows = converter(mDatabaseHelper.getDetailByUniqueId(table(), uniqueId));
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** A detail screen's favorite button: adds the item to app_favorites under its type, or removes it. Hidden until update(). */
	static final class FavoriteButton implements View.OnClickListener {

		private final ZenteTixActivity activity;
		private final Button button;
		private final String uniqueId, type;

		FavoriteButton(ZenteTixActivity activity, Button button, String uniqueId, String type) {
			this.activity = activity;
			this.button = button;
			this.uniqueId = uniqueId;
			this.type = type;
			button.setVisibility(View.GONE);
			button.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (isFavorite()) {
				activity.mDatabaseHelper.deleteFavorite(uniqueId);
			} else if (activity.mDatabaseHelper.addFavorites(uniqueId, type)) {
				activity.addedToFavToast();
			} else {
				activity.existedInFavToast();
			}
			update();
		}

		private boolean isFavorite() {
			return activity.mDatabaseHelper.rowCounterMethod("app_favorites", "uniqueid = ?", uniqueId) > 0;
		}

		/** Shows the button with what a tap does now. */
		void update() {
			button.setText(isFavorite() ? R.string.fav_detail_remove : R.string.fav_detail_add);
			button.setVisibility(View.VISIBLE);
		}
	}

	private void show(Map<String, String> item) {
		String[] t = texts(item);
		int[] ids = { R.id.fav_detail_title, R.id.fav_detail_subtitle, R.id.fav_detail_text };
		for (int i = 0; i < ids.length; i++) {
			TextView tv = (TextView) findViewById(ids[i]);
			tv.setText(t[i] == null ? "" : t[i].trim());
			tv.setVisibility(tv.getText().length() > 0 ? View.VISIBLE : View.GONE);
		}
		ImageView image = (ImageView) findViewById(R.id.fav_detail_image);
		String name = item.get("image") != null ? item.get("image") : "";
		image.setVisibility(name.length() > 0 ? View.VISIBLE : View.GONE);
		if (name.length() > 0) {
			imageLoader.displayImage(FavoriteRowsAdapter.cdnUrl(name, widthDevice, 0), image);
		}
		dismissPBar();
		favButton.update();
	}

	/** Asks the service for the item, stores it and shows it (the local row when the answer has none). */
	private class ItemTask extends AsyncTask {

		ItemTask() {
			super(FavoriteDetailActivity.this, false);
		}

		@Override
		protected Void doInBackground(String... urls) {
			Log("URL CALLED: " + urls[0]);
			CopyOnWriteArrayList<ConcurrentHashMap<String, String>> rows = parseJSON(queryRESTurl(getActivity(), urls[0], offlineBody, pBarLayout));
			if (rows != null && !rows.isEmpty()) {
				mDatabaseHelper.createOrUpdate(rows, null, table(), "NO");
			}
			final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result = rows;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onPrePostExecute(result);
				}
			});
			return null;
		}

		@Override
		public String setupRequest() {
			return null;
		}

		@Override
		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> rows) {
			ConcurrentHashMap<String, String> item = localRow();
			if (item != null) {
				show(item);
			} else {
				handleExceptions(findViewById(R.id.fav_detail_container), offlineBody, pBarLayout, rows == null ? "nonet" : "nodata");
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Utils.registerFlurryAgent(this);
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
}
