// Stand-in for Android-BitmapCache's CacheableBitmapDrawable (expected in this package): a
// BitmapDrawable that remembers the url it was cached under.
package com.zentetix.framework;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class CacheableBitmapDrawable extends BitmapDrawable {

	private final String mUrl;

	CacheableBitmapDrawable(String url, Resources resources, Bitmap bitmap) {
		super(resources, bitmap);
		mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}
}
