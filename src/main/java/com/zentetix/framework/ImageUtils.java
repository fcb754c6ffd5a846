/*
 * Static helpers that obtain image data from the network, from files in the app's image directory,
 * from the SQLite store and from the APK assets. The network helpers each issue one HTTP GET and
 * decode the body straight into a Bitmap. The file and database helpers return raw bytes for the
 * caller to decode, as ImageManager does with getImageFDB. Database lookups read the first column
 * of the first row and treat blobs shorter than two bytes as no image. The app icon is read from
 * assets once and kept in a static field for all later calls.
 */
package com.zentetix.framework;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.nostra13.universalimageloader.core.assist.FlushedInputStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

public class ImageUtils {

	/**
	 * Shared for the whole process and null until a load succeeds, so a failed load is retried on
	 * the next getAppIcon call.
	 */
	private static BitmapDrawable app_icon=null;
	
	public static Bitmap fetchImage(String imageUrl) throws MalformedURLException, IOException, IllegalStateException{
	    InputStream is = null;
	    ByteArrayOutputStream out = null;
	    HTTPConnection conn = new HTTPConnection();
	    Bitmap bitmap = null;
	    try{
	    	is = conn.doGet(imageUrl);
		    BitmapFactory.Options opts = new BitmapFactory.Options();
	        // With inScaled false, the bitmap keeps the source's pixel size instead of being
	        // scaled for screen density.
	        opts.inScaled = false;
		    bitmap = BitmapFactory.decodeStream(is, null, opts);
		    out = new ByteArrayOutputStream();	    
		    // If the body could not be decoded, bitmap is null and compress throws; the catch
		    // prints the trace and null is returned.
		    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		    out.flush();
	    }
	    catch(Exception e){
	        e.printStackTrace();
	    } finally{
	    	// These closes run on success and on failure, releasing the stream, the buffer and the
	    	// GET connection.
	    	IoUtils.closeStream(is);
	    	IoUtils.closeStream(out);
	    	conn.closeGetConnection();
	    }
	    return bitmap;
	}
	
	public static Bitmap downloadBitmapForFb(String stringUrl) {
	    Bitmap ret = null;
	    HTTPConnection conn = new HTTPConnection();
	    // doGet may return null, in which case nothing is decoded or closed and null is returned.
	    InputStream inputStream = conn.doGet(stringUrl);
	    
	    if (inputStream != null) {
	    	ret = BitmapFactory.decodeStream(new FlushedInputStream(inputStream));
	    	try {
				inputStream.close();
				conn.closeGetConnection();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }
	    return ret;
	}
	public static Bitmap downloadBitmap(String url) {
		HttpClient client = new DefaultHttpClient();
		Bitmap decodeStream = null;
		((DefaultHttpClient) client).setRedirectHandler(new DefaultRedirectHandler() {
			@Override
			public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
				System.out.println(Arrays.toString(response.getHeaders("Location")));

				return super.getLocationURI(response, context);
			}
		});
		final HttpGet getRequest = new HttpGet(url);
		try {
			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			// Any final status other than 200 returns null before the body is read, so error pages
			// never reach the decoder.
			if (statusCode != HttpStatus.SC_OK) {
				return null;
			}

			final HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream inputStream = null;
				try {
					inputStream = entity.getContent();

					return BitmapFactory.decodeStream(inputStream);
				} catch (Error e) {
				} finally {
					// This also runs after the return above: the stream is closed and the entity
					// consumed so the connection is released. An Error while decoding is
					// swallowed, and the method falls through to return null.
					IoUtils.closeStream(inputStream);
					entity.consumeContent();
				}
			}
		} catch (Exception e) {
			// Any exception, including an IOException from consumeContent in the finally block,
			// aborts the request and leads to a null result.
			getRequest.abort();
		}
		return decodeStream;
	}
	/**
	 * The key is used directly as the file name in the image directory, with no settings lookup; a
	 * missing or unreadable file prints the trace and gives null.
	 */
	public static byte[] getImageFromLocal(Context mContext,String key){
		byte [] imageBArray=null;
		    try {
				File imageDir = new File(PathManager.getInstance(mContext).getImgDir());
				File bg_file = new File(imageDir,key);
				imageBArray = FileUtils.readFileToByteArray(bg_file);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		    return imageBArray;
	}
	
	/**
	 * Reads the blob through the helper's getImageFromSettings cursor. A blob of 0 or 1 bytes
	 * counts as absent and gives null, and exceptions from the helper reach the caller.
	 */
	public static byte[] getImageFromDB(SQLiteHelper mDatabaseHelper,String key)throws Exception {
		byte [] imageBArray=null;		
			Cursor cursor = mDatabaseHelper.getImageFromSettings(key);
			if(cursor!=null&&cursor.getCount()>0){	
				cursor.moveToFirst();
				imageBArray= cursor.getBlob(0);
			}
		
			if(cursor!=null){
				if(!cursor.isClosed()){
					cursor.close();
				}
			}	
			if(imageBArray!=null){
				if(imageBArray.length==0||imageBArray.length==1){
					imageBArray=null;
				}
			}
			return imageBArray;
	}
	/**
	 * Same shape as getImageFromDB but uses the helper's getImageFromDB query. Only blobs longer
	 * than one byte are kept, which is the same cutoff written the other way round.
	 */
	public static byte[] getImageFDB(SQLiteHelper mDatabaseHelper,String key)throws Exception {
		byte [] imageBArray=null;		
			Cursor cursor = mDatabaseHelper.getImageFromDB(key);
			if(cursor!=null&&cursor.getCount()>0){	
				cursor.moveToFirst();
				imageBArray= cursor.getBlob(0);
			}
		
			if(cursor!=null){
				if(!cursor.isClosed()){
					cursor.close();
				}
			}
			if(imageBArray!=null){
				if(imageBArray.length>1){
					
				}else{
					imageBArray = null;
				}
			}
			return imageBArray;
	}
	
	public static BitmapDrawable getAppIcon(Context context){
		ResourceDescriptor resourceDescriptor = MainApplication.getResourceDescriptor();
		if(resourceDescriptor!=null){
			// With no resource descriptor, no load is tried and the cached value, possibly null,
			// is returned.
			if(app_icon==null){
				app_icon = ImageUtils.getImageFromAssets(context, resourceDescriptor.getApp_icon());
			}
		}
		return app_icon;
	}
	
	public static BitmapDrawable getImageFromAssets(Context context, String img_path){
		BitmapDrawable bitmap = null;
		AssetManager assetManager = context.getAssets();
		InputStream is = null;

		try {
			is = assetManager.open(img_path);
			// This constructor takes no Resources, so the drawable's target density is not set
			// from the display.
			bitmap = new BitmapDrawable(is);
		} catch (IOException e) {
		    e.printStackTrace();
		} catch (Exception e) {}
		finally{
			try {
				// is is still null when open failed; the resulting NullPointerException is caught
				// and ignored.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NullPointerException e){}
		}
		return bitmap;
	}
}
