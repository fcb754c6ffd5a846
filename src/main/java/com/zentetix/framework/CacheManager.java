package com.zentetix.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The app's bitmap caches, cache keys and the default settings bundled with the app.
 */
public class CacheManager {

	/** Asset holding the settings seeded on first launch: [{"key","value","type"}, ...]. */
	private static final String DEFAULT_SETTINGS_ASSET = "default_settings.json";

	private static LruCache<String, Bitmap> lruCache;
	private static BitmapLruCache bitmapCache;

	/**
	 * One memory cache of an eighth of the heap, sized in kilobytes.
	 */
	public static synchronized LruCache<String, Bitmap> getLruCacheInstance(Context context) {
		if (lruCache == null) {
			int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
			lruCache = new LruCache<String, Bitmap>(maxKb) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
				}
			};
		}
		return lruCache;
	}

	/**
	 * One memory and disk cache (disk in PathManager's image cache folder).
	 */
	public static synchronized BitmapLruCache getBitmapCacheInstance(Context context) {
		if (bitmapCache == null) {
			bitmapCache = new BitmapLruCache(context.getApplicationContext(),
					new File(PathManager.getInstance(context).getImgCacheDir()));
		}
		return bitmapCache;
	}

	public static Bitmap getBitmapFromMemCache(String key) {
		if (key == null || lruCache == null) {
			return null;
		}
		return lruCache.get(key);
	}

	public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (key == null || bitmap == null) {
			return;
		}
		LruCache<String, Bitmap> cache = lruCache != null ? lruCache : getLruCacheInstance(null);
		if (cache.get(key) == null) {
			cache.put(key, bitmap);
		}
	}

	/**
	 * Cache key of a URL: its MD5 in hex.
	 */
	public static String keyBuilder(String url) {
		return Md5Encoder.encode(url);
	}

	/**
	 * The default settings bundled with the app (empty when the asset is missing).
	 */
	public static ArrayList<Hashtable<String, String>> getSettings() {
		ArrayList<Hashtable<String, String>> settings = new ArrayList<Hashtable<String, String>>();
		Context context = MainApplication.getAppContext();
		if (context == null) {
			return settings;
		}
		InputStreamReader reader = null;
		try {
			reader = new InputStreamReader(context.getAssets().open(DEFAULT_SETTINGS_ASSET), "UTF-8");
			ArrayList<Hashtable<String, String>> parsed = new Gson().fromJson(reader,
					new TypeToken<ArrayList<Hashtable<String, String>>>() {
					}.getType());
			if (parsed != null) {
				settings = parsed;
			}
		} catch (Exception e) {
			Logger.logD(CacheManager.class.getSimpleName(), e);
		} finally {
			IoUtils.closeStream(reader);
		}
		return settings;
	}
}
