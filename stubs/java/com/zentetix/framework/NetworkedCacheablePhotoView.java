// Stand-in for the well-known networked, cacheable PhotoView (Android-BitmapCache + PhotoView,
// expected in this package): the photo page's image view. Downloading through the shared bitmap
// cache and the loadImage / isImageLoaded members come from LazyImageView; pinch-zoom is not
// provided.
package com.zentetix.framework;

import android.content.Context;
import android.util.AttributeSet;

public class NetworkedCacheablePhotoView extends LazyImageView {

	public NetworkedCacheablePhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
