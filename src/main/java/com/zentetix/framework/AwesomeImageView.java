/*
 * ImageView that shows either an icon-font glyph as an IconDrawable or a bitmap whose image key is
 * looked up in the app settings map and loaded through BitmapLoader.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

public class AwesomeImageView extends ImageView {
	protected final Context mContext;
	public AwesomeImageView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public AwesomeImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public AwesomeImageView(final Context context) {
		super(context);
		mContext = context;
		init();

	}

	private void init() {
	}

	public void setAwesomeFontIcon(Iconify.IconValue icon) {
		Drawable drawable = new IconDrawable(getContext(), icon);
		if (drawable != null)
			setImageDrawable(drawable);
	}

	/**
	 * Two lookups: the given key maps to an image key in app_settings, which BitmapLoader
	 * resolves. An empty key, a missing entry or a null result leaves the current image unchanged,
	 * and any exception, such as a drawable that is not a BitmapDrawable, is printed and ignored.
	 */
	public void setImageByKey(String key){
		if (Utils.isNotEmpty(key)){
			try{
				if (IPConstants.app_settings.containsKey(key)){
					String imageKey = IPConstants.app_settings.get(key);
					if (Utils.isNotEmpty(imageKey)){
						BitmapDrawable icon=(BitmapDrawable) BitmapLoader.getImage(imageKey, mContext);
						if (icon != null)
							setImageDrawable(icon);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
