/*
 * Shows one item's detail screen, filled from the first source that has the item: the serialized
 * "row" extra, the local table row for the uniqueid, or a request to the service. Subclasses
 * change the table, service, favorite type, section and subtitle by overriding the small methods,
 * and the rest of the screen is built from the shared item map. onCreateContentView runs once the
 * item is known, either straight from onCreate or from DetailTask after the answer. It then wires
 * the map, favorite button, photos, comments and share fields.
 */
package com.zentetix.framework;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One location (extra "uniqueid"): picture, name, address and text, a map of it, its photos (when
 * it names a gallery_id), the latest comment with the way into the comments, and the share
 * buttons. The row comes from the extra "row", else the local table, else the service by
 * uniqueid. EventDetailActivity and POIDetailActivity show their items the same way. The favorite
 * button adds the item to app_favorites under favoriteType(), or removes it.
 */
public class LocationDetailActivity extends SocialShareActivity {

	/**
	 * Filled before onCreateContentView and read by its listeners and by subtitle(); empty means
	 * no source had the item.
	 */
	protected final ConcurrentHashMap<String, String> item = new ConcurrentHashMap<String, String>();
	protected String uniqueId;

	/** The local table of the items. */
	protected String table() {
		return "app_locations";
	}

	/** The service answering the item by uniqueid. */
	protected String api() {
		return "getlocations";
	}

	/** The type of the item in app_favorites, as its favorites list reads it. */
	protected String favoriteType() {
		return "location";
	}

	/** The section of the item's comments and shares. */
	protected String section() {
		return "locations";
	}

	/** The line under the title. */
	protected String subtitle() {
		// Example: address "Main St 1" and city "Rome" give "Main St 1 · Rome". A missing or blank
		// part is left out together with its separator.
		return FavoriteRowsAdapter.join(item.get("address"), item.get("city"));
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		detailView = setContentView(R.layout.item_detail_layout, R.id.detail_container);
		uniqueId = in.getStringExtra("uniqueid");
		Serializable row = in.getSerializableExtra("row");
		// Only a Map extra is used. Any other serialized value falls through to the local table
		// lookup.
		if (row instanceof Map) {
			item.putAll((Map<String, String>) row);
		} else if (Utils.isNotEmpty(uniqueId)) {
			Cursor c = mDatabaseHelper.getDetailByUniqueId(table(), uniqueId);
			// Only the first matching row is copied. The cursor is converted before it is handed
			// to manageCursor.
			if (c.getCount() > 0) item.putAll(converter(c).get(0));
			Utils.manageCursor(c);
		}
		// The service is asked only when no source gave a row and there is a uniqueid. With no
		// uniqueid the screen goes straight to the error view.
		if (item.isEmpty() && Utils.isNotEmpty(uniqueId)) {
			showPBar();
			DetailTask task = new DetailTask();
			task.run(task.setupRequest());
		} else {
			onCreateContentView();
		}
	}

	@Override
	public void onCreateContentView() {
		super.onCreateContentView();
		// Hides the progress bar that onCreate shows before a request.
		dismissPBar();
		if (item.isEmpty()) {
			// The error kind follows haveNet: "nodata" when online, "nonet" otherwise.
			handleExceptions(offlineBody, pBarLayout, haveNet ? "nodata" : "nonet");
			return;
		}
		// "name" is preferred, and "title" is used for items that have no name.
		String title = Utils.isNotEmpty(item.get("name")) ? item.get("name") : item.get("title");
		((TextView) findViewById(R.id.detail_title)).setText(title);
		((TextView) findViewById(R.id.detail_subtitle)).setText(subtitle());
		((TextView) findViewById(R.id.detail_text)).setText(item.get("text"));
		ImageView pic = (ImageView) findViewById(R.id.detail_image);
		if (Utils.isNotEmpty(item.get("image"))) {
			imageLoader.displayImage(FavoriteRowsAdapter.cdnUrl(item.get("image"), widthDevice, 0), pic);
		} else {
			pic.setVisibility(View.GONE);
		}

		View map = findViewById(R.id.detail_map);
		final String lat = item.get("lat"), lng = item.get("lng");
		// A latitude of exactly 0 counts as no position, so the map stays hidden.
		boolean located = Utils.isNotEmpty(lat) && Utils.isNotEmpty(lng) && Double.parseDouble(lat) != 0;
		map.setVisibility(located ? View.VISIBLE : View.GONE);
		map.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LocationsOnMapActivity.class);
				// The map screen gets the current position from gps (0 when there is no fix) along
				// with the item's coordinates as strings and the table name.
				intent.putExtra("CurLat", gps.getLatitude());
				intent.putExtra("CurLng", gps.getLongitude());
				intent.putExtra("table", table());
				intent.putExtra("det_lat", lat);
				intent.putExtra("det_lng", lng);
				startActivity(intent);
			}
		});
		// The button object is not kept: its click listener holds everything it needs, and
		// update() shows the button with the add or remove label.
		new FavoriteDetailActivity.FavoriteButton(this, (Button) findViewById(R.id.fav_detail_favorite), uniqueId, favoriteType()).update();
		View photos = findViewById(R.id.detail_photos);
		photos.setVisibility(Utils.isNotEmpty(item.get("gallery_id")) ? View.VISIBLE : View.GONE);
		photos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), PhotoGalleryGridActivity.class).putExtra("Gid", item.get("gallery_id")));
			}
		});

		UserCommentsView comments = (UserCommentsView) findViewById(R.id.detail_comments);
		comments.setActivity(this);
		comments.setContent_id(uniqueId);
		comments.setSection_id(section());
		comments.setUser_id(MainApplication.getResourceDescriptor().getUser_id());
		comments.setInstance("0");
		comments.init();
		// The comment listener opens the comments with the keyboard requested; the view listener
		// opens them without it.
		comments.setOnCommentClickListener(commentsListener(true));
		comments.setOnViewClickListener(commentsListener(false));

		// Share state for the share listeners inherited from SocialShareActivity. mImageUrl is set
		// only when the item has an image.
		mUniqueId = uniqueId;
		sectionId = section();
		mTitle = title;
		mDescription = subtitle();
		mUrl = item.get("url");
		mImage = item.get("image");
		if (Utils.isNotEmpty(mImage)) {
			mImageUrl = FavoriteRowsAdapter.cdnUrl(mImage, widthDevice, 0);
		}
		btnFacebook = (CustomButton) findViewById(R.id.share_facebook);
		btnMsgShare = (CustomButton) findViewById(R.id.share_message);
		twitterMsgShare = (CustomButton) findViewById(R.id.share_twitter);
		btnFacebook.setOnClickListener(fbShareListener);
		btnMsgShare.setOnClickListener(msgShareListener);
		twitterMsgShare.setOnClickListener(twitterShareListener);
	}

	private View.OnClickListener commentsListener(final boolean keyboard) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), UserCommentsActivity.class);
				intent.putExtra(UserCommentsActivity.CONTENT_ID, uniqueId);
				intent.putExtra(UserCommentsActivity.SECTION_ID, section());
				if (keyboard) intent.putExtra(UserCommentsActivity.SHOW_KEYBOARD, "yes");
				startActivity(intent);
			}
		};
	}

	private class DetailTask extends AsyncTask {
		DetailTask() {
			super(LocationDetailActivity.this, false);
		}

		@Override
		public String setupRequest() {
			// The service address from getBaseUrl(api()), with the item picked by its uniqueid.
			return getBaseUrl(api()) + "&uniqueid=" + uniqueId;
		}

		@Override
		protected Void doInBackground(String... urls) {
			// The request runs in the background. Its rows are handed to the UI thread because
			// onCreateContentView touches views.
			final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> rows = parseJSON(queryRESTurl(getActivity(), urls[0], offlineBody, pBarLayout));
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onPrePostExecute(rows);
				}
			});
			return null;
		}

		@Override
		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> rows) {
			// Only the first row is merged. With no answer the item stays empty, and
			// onCreateContentView shows the error view.
			if (rows != null && rows.size() > 0) item.putAll(rows.get(0));
			onCreateContentView();
		}
	}
}
