package com.zentetix.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * Images of the image pack (files named by settings values in PathManager's image folder) and
 * resource images, as drawables.
 */
public class BitmapLoader {

	private static Bitmap decode(String fileName, Context context) {
		if (Utils.isEmpty(fileName)) {
			return null;
		}
		File file = new File(PathManager.getInstance(context).getImgDir(), fileName);
		if (!file.exists()) {
			return null;
		}
		try {
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		} catch (OutOfMemoryError e) {
			Logger.logD(BitmapLoader.class.getSimpleName(), e);
			return null;
		}
	}

	private static Drawable scaled(Bitmap bitmap, float scale, Context context) {
		if (bitmap == null) {
			return null;
		}
		int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap, width, height, true));
	}

	/**
	 * The image file as a BitmapDrawable, or null when it is missing.
	 */
	public static Drawable getImage(String fileName, Context context) {
		Bitmap bitmap = decode(fileName, context);
		return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
	}

	public static Drawable getScaledImage(String fileName, float scale, Context context) {
		return scaled(decode(fileName, context), scale, context);
	}

	public static Drawable getScaledImageDrawable(int drawableRes, float scale, Context context) {
		return scaled(BitmapFactory.decodeResource(context.getResources(), drawableRes), scale, context);
	}

	/**
	 * The image tinted with colors[0]; untinted when colors is null or empty.
	 */
	public static Drawable getMaskedImage(String fileName, Context context, int[] colors) {
		Drawable image = getImage(fileName, context);
		if (image != null && colors != null && colors.length > 0) {
			image.mutate().setColorFilter(colors[0], PorterDuff.Mode.SRC_IN);
		}
		return image;
	}
}
