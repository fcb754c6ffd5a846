/*
 * Loads a booking item's image off the UI thread into a CircularImageView, reading the URL from
 * the view's tag and using the shared LRU cache when enabled. onPostExecute then shows the bitmap
 * unscaled and sizes the view to a square. It aligns the view left and vertically centred, and
 * colours the border by booking status. Layout changes are made only when the view's params were
 * RelativeLayout params, which doInBackground records in contentParams.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;
import android.widget.RelativeLayout;

public class LoadImageForBooking extends android.os.AsyncTask<CircularImageView, Void, Bitmap> implements IView,IV2JSONKeys{

	private Context mContext;
	private CircularImageView imageView = null;
	private Bitmap bitmap;
	private String url;
	private RelativeLayout.LayoutParams contentParams;
	private int border = 0;
	/**
	 * Only the (ctx, border, color) constructor sets isColor, and it overwrites this value. So
	 * this default white never reaches the border.
	 */
	private int color = Color.WHITE;
	private String status = "";
	private boolean isColor = false;
	private BitmapDrawable result;
	private boolean cacheEnabled = false;
	private LruCache<String, Bitmap> mLruCache;

	public LoadImageForBooking(Context ctx) {
		mContext = ctx;
	}

	public LoadImageForBooking(Context ctx, int border, int color) {
		mContext = ctx;
		this.border = (int) Utils.getDensity(mContext) * border;
		this.color = color;
		isColor = true;
	}

	public LoadImageForBooking(Context ctx, int border, String status) {
		mContext = ctx;
		this.border = (int) Utils.getDensity(mContext) * border;
		this.status = status;
		isColor = false;
	}

	public LoadImageForBooking(Context ctx, int border, String status,boolean cacheEnabled) {
		mContext = ctx;
		this.border = (int) Utils.getDensity(mContext) * border;
		this.status = status;
		// This constructor leaves isColor false, so the border follows the status string.
		this.cacheEnabled = cacheEnabled;
		mLruCache = CacheManager.getLruCacheInstance(ctx);
	}

	@Override
	protected Bitmap doInBackground(CircularImageView... params) {

		imageView = params[0];
		// Other layout param types leave contentParams null, and onPostExecute then skips every
		// layout change.
		if(imageView.getLayoutParams() instanceof RelativeLayout.LayoutParams)
		   contentParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		
		try {
			url = (String) imageView.getTag();
			
			if(cacheEnabled){
				bitmap = getBitmapFromMemCache(url);
				}
				// Without caching, or on a cache miss, the image is downloaded. Only a non-null
				// result is cached.
				if(bitmap == null){
					bitmap = ImageUtils.downloadBitmap(url);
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
		// With a null result nothing is changed: no image, no border and no layout update.
		try{
		if(result != null) {
		imageView.setImageBitmap(result);
		// square view sized to the image height
		int imageWidth = result.getHeight();
		if(contentParams!= null){
			contentParams.width = imageWidth;
			contentParams.height = imageWidth;
			contentParams.addRule(RelativeLayout.CENTER_VERTICAL);
			contentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}
		imageView.setBorderWidth(border); 
		// "booked" and "enqueued" are matched exactly after trimming. Each uses its app-setting
		// colour when one is present, falling back to green or the fixed hex value. Any other
		// status, or an empty one, gives gray.
		if (isColor && Utils.isEmpty(status) && color != 0)
			imageView.setBorderColor(color);
		else if (!isColor && Utils.isNotEmpty(status)){
			if(status.trim().equals("booked")){
				int downloadColor = Color.GREEN;
				if(IPConstants.app_settings.containsKey("app_std_booking_available_item_color") && IPConstants.app_settings.get("app_std_booking_available_item_color") != null){
					downloadColor = ColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_available_item_color"));
				}
				imageView.setBorderColor(downloadColor);
			}else if(status.trim().equals("enqueued")){
				int queueColor = ColorParser.parseColor("#f09f1f");
				if(IPConstants.app_settings.containsKey("app_std_booking_queue_item_color") && IPConstants.app_settings.get("app_std_booking_queue_item_color") != null){
					queueColor = ColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_queue_item_color"));
				}
				imageView.setBorderColor(queueColor);
			}else{
				imageView.setBorderColor(Color.GRAY);
			}
		}else{
			imageView.setBorderColor(Color.GRAY);
		}
		if(contentParams!= null){
		    imageView.setLayoutParams(contentParams);
		}
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	 public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
   	  String decryptedKey = CacheManager.keyBuilder(key);
   	  if (getBitmapFromMemCache(decryptedKey) == null && Utils.isNotEmpty(decryptedKey) && bitmap != null) {
   		  mLruCache.put(decryptedKey, bitmap);
         }
     }
  
     public Bitmap getBitmapFromMemCache(String key) {
   	  String decryptedKey = CacheManager.keyBuilder(key);
   	  if(Utils.isNotEmpty(decryptedKey)){          
            return mLruCache.get(decryptedKey);
   	  }
          return null;
     } 

}
