package com.zentetix.framework;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.RejectedExecutionException;

/**
 * Dynamic Imageview that caches instances of bitmaps into memory. This results with faster image loads since the next time loading an image it is possible to load it from memory.
 */
public class MemCacheableImageView extends CacheableImageView {

    private ImageUriAsyncTask mCurrentTask;
    private final BitmapLruCache mCache;
    /**
     * This is static, so every instance and the static task share the context of the most recently
     * constructed view.
     */
    private static Context mContext;

    public MemCacheableImageView(final Context context, final AttributeSet attrs) {
	super(context, attrs);
	mContext = context;
	mCache = CacheManager.getBitmapCacheInstance(mContext);
    }

    public void clearCache(String url) {
	mCache.remove(url);
    }

    /**
     * Sets the content of this ImageView to the specified Uri after decoding it into a {@link android.graphics.Bitmap Bitmap} using a background task.
     */
    public boolean loadImage(final String uri, boolean fullSize, OnImageLoadedListener listener) {
	// Returns true only on a memory cache hit. It returns false for an empty uri or when a
	// background load was started, even if that load is rejected.
	boolean isHit = true;

	if (uri == null || uri.length() == 0)
	    return false;

	// Cancel existing task
	if (null != mCurrentTask) {
	    // Cancelling the earlier task means its onPostExecute never runs. A slower previous load
	    // therefore cannot overwrite this image.
	    mCurrentTask.cancel(true);
	}

	// Check for cache hit
	String key = CacheManager.keyBuilder(uri);
	final BitmapDrawable wrapper = mCache.getFromMemoryCache(key);
	if (wrapper != null) {
	    // cache hit, set image and bail
	    setImageDrawable(wrapper);
	} else {
	    // cache miss, use background thread
	    BitmapFactory.Options decodeOpts = null;
	    // Only non-full-size loads carry decode options. Full size passes null options to the
	    // cache.
	    if (!fullSize) {
		decodeOpts = new BitmapFactory.Options();
		decodeOpts.inDensity = 240;
	    }
	    mCurrentTask = new ImageUriAsyncTask(this, mCache, decodeOpts, listener);
	    try {
		// From Honeycomb on, execute() runs tasks one at a time, so the thread pool executor is
		// used to load images in parallel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    mCurrentTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, uri);
		} else {
		    mCurrentTask.execute(uri);
		}
	    } catch (RejectedExecutionException e) {
		// the executor refused the task; the image is simply not loaded
	    }

	    isHit = false;
	}
	return isHit;
    }

    /**
     * A listener for receiving notification when an image has been loaded.
     */
    public static interface OnImageLoadedListener {
	public void onImageLoaded(CacheableBitmapDrawable result);
    }

    /**
     * Background task to handle fetching the Bitmap, decode it and put it in the cache.<br>
     * Has two strategies for loading an image:<br>
     * - Check the storage directory for a file with a uri hash filename.<br>
     * - load from the Database.<br>
     */
    private static class ImageUriAsyncTask extends android.os.AsyncTask<String, Void, CacheableBitmapDrawable> {
	
	private final BitmapLruCache mCache;
	private final SQLiteHelper mDatabaseHelper;
	private final WeakReference<ImageView> mImageViewRef;
	private final BitmapFactory.Options mDecodeOpts;
	private final OnImageLoadedListener mListener;

	ImageUriAsyncTask(final ImageView imageView, final BitmapLruCache cache, BitmapFactory.Options decodeOpts, OnImageLoadedListener listener) {
	    mCache = cache;
	    mImageViewRef = new WeakReference<ImageView>(imageView);
	    mDatabaseHelper = SQLiteHelper.getInstance(mContext);
	    mListener = listener;
	    mDecodeOpts = decodeOpts;
	}

	@Override
	protected CacheableBitmapDrawable doInBackground(final String... params) {
	    try {
		// Bail early if we have no ImageView to set a Bitmap into
		if (null == mImageViewRef.get())
		    return null;

		final String uri = params[0];
		CacheableBitmapDrawable result;

		// Check the cache first!
		String key = CacheManager.keyBuilder(uri);
		result = mCache.get(key, mDecodeOpts);

		if (result == null) {

		    // First: do I have it in my storage memory?
		    byte[] resultByteArray = ImageUtils.getImageFromLocal(mContext, uri);

		    // Second:load the image from the database
		    if (resultByteArray == null) {
			resultByteArray = ImageUtils.getImageFromDB(mDatabaseHelper, uri);
		    }

		    if (resultByteArray != null) {
			InputStream imageIs = new ByteArrayInputStream(resultByteArray);
			// Decode it.
			result = mCache.put(key, imageIs, mDecodeOpts);
		    }
		}

		// For background images, or when nothing was found, the main_bg image is also loaded into
		// the cache. Its drawable is not returned; the original result is.
		if (uri.contains("app_std_splash_bg") || (uri.contains("app_bg"))
			|| (uri.contains("main_bg")) || (result == null)) {
		    try {
			// first check if the file stays in the cache
			String uriBg = IPConstants.app_settings.get("main_bg");
			String keyBg = CacheManager.keyBuilder(uriBg);
			CacheableBitmapDrawable resultBg;
			resultBg = mCache.get(keyBg, mDecodeOpts);

			if (resultBg == null) {
			    // If this does not stay in the cache jus retry to reload it into the cache

			    // First: do I have it in my storage memory?
			    byte[] resultByteArrayBg = ImageUtils.getImageFromLocal(mContext, uriBg);

			    // Second:load the image from the database
			    if (resultByteArrayBg == null) {
				resultByteArrayBg = ImageUtils.getImageFromDB(mDatabaseHelper, uriBg);
			    }

			    // We found something, that is great we can put it into memory.
			    if (resultByteArrayBg != null) {
				InputStream imageIsBg = new ByteArrayInputStream(resultByteArrayBg);
				// Decode it.
				mCache.put(keyBg, imageIsBg, mDecodeOpts);
			    }

			}

		    } catch (Exception e) {
			e.printStackTrace();
		    }
		}

		// Null when the image is in none of cache, local storage or database.
		return result;

	    } catch (Exception e) {
		// Any failure yields null, so onPostExecute neither sets an image nor notifies the
		// listener.
		return null;
	    }

	}

	@Override
	protected void onPostExecute(final CacheableBitmapDrawable result) {
	    super.onPostExecute(result);
	    // The listener is called only on success, even if the view is gone.
	    if (null != result) {
		final ImageView iv = mImageViewRef.get();
		if (iv != null) {
		    iv.setImageDrawable(result);
		}
		if (mListener != null) {
		    mListener.onImageLoaded(result);
		}
	    }
	}

    }
}
