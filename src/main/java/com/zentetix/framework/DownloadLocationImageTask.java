/*
 * Loads an image for a LinearLayout whose tag holds the URL, checking a shared in-memory LruCache
 * before downloading and storing new downloads in it, then sets the image as the layout's
 * background. Images narrower than the device width keep their natural size, while wider ones
 * shrink to that width with the height in proportion. Each constructor sets the static cache field
 * from CacheManager, so the static cache helpers depend on at least one task having been
 * constructed first.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.view.Gravity;
import android.widget.LinearLayout;

public class DownloadLocationImageTask extends AsyncTask<LinearLayout, Void, Bitmap> {

	private Bitmap bitmap;
	private BitmapDrawable result;
	private LinearLayout mView;
	private LinearLayout.LayoutParams mLayoutParams;
	private LinearLayout pLayout;
	private int widthDevice = 0;

	private Activity mActivity;
	private static LruCache<String, Bitmap> mLruCache;

	private static final int VISIBLE = 0;
	private static final int GONE = 8;

	public DownloadLocationImageTask(int widthDevice, Activity activity, LinearLayout pLayout) {
		this.widthDevice = widthDevice;
		this.mActivity = activity;
		this.pLayout = pLayout;
		mLruCache = CacheManager.getLruCacheInstance(mActivity);
	}

	@Override
	protected Bitmap doInBackground(LinearLayout... view) {
		if (view != null && view.length > 0) {
			mView = view[0];
			if (mView != null) {
				// The cast assumes the view sits inside a LinearLayout; onPostExecute edits this
				// params object and applies it again.
				mLayoutParams = (LinearLayout.LayoutParams) mView.getLayoutParams();
				try {
					// The view's tag holds the image URL; use the memory cache before downloading
					String tag = (String) mView.getTag();
					bitmap = getBitmapFromMemCache(tag);
					if(bitmap == null){
						bitmap = ImageUtils.downloadBitmap(tag);
						addBitmapToMemoryCache(tag, bitmap);
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Returns the bitmap field, which stays null when no view is given or when the cache
		// lookup and the download both yield nothing.
		return bitmap;
	}

	/**
	 * Sets the downloaded image as background, sizes the view and hides the progress layout.
	 */
	@Override
	protected void onPostExecute(Bitmap icon) {
		// A recycled bitmap is handled like a failed download and hides both views.
		if (icon != null && !icon.isRecycled()) {
			try {
				int picWidth = icon.getWidth();
				int picHeight = icon.getHeight();
				result = new BitmapDrawable(mActivity.getApplication().getResources(), icon);
				mView.setBackgroundDrawable(result);
				mView.setGravity(Gravity.CENTER_HORIZONTAL);
				if (!Utils.isTablet(mActivity)) {

					// On phones a narrower image keeps its own size; a 1080 wide device and a
					// 2160x1000 image give a ratio of 0.5 and a 1080x500 layout.
					if (picWidth < widthDevice) {
						mLayoutParams.width = picWidth;
						mLayoutParams.height = picHeight;
					} else {
						float Xratio = (float) widthDevice / picWidth;
						int scaledHeight1 = Math.round(picHeight * Xratio);
						mLayoutParams.width = widthDevice;
						mLayoutParams.height = scaledHeight1;
					}
					pLayout.setVisibility(GONE);
					mView.setLayoutParams(mLayoutParams);

				} else {
					if (picWidth > widthDevice) {
						int widthTab = widthDevice;
						float Xratio = (float) (widthTab + 0) / picWidth;
						int scaledHeight1 = Math.round(picHeight * Xratio);
						mLayoutParams.width = widthDevice;
						mLayoutParams.height = scaledHeight1;
					} else {
						// Center the smaller image horizontally
						int val = (widthDevice - picWidth) / 2;
						mLayoutParams.setMargins(val, 0, val, 0);
						mLayoutParams.width = picWidth;
						mLayoutParams.height = picHeight;
					}
					pLayout.setVisibility(GONE);
					mView.setLayoutParams(mLayoutParams);
				}
				if (pLayout.getVisibility() == GONE) {
					mView.setVisibility(VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				pLayout.setVisibility(GONE);
				mView.setVisibility(GONE);
			}
		} else {
			pLayout.setVisibility(GONE);
			mView.setVisibility(GONE);
		}
	}

	public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (Utils.isNotEmpty(key) && bitmap != null) {
			String newKey = CacheManager.keyBuilder(key);
			// The lookup prevents an existing cache entry from being replaced.
			if (getBitmapFromMemCache(newKey) == null) {
				mLruCache.put(newKey, bitmap);
			}
		}
	}

	public static Bitmap getBitmapFromMemCache(String key) {
		String newKey = CacheManager.keyBuilder(key);
		return mLruCache.get(newKey);
	}
}
