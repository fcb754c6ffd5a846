// Stand-in for Android-BitmapCache's BitmapLruCache (expected in this package): a two-level bitmap
// cache, an in-memory LRU (an eighth of the heap) over files in a disk directory.
package com.zentetix.framework;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BitmapLruCache {

	private final Resources mResources;
	private final File mDiskDir;
	private final LruCache<String, CacheableBitmapDrawable> mMemoryCache;

	public BitmapLruCache(Context context, File diskCacheDir) {
		mResources = context.getResources();
		mDiskDir = diskCacheDir;
		mMemoryCache = new LruCache<String, CacheableBitmapDrawable>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, CacheableBitmapDrawable value) {
				Bitmap b = value.getBitmap();
				return Math.max(1, b.getRowBytes() * b.getHeight());
			}
		};
	}

	/** Memory only; no I/O. */
	public CacheableBitmapDrawable getFromMemoryCache(String url) {
		return url == null ? null : mMemoryCache.get(url);
	}

	/** Memory, then the disk file (decoded with opts, which may be null); null on a miss. */
	public CacheableBitmapDrawable get(String url, BitmapFactory.Options opts) {
		CacheableBitmapDrawable result = getFromMemoryCache(url);
		if (result == null && url != null) {
			File file = diskFile(url);
			if (file != null && file.exists()) {
				result = decode(url, BitmapFactory.decodeFile(file.getAbsolutePath(), opts));
			}
		}
		return result;
	}

	/** Stores the stream's bytes on disk, decodes them into memory; null if they are no image. */
	public CacheableBitmapDrawable put(String url, InputStream in, BitmapFactory.Options opts) {
		if (url == null || in == null) {
			return null;
		}
		try {
			byte[] bytes = IOUtils.toByteArray(in);
			CacheableBitmapDrawable result = decode(url, BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts));
			File file = diskFile(url);
			if (result != null && file != null) {
				FileUtils.writeByteArrayToFile(file, bytes);
			}
			return result;
		} catch (IOException e) {
			return null;
		}
	}

	public CacheableBitmapDrawable remove(String url) {
		File file = diskFile(url);
		if (file != null) {
			file.delete();
		}
		return url == null ? null : mMemoryCache.remove(url);
	}

	private CacheableBitmapDrawable decode(String url, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		CacheableBitmapDrawable drawable = new CacheableBitmapDrawable(url, mResources, bitmap);
		mMemoryCache.put(url, drawable);
		return drawable;
	}

	private File diskFile(String url) {
		if (mDiskDir == null || url == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			return new File(mDiskDir, String.format("%032x", new BigInteger(1, digest)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
