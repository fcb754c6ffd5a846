/*
 * ImageView that loads its picture from a URL on a background AsyncTask. loadImage first tries the
 * bitmap cache's memory layer and shows a hit at once. On a miss it shows a placeholder, cancels
 * this view's earlier task and starts a new one, which reads or fills the cache, or downloads
 * directly when caching is off, and sets the result when done. The context, placeholder path and
 * loaded flag are static, so every instance shares them.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.RejectedExecutionException;

public class LazyImageView extends ImageView {
    /**
     * Overwritten by every constructor, so it holds the most recently built view's context; the
     * uncached download uses it for resources.
     */
    private static Context mContext;
    /**
     * Shared by all instances: setting it through the three-argument loadImage changes the
     * placeholder every later load shows.
     */
    public static String placeHolderPath = "";

    /**
     * The Interface OnImageLoadedListener.
     */
    public interface OnImageLoadedListener {

        /**
         * On image loaded.
         *
         * @param drawable the drawable
         */
        void onImageLoaded(BitmapDrawable drawable);
    }

    /**
     * The Class ImageUrlAsyncTask.
     */
    private static class ImageUrlAsyncTask extends
            AsyncTask<String, Void, BitmapDrawable> {

        /**
         * The m cache.
         */
        private final BitmapLruCache mCache;

        /**
         * The m image view ref.
         */
        private final WeakReference<ImageView> mImageViewRef;

        /**
         * The m listener.
         */
        private final OnImageLoadedListener mListener;

        /**
         * The m decode opts.
         */
        private final Options mDecodeOpts;

        /**
         * When false the task skips the cache for both lookup and storage.
         */
        private final boolean isCacheEnable;

        /**
         * Instantiates a new image url async task.
         *
         * @param imageView   the image view
         * @param cache       the cache
         * @param decodeOpts  the decode opts
         * @param listener    the listener
         * @param cacheEnable whether the cache is used
         */
        ImageUrlAsyncTask(ImageView imageView, BitmapLruCache cache,
                          Options decodeOpts, OnImageLoadedListener listener, boolean cacheEnable) {
            mCache = cache;
            // A weak reference lets a discarded view be collected while its download is still
            // running.
            mImageViewRef = new WeakReference<ImageView>(imageView);
            mListener = listener;
            mDecodeOpts = decodeOpts;
            this.isCacheEnable = cacheEnable;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected BitmapDrawable doInBackground(final String... params) {
            try {
                // If the view is already gone, the download is skipped entirely.
                if (mImageViewRef.get() == null) {
                    return null;
                }
                final String url = params[0];
                BitmapDrawable result = null;
                if (isCacheEnable) {
                    result = mCache.get(url, mDecodeOpts);
                }
                if (result != null) {
                    Log("Got from Cache: " + url);
                    return result;
                } else {
                    Log("Downloading: " + url);
                    if (isCacheEnable) {
                        Log("Cache is enabled.");
                        HTTPConnection conn = new HTTPConnection();
                        InputStream is = conn.doGet(url);
                        // mCache.put decodes and stores the stream and returns the drawable, so
                        // the next request for this URL can hit the cache.
                        BitmapDrawable b = mCache.put(url, is, mDecodeOpts);
                        conn.closeGetConnection();
                        return b;
                    } else {
                        Log("Cache is not enabled.");
                        // Without caching each load downloads again and the bitmap is never
                        // stored.
                        return new BitmapDrawable(mContext.getApplicationContext().getResources(), ImageUtils.downloadBitmap(url));
                    }
                }
            } catch (Exception e) {
                // Any exception, from network, decoding or a missing context, yields null, which
                // onPostExecute treats as a failed load.
                return null;
            }
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(final BitmapDrawable result) {
            super.onPostExecute(result);
            // onPostExecute is not called for a cancelled task, so a load cancelled by a later
            // loadImage cannot overwrite the newer image.
            final ImageView iv = mImageViewRef.get();
            if (result != null) {
                if (iv != null) {
                    Log("OKAY DRAWABLE");
                    iv.setImageDrawable(result);
                }
                // The listener is called even when the view has been collected, but not when the
                // load failed.
                if (mListener != null) {
                    mListener.onImageLoaded(result);
                }
            } else {
                if (iv != null) {
                    Log("NULL DRAWABLE");
                }
            }

            // Set after every finished task, failures included, and cleared only through
            // setImageLoaded; it only says that some view finished a load.
            isImageLoaded = true;
        }
    }

    /**
     * The current task.
     */
    private ImageUrlAsyncTask mCurrentTask;

    /**
     * The cache.
     */
    protected final BitmapLruCache mCache;
    private static boolean isImageLoaded = false;

    public static boolean isImageLoaded() {
        return isImageLoaded;
    }

    public static void setImageLoaded(boolean isImageLoaded) {
        LazyImageView.isImageLoaded = isImageLoaded;
    }

    /**
     * Instantiates a new lazy image view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public LazyImageView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mCache = CacheManager.getBitmapCacheInstance(mContext);
    }

    /**
     * Instantiates a new lazy image view.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public LazyImageView(final Context context, final AttributeSet attrs,
                         final int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mCache = CacheManager.getBitmapCacheInstance(mContext);
    }

    public LazyImageView(final Context context) {
        super(context);
        mContext = context;
        mCache = CacheManager.getBitmapCacheInstance(mContext);
    }

    public boolean loadImage(boolean isCacheEnabled) {
        // Uses the view's tag as the URL, so a tag must be set first; a null tag throws
        // NullPointerException.
        return loadImage(getTag().toString(), false, null, isCacheEnabled);
    }

    public boolean loadImage(String url, boolean isCacheEnabled) {
        return loadImage(url, false, null, isCacheEnabled);
    }

    public boolean loadImage(String url, boolean isCacheEnabled, String placeHolder) {
        placeHolderPath = placeHolder;
        return loadImage(url, false, null, isCacheEnabled);

    }

    /**
     * Returns true only when the memory cache supplies the image immediately; false means a
     * background load was started or could not be queued.
     */
    public boolean loadImage(final String url, final boolean fullSize,
                             final OnImageLoadedListener listener, boolean isCacheEnabled) {

        if (mCurrentTask != null) {
            // Only one load per view runs at a time; the older task is interrupted so its result
            // is dropped.
            mCurrentTask.cancel(true);
        }

        BitmapDrawable wrapper = null;

        if (isCacheEnabled) {
            wrapper = mCache.getFromMemoryCache(url);
        }

        if (wrapper != null) {
            // Bitmap is cached
            setImageDrawable(wrapper);
            return true;
        } else {
            // If the placeholder path yields no drawable, the image is cleared so a reused view
            // does not show its previous picture while loading.
            Drawable placeHolder = Drawable.createFromPath(placeHolderPath);
            if (placeHolder != null) {
                setImageDrawable(placeHolder);
            } else {
                setImageDrawable(null);
            }
            Options decodeOpts = null;
            // Scaled loads mark decoded bitmaps as high density; a full-size load passes null
            // options.
            if (!fullSize) {
                decodeOpts = new Options();
                decodeOpts.inDensity = DisplayMetrics.DENSITY_HIGH;
            }

            mCurrentTask = new ImageUrlAsyncTask(
                    this, mCache, decodeOpts, listener, isCacheEnabled);
            // A RejectedExecutionException from a full pool is ignored, leaving the placeholder
            // shown and no load pending.
            try {
                // From Honeycomb on, plain execute runs tasks one after another, so the thread
                // pool executor is named to let several images load in parallel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    mCurrentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                } else {
                    mCurrentTask.execute(url);
                }
            } catch (RejectedExecutionException e) {
            }
            return false;
        }

    }

    private static void Log(String message) {
        Logger.logD(LazyImageView.class.getSimpleName(), message);
    }
}
