/*
 * Shows an image fetched from a URL, first looking in an in-memory LRU cache and otherwise
 * clearing the view and downloading on a background AsyncTask. The cache and context are static,
 * so all instances share them and each constructor reassigns them from CacheManager. Each view
 * tracks one download, and starting a new load cancels the previous task. The task holds the view
 * only through a weak reference, and on success it sets the bitmap with FIT_XY scaling, fills the
 * cache when enabled and then calls the optional listener.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.concurrent.RejectedExecutionException;

public class AsyncImageView extends ImageView {
	private static LruCache<String, Bitmap> mLruCache;
	private static Context mContext;
	private ImageUrlAsyncTask mCurrentTask;
	
	public AsyncImageView(final Context context,
			final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mLruCache = CacheManager.getLruCacheInstance(mContext);
	}

	public AsyncImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mLruCache = CacheManager.getLruCacheInstance(mContext);
	}

	public AsyncImageView(final Context context) {
		super(context);
		mContext = context;
		mLruCache = CacheManager.getLruCacheInstance(mContext);
	}
	
	public boolean loadImage(final String url){
		if (mCurrentTask != null)
			mCurrentTask.cancel(true);
		return loadImage(url, null, true);
	}
	
	/**
	 * Returns true only when the bitmap came from the cache and was set at once. False means a
	 * download was started, or was refused by the executor, and the view was left empty.
	 */
	public boolean loadImage(final String url, final OnImageLoadedListener listener, boolean isCacheEnabled){
		// Cancelling first keeps an older, slower download from being delivered over the new
		// image, since a cancelled AsyncTask does not run onPostExecute.
		if (mCurrentTask != null)
			mCurrentTask.cancel(true);
		boolean loaded = true;
		Bitmap wrapper = null;
		if (isCacheEnabled)
			wrapper = getBitmapFromMemCache(url);
		if (wrapper != null)
		{
			setImageBitmap(wrapper);
		}
		else
		{
			setImageDrawable(null);
			mCurrentTask = new ImageUrlAsyncTask(this, listener, isCacheEnabled);
			try{
				// From Honeycomb the thread pool runs downloads in parallel instead of queueing
				// them one after another.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					mCurrentTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, 
							new String[] { url });
				}
				else{
					mCurrentTask.execute(new String[] { url });
				}
			}catch (RejectedExecutionException e){
			}
			loaded = false;
		}
		return loaded;
	}
	
	public interface OnImageLoadedListener{
		void onImageLoaded(Bitmap result);
	}
	
	private static class ImageUrlAsyncTask extends
	android.os.AsyncTask<String, Void, Bitmap> {
		private final WeakReference<ImageView> mImageViewRef;
		private final OnImageLoadedListener mListener;
		private final boolean isCacheEnabled;

		ImageUrlAsyncTask(final ImageView imageView, OnImageLoadedListener listener, boolean cacheEnable) {
			mImageViewRef = new WeakReference<ImageView>(imageView);
			mListener = listener;
			isCacheEnabled = cacheEnable;
		}

		@Override
		protected Bitmap doInBackground(final String... params) {
			Bitmap bitmap = null;
			try {
				// Skips the download when the view has already been collected.
				if (mImageViewRef.get() == null)
					return null;
				final String url = params[0];
				bitmap = ImageUtils.downloadBitmap(url);
				if ((bitmap != null) && (isCacheEnabled))
					addBitmapToMemoryCache(url, bitmap);
			} catch (final Exception e) {
				// Any failure yields null, so onPostExecute neither updates the view nor calls the
				// listener.
				bitmap = null;
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(final Bitmap result) {
			super.onPostExecute(result);
			ImageView iv = mImageViewRef.get();
			if (result != null) {
				if (iv != null)
				{
					iv.setImageBitmap(result);
					iv.setScaleType(ScaleType.FIT_XY);
				}
				// The listener fires for every non-null result, even when the view is gone.
				if (mListener != null)
					mListener.onImageLoaded(result);
			}
		}
	}
	
	private static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		key = CacheManager.keyBuilder(key);
        // Stores only when the key is non-empty and no entry exists, so an earlier bitmap for the
        // same key is kept.
        if (getBitmapFromMemCache(key) == null && Utils.isNotEmpty(key)) {
        	if (bitmap != null)
        		mLruCache.put(key, bitmap);
        }
    }

    private static Bitmap getBitmapFromMemCache(String key) {
    	key = CacheManager.keyBuilder(key);
    	return Utils.isNotEmpty(key) ? mLruCache.get(key) : null;
    }
}
