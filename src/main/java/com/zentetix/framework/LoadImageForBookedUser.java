/*
 * Loads a user's picture off the UI thread into a CircularImageView, then draws a border whose
 * colour depends on which constructor was used. doInBackground reads the URL from the view's tag
 * and checks the shared LRU cache when caching is on. On a miss it downloads the image, using the
 * Facebook download path when that flag is set, and caches any non-null result. onPostExecute
 * scales the bitmap to fit inside the border, picks the border colour and centres the view in its
 * RelativeLayout parent. The view, URL and layout params are stored as fields in doInBackground
 * and read back in onPostExecute.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;
import android.widget.RelativeLayout;

public class LoadImageForBookedUser extends android.os.AsyncTask<CircularImageView, Void, Bitmap> implements IView,IV2JSONKeys{

	private Context mContext;
	private CircularImageView imageView = null;
	private Bitmap bitmap;
	private String url;
	private RelativeLayout.LayoutParams contentParams;
	private int border = 0;
	private int color = 0;
	private String status = "";
	private boolean isColor = false;
	private BitmapDrawable result;
	private boolean cacheEnabled = false;
	private boolean faceBook = false;
	private LruCache<String, Bitmap> mLruCache;

	public LoadImageForBookedUser(Context ctx) {
		mContext = ctx;
	}

	public LoadImageForBookedUser(Context ctx, int border, int color) {
		mContext = ctx;
		// The border is given in density-independent units, but the density is cast to int before
		// multiplying. At density 1.5 a border of 2 therefore becomes 1 * 2 = 2 px, not 3.
		this.border = (int) Utils.getDensity(mContext) * border;
		this.color = color;
		isColor = true;
	}

	public LoadImageForBookedUser(Context ctx, int border, String status) {
		mContext = ctx;
		this.border = (int) Utils.getDensity(mContext) * border;
		this.status = status;
		isColor = false;
	}
	public LoadImageForBookedUser(Context ctx, int border, String status,boolean cacheEnabled) {
		mContext = ctx;
		this.border = (int) Utils.getDensity(mContext) * border;
		this.status = status;
		this.isColor = false;
		this.cacheEnabled = cacheEnabled;
		// Only the cache-enabled constructors fetch the shared cache. doInBackground reaches the
		// cache helpers only when cacheEnabled is true, so the other constructors never use the
		// null mLruCache.
		mLruCache = CacheManager.getLruCacheInstance(ctx);
	}
	public LoadImageForBookedUser(Context ctx, int border, String status,boolean cacheEnabled,boolean faceBook) {
		mContext = ctx;
		this.border = (int) Utils.getDensity(mContext) * border;
		this.status = status;
		this.isColor = false;
		this.cacheEnabled = cacheEnabled;
		this.faceBook = faceBook;
		mLruCache = CacheManager.getLruCacheInstance(ctx);
	}
	@Override
	protected Bitmap doInBackground(CircularImageView... params) {

		imageView = params[0];
		// This cast runs outside the try block, so the view's parent must supply RelativeLayout
		// params.
		contentParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		try {
			// The tag must hold the image URL as a String. Any other tag type throws, the
			// exception is caught below, and the task returns null.
			url = (String) imageView.getTag();
			if(cacheEnabled){
			bitmap = getBitmapFromMemCache(url);
			}
			// bitmap is still null here when caching is off or the cache missed.
			if(bitmap == null){
				if(faceBook)
				   bitmap = ImageUtils.downloadBitmapForFb(url);
				else
				bitmap = ImageUtils.downloadBitmap(url);
				
				// Failed downloads return null and are never cached, so a later task will try the
				// download again.
				if(cacheEnabled && bitmap != null)
					addBitmapToMemoryCache(url, bitmap);
		}
		} catch (IllegalStateException e) {
			
			e.printStackTrace();
		}catch (Exception e) {
			
			e.printStackTrace();
		}
		return bitmap;

	}
	@Override
	protected void onPostExecute(Bitmap result) {
		if(result != null) {
		try {
				// scale the image to fit inside the border on each side
				int boraderPad = 2 * border;
				// For example, a 100x100 px view with a 3 px border gives a 94x94 bitmap. If the
				// view has not been laid out, the width is 0 and createScaledBitmap throws. The
				// catch below then leaves the image unset.
				Bitmap bitmap = Bitmap.createScaledBitmap(result, Math.round(imageView.getWidth()) - boraderPad,Math.round(imageView.getHeight()) - boraderPad, true);
				imageView.setImageBitmap(bitmap);
			
			imageView.setBorderWidth(border);
			contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			// A fixed colour is used only with the colour constructor, an empty status and a
			// non-zero colour. Status-based constructors pick a gender colour, and every other
			// case falls to gray.
			if (isColor && Utils.isEmpty(status) && color != 0)
				imageView.setBorderColor(color);
			else if (!isColor && Utils.isNotEmpty(status)){
				
				// The URL check comes first, so a URL containing "female" wins even when status
				// starts with "m". "f" is matched in any case, but "m" only in lower case. Any
				// other non-empty status gives a transparent border.
				if((status.trim().equalsIgnoreCase("f")) || (url.contains("female"))){
					int femaleColor = Color.MAGENTA;
					if(IPConstants.app_settings.containsKey("app_std_booked_female_user_color") && IPConstants.app_settings.get("app_std_booked_female_user_color") != null){
					femaleColor = ColorParser.parseColor(IPConstants.app_settings.get("app_std_booked_female_user_color"));
					}
					imageView.setBorderColor(femaleColor);
				}else if(status.trim().startsWith("m")){
					int maleColor = Color.BLUE;
					if(IPConstants.app_settings.containsKey("app_std_booked_male_user_color") && IPConstants.app_settings.get("app_std_booked_male_user_color") != null){
						maleColor = ColorParser.parseColor(IPConstants.app_settings.get("app_std_booked_male_user_color"));
					}
					imageView.setBorderColor(maleColor);
				}
				else{
				imageView.setBorderColor(Color.TRANSPARENT);
				}
			}
				else
			{
				int unavailableColor = Color.GRAY;
				imageView.setBorderColor(unavailableColor);
			}

			imageView.setLayoutParams(contentParams);
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		}else{
			// With no bitmap, only the background is cleared; the border and layout stay as they
			// were.
			imageView.setBackgroundColor(0);
		}
	}

	 public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
   	  // Entries are stored under the key CacheManager.keyBuilder derives from the URL. Nothing is
   	  // stored for an empty derived key or a null bitmap.
   	  String decryptedKey = CacheManager.keyBuilder(key);
   	  if (getBitmapFromMemCache(decryptedKey) == null && Utils.isNotEmpty(decryptedKey) && bitmap != null) {
   		  mLruCache.put(decryptedKey, bitmap);
         }
     }
  
   public Bitmap getBitmapFromMemCache(String key) {
 	  // An empty derived key counts as a miss and returns null without touching the cache.
 	  String decryptedKey = CacheManager.keyBuilder(key);
 	  if(Utils.isNotEmpty(decryptedKey)){          
          return mLruCache.get(decryptedKey);
 	  }
        return null;
     }
}
