/*
 * Turns text into a QR code bitmap. ZXing encodes it as UTF-8 into a bit matrix, and each set
 * module becomes a black pixel and each clear one a white pixel in an ARGB bitmap.
 */
package com.zentetix.framework;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Renders a code as a square black-on-white QR code bitmap.
 */
public class QRCodeEncoder {

	/** Returns null for null or empty contents. */
	public static Bitmap encodeVCodeAsBitmap(String contents, int sizePx) throws WriterException {
		if (contents == null || contents.length() == 0)
			return null;
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// Non-ASCII text is encoded as UTF-8 bytes.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, sizePx, sizePx, hints);
		// The size is read back from the matrix rather than assumed to be sizePx.
		int w = matrix.getWidth(), h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}
}
