// Stand-in for Android-BitmapCache's CacheableImageView (expected in this package): the ImageView
// that shows CacheableBitmapDrawables.
package com.zentetix.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CacheableImageView extends ImageView {

	public CacheableImageView(Context context) {
		super(context);
	}

	public CacheableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
