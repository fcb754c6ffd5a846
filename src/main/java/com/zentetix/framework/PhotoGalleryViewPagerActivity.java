/*
 * Shows photos full screen in a pager from one of two sources. A serializable file-name list fills
 * the lists at once, with no captions. A gallery id instead starts GalleryTask, which reads image
 * names and captions in the background and hands them to the UI thread. Either path ends in
 * onCreateContentView. That method shows the no-data body for an empty list, or else sets a
 * state-keeping fragment adapter over the same two lists and jumps to the clamped start page.
 */
package com.zentetix.framework;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Full-screen photos, one PhotoGalleryFragment a page, opened at the extra "position" (or
 * "imageNumber"). The photos are the file names of the extra "imageList", or the gallery "Gid"
 * loaded from getgalleries (captions from the photos' names).
 */
public class PhotoGalleryViewPagerActivity extends ZenteTixActivity {

	private HackyViewPager mPager;
	/**
	 * Kept index for index with captions; getItem reads both at the same position.
	 */
	private final ArrayList<String> images = new ArrayList<String>();
	private final ArrayList<String> captions = new ArrayList<String>();
	private int startPosition;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPager = new HackyViewPager(this);
		mPager.setId(R.id.pager);
		bodyContainer.addView(mPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// "position" wins, then "imageNumber", then 0.
		startPosition = in.getIntExtra("position", in.getIntExtra("imageNumber", 0));
		Object list = in.getSerializableExtra("imageList");
		// A missing or non-list extra falls to the gallery branch; with neither extra the pager
		// gets no adapter.
		if (list instanceof List) {
			for (String image : (List<String>) list) {
				images.add(image);
				captions.add("");
			}
			onCreateContentView();
		} else if (Utils.isNotEmpty(in.getStringExtra("Gid"))) {
			showPBar();
			// run is given the URL that setupRequest builds from the "Gid" extra.
			final GalleryTask task = new GalleryTask();
			task.run(task.setupRequest());
		}
	}

	@Override
	public void onCreateContentView() {
		dismissPBar();
		// Reached both for an empty list extra and for a gallery that failed or returned no
		// photos.
		if (images.isEmpty()) {
			handleExceptions(offlineBody, pBarLayout, "nodata");
			return;
		}
		mPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int i) {
				// Each page gets its full URL (PAGER_URL plus the file name), its caption, its
				// index and the total count.
				return PhotoGalleryFragment.newFragmentInstance(PAGER_URL + images.get(i), captions.get(i), i, images.size());
			}

			@Override
			public int getCount() {
				return images.size();
			}
		});
		// Clamps the start page, so 7 with three images opens page 2, and -1 opens page 0.
		mPager.setCurrentItem(Math.min(Math.max(startPosition, 0), images.size() - 1));
	}

	private class GalleryTask extends AsyncTask {
		GalleryTask() {
			super(PhotoGalleryViewPagerActivity.this, false);
		}

		@Override
		public String setupRequest() {
			return getBaseUrl("getgalleries") + "&uniqid=" + in.getStringExtra("Gid");
		}

		@Override
		protected Void doInBackground(String... urls) {
			// Local lists, so the shared lists change only on the UI thread that the adapter reads
			// from.
			final ArrayList<String> found = new ArrayList<String>(), names = new ArrayList<String>();
			try {
				JSONArray photos = new JSONArray(queryRESTurl(getActivity(), urls[0], offlineBody, pBarLayout));
				for (int i = 0; i < photos.length(); i++) {
					JSONObject photo = photos.getJSONObject(i);
					found.add(photo.optString("image"));
					names.add(photo.optString("name"));
				}
			} catch (Exception e) {
				Logger.logD(tag, e);
			}
			// Added on the UI thread, then the pager is built; the result is always null.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					images.addAll(found);
					captions.addAll(names);
					onCreateContentView();
				}
			});
			return null;
		}

		@Override
		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
		}
	}
}
