/*
 * Loads bitmaps from three places: files in the image directory found through a settings key,
 * blobs in the SQLite store, and an in-memory LRU cache shared through CacheManager. Key-based
 * lookups try the file first and fall back to the database, while URL-based lookups only read the
 * cache. As an HttpBackgroundThread download listener it decodes each finished stream into the
 * cache. For a batch, it calls the registered OnImageManagerListener once, at the position chosen
 * by getNotifierPosition. Decode and lookup failures are logged and become null results rather
 * than thrown exceptions.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ImageManager implements HttpBackgroundThread.OnDownloadListener{

	private LruCache<String,Bitmap> cache;
	private Context context = null;
	private SQLiteHelper sqlHelper;
	private OnImageManagerListener onImangeManagerListener;
	
	public ImageManager(Context context){
		cache = CacheManager.getLruCacheInstance(context);
		this.context = context;
		sqlHelper = SQLiteHelper.getInstance(context);
	}
	/**
	 * Return an image from local storage, falling back to the DB
	 */
	public Bitmap getImageF(String key){
		String filename = IPConstants.app_settings.get(key);
		Bitmap image =  getImageFromLocal(filename);
		
		if(image==null){
			// Try from DB
			try {
				byte[] imageFDB = ImageUtils.getImageFDB(sqlHelper,key);
				// getImageFDB returns null for a missing row or a blob of one byte or less;
				// imageFDB.length then throws a NullPointerException, which the catch below logs,
				// and null is returned.
				image =  BitmapFactory.decodeByteArray(imageFDB, 0, imageFDB.length);
			} catch (Exception e) {
				Logger.logD(ImageManager.class.getSimpleName(), e);
			}catch (Error e) {
				Logger.logD(ImageManager.class.getSimpleName(), e);
			}
		}
		return image;
	}
	/**
	 * Test if some image exists in local storage or DB by image key
	 */
	public boolean haveImage(String key){
		boolean ret = false;
		String filename = IPConstants.app_settings.get(key);
		Bitmap image =  getImageFromLocal(filename);
		
		if(image==null){
			// Try from DB
			try {
				byte[] imageFDB = ImageUtils.getImageFDB(sqlHelper,key);
				image =  BitmapFactory.decodeByteArray(imageFDB, 0, imageFDB.length);
			} catch (Exception e) {
				Logger.logD(ImageManager.class.getSimpleName(), e);
			}catch (Error e) {
				Logger.logD(ImageManager.class.getSimpleName(), e);
			}
		}
		if(image!=null){
			ret = true;
			// The decoded bitmap only proves the image exists, so its pixel memory is freed at
			// once; callers that need the image must call getImageF.
			image.recycle();
			System.gc();
		}
		return ret;
	}
	public Bitmap getImageFromLocal(String imageFilename){
		String imgDir = PathManager.getInstance(context).getImgDir();
		Bitmap ret = null;
	    try {
	    	// A null imageFilename, for example when the settings lookup yields nothing, makes the
	    	// File constructor throw a NullPointerException, which is logged and gives null.
	    	File img = new File(imgDir, imageFilename);
	    	if(img.exists()){
	    		// decodeFile returns null when the file exists but cannot be decoded as an image.
	    		ret = BitmapFactory.decodeFile(img.getAbsolutePath());
	    	}else{
	    		Logger.logD(ImageManager.class.getSimpleName(),"File not found : "+ img.getAbsolutePath());
	    	}
		} catch (Exception e) {
			Logger.logD(ImageManager.class.getSimpleName(), e);
		}catch (Error e) {
			
		}
		// Errors such as OutOfMemoryError during decoding are dropped without logging, so ret
		// stays null.
		return ret;
	}
	public Bitmap getImage(String url){
		// The cache is fetched again if null, so this works even if the field was cleared after
		// construction.
		if(cache==null){
			cache = CacheManager.getLruCacheInstance(context);
		}
		return cache.get(url);
	}
	
	public void putImage(InputStream is, String url){
		if(cache==null){
			cache = CacheManager.getLruCacheInstance(context);
		}
		
		final Bitmap bitmap = BitmapFactory.decodeStream(is);
		if(bitmap!=null){
			cache.put(url, bitmap);
		}
		
		// The stream is closed whether or not decoding succeeded, so callers hand ownership of is
		// to this method.
		try {
			is.close();
		} catch (IOException e) {
			Logger.logD(ImageManager.class.getSimpleName(), e);
		}
	}
	public interface OnImageManagerListener{	
		public void onImageCached(String url);
	}
	
	
	@Deprecated
	public void checkImages(ArrayList<String> urls){
		ArrayList<String> toRemove = new ArrayList<String>();
		for(String url: urls){
			Bitmap bitmap = cache.get(url);
			if(bitmap!=null){
				toRemove.add(url);
			}
		}
		if(toRemove.size()>0){
			urls.removeAll(toRemove);
		}
	}

	@Override
	public void onErrorListener(String descr, int httpCallType, String url) {
		Logger.logD(ImageManager.class.getSimpleName(), descr);
	}

	@Override
	public void onJSONDwonloadListener(Object json, Class<?> cls, String targets) {
		// Not used
	}

	@Override
	public void onImageDownloadComplete(InputStream is, String url,int array_size,int actual_pos, String targets) {
		if(is!=null&&url!=null){
			final Bitmap bitmap = BitmapFactory.decodeStream(is);
			if(bitmap!=null){
				cache.put(url, bitmap);
				// Only the download at the notifier position fires the callback; for example, a
				// batch of 30 notifies when actual_pos is 15. If that one image fails to decode,
				// no notification is sent for the batch.
				if(this.getNotifierPosition(array_size)==actual_pos&&onImangeManagerListener!=null){
					onImangeManagerListener.onImageCached(url);
				}
				
			}
		}
		
	}

	public OnImageManagerListener getOnImangeManagerListener() {
		return onImangeManagerListener;
	}

	public void setOnImangeManagerListener(OnImageManagerListener onImangeManagerListener) {
		this.onImangeManagerListener = onImangeManagerListener;
	}
	/**
	 * Picks the download position that triggers onImageCached. 1 to 10 images gives 4 (the last
	 * position when there are fewer than five), 11 to 20
	 * gives 9, and 21 or more gives half the size (30 gives 15). Zero or a negative size gives -1.
	 */
	private int getNotifierPosition(int array_size){
		int ret = -1;
		
		if(array_size>0&&array_size<11	){
			ret = Math.min(4, array_size - 1);
		}
		if(array_size<21&&array_size>10){
			ret = 9;
		}
		
		if(array_size>=21){
			ret = array_size/2;
		}
		return ret;
	}
}
