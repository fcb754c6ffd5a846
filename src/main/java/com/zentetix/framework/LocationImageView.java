/*
 * Compound view that inflates a layout holding a lazy image view and a location caption, styles
 * the caption from app settings, and loads a remote image into it. loadImage cancels any earlier
 * load and shows a memory-cached drawable at once when caching is allowed. Otherwise it starts an
 * ImageUrlAsyncTask, which decodes through the shared bitmap cache or downloads directly, then
 * sets the drawable and calls the listener on the UI thread. mContext is static, so it holds the
 * context of the most recently built instance, and the nested task uses it for resources.
 */
package com.zentetix.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.RejectedExecutionException;

public class LocationImageView extends LinearLayout {

	private static Context mContext;
	private LazyImageView livLocation;
	private TextView tvLocation;
	private final BitmapLruCache mCache;
	private ImageUrlAsyncTask mCurrentTask;

	public LocationImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		inflater.inflate(R.layout.location_image_view, this, true);
		mCache = CacheManager.getBitmapCacheInstance(mContext);
		findViewsById();
	}

	public LocationImageView(Context context) {
		super(context);
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		inflater.inflate(R.layout.location_image_view, this, true);
		mCache = CacheManager.getBitmapCacheInstance(mContext);
		findViewsById();
	}

	private void findViewsById() {
		livLocation = (LazyImageView) findViewById(R.id.livLcoation);
		tvLocation = (TextView) findViewById(R.id.tvLocation);
		if (IPConstants.app_settings.containsKey("app_std_location_image_view_location_text_font")) {
			Typeface tvTitleTypeface = FontManager.getInstance(mContext).getFont(IPConstants.app_settings.get("app_std_location_image_view_location_text_font"));
			tvLocation.setTypeface(tvTitleTypeface);
		}

		if (IPConstants.app_settings.containsKey("app_std_location_image_view_location_text_size")) {
			// A setting that is not a number makes Float.valueOf throw, and the constructor fails.
			// The value is applied in sp.
			Float size = Float.valueOf(IPConstants.app_settings.get("app_std_location_image_view_location_text_size"));
			tvLocation.setTextSize(size);
		}
		if (IPConstants.app_settings.containsKey("app_std_location_image_view_location_text_color")) {
			tvLocation.setTextColor(ColorParser.parseColor(IPConstants.app_settings.get("app_std_location_image_view_location_text_color")));
		}
	}

	/**
	 * Null or empty text leaves the previous caption in place.
	 */
	public void setLocationName(String locationText){
		if (Utils.isNotEmpty(locationText)) {
			tvLocation.setText(locationText);
		}
	}
	@SuppressLint("InlinedApi")
	public boolean loadImage(String url, boolean crop, final OnImageLoadedListener listener,boolean cacheEnable) {
		// True means the image came from the memory cache synchronously. False means a background
		// load was started or attempted.
		boolean cachedUsed = true;

		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so an older load cannot
		// overwrite the image from this call.
		if (mCurrentTask != null) {
			mCurrentTask.cancel(true);
		}

		BitmapDrawable wrapper = null;
		if (cacheEnable) {
			wrapper = mCache.getFromMemoryCache(url);
		}

		if (wrapper != null) {
			livLocation.setImageDrawable(wrapper);
		} else {
			// The old image is cleared so it does not show while the new one loads.
			livLocation.setImageDrawable(null);

			BitmapFactory.Options decodeOpts = null;
			if (!crop) {
				decodeOpts = new BitmapFactory.Options();
				// When crop is false, the decoder treats the source as 320 dpi. When crop is true,
				// null options are passed and defaults apply.
				decodeOpts.inDensity = 320;
			}
			mCurrentTask = new ImageUrlAsyncTask(livLocation, mCache, decodeOpts, listener, cacheEnable);

			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// On API 11 and later, loads go to the shared thread pool and run in parallel.
					// Earlier versions use plain execute.
					mCurrentTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, url);
				} else {
					mCurrentTask.execute(url);
				}
			} catch (RejectedExecutionException e) {
			}

			// A rejected execution is swallowed. The method still returns false, the image stays
			// empty and the listener is never called.
			cachedUsed = false;
		}

		return cachedUsed;
	}

	/**
	 * Static, so it holds no reference to the outer view. The target ImageView is held only
	 * weakly, so a pending load does not keep it alive.
	 */
	private static class ImageUrlAsyncTask extends android.os.AsyncTask<String, Void, BitmapDrawable> {
		private final BitmapLruCache mCache;
		private final WeakReference<ImageView> mImageViewRef;
		private final OnImageLoadedListener mListener;
		private final BitmapFactory.Options mDecodeOpts;
		private final boolean isCacheEnable;
		ImageUrlAsyncTask(ImageView imageView, BitmapLruCache cache, BitmapFactory.Options decodeOpts, OnImageLoadedListener listener,boolean cacheEnable) {
			mCache = cache;
			mImageViewRef = new WeakReference<ImageView>(imageView);
			mListener = listener;
			mDecodeOpts = decodeOpts;
			isCacheEnable = cacheEnable;

		}

		@Override
		protected BitmapDrawable doInBackground(String... params) {
			BitmapDrawable result = null;

			try {
				// If the view has already been collected, no download is done.
				if (mImageViewRef.get() == null) {
					return result;
				}

				String url = params[0];
				if(isCacheEnable)
				result = mCache.get(url, mDecodeOpts);
				if (result == null) {
                    if (isCacheEnable) {
					HTTPConnection connection = new HTTPConnection();
					InputStream stream = connection.doGet(url);
					// The stream is handed to the cache, which stores it and returns the drawable
					// built from it.
					result = mCache.put(url, stream, mDecodeOpts);
                    }else{
                    	// The uncached path downloads directly and builds the drawable with the
                    	// application resources from the static context.
                    	result = new BitmapDrawable(mContext.getApplicationContext().getResources(),ImageUtils.downloadBitmap(url));
                    }
				}
			} catch (Exception e) {
				// Any failure yields null, so onPostExecute changes nothing and skips the
				// listener.
				result = null;
			}

			return result;
		}

		@Override
		protected void onPostExecute(BitmapDrawable result) {
			super.onPostExecute(result);

			ImageView iv = mImageViewRef.get();
			// The listener is called only on success, even when the view has been collected.
			if (result != null) {
				if (iv != null) {
					iv.setImageDrawable(result);
				}

				if (mListener != null) {
					mListener.onImageLoaded(result);
				}
			}
		}
	}

	/**
	 * Callback that receives the drawable once a background load has succeeded.
	 */
	public static interface OnImageLoadedListener {
		public void onImageLoaded(BitmapDrawable result);
	}
}
