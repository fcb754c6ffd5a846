/*
 * Base list adapter that builds rows from either a list of SectionListItem objects or a list of
 * string maps, and prepares shared row styling when it is constructed. Each constructor stores its
 * list and then calls initialize. That method sets up the shared image loader once, reads app
 * settings, and decodes row backgrounds, disclosure icons, a distance background and label colors
 * into fields that subclasses use when building rows. Bitmaps come from manageBitmap, which tries
 * the memory cache, then local storage, then the database through getBitmapFormDB. Rows alternate
 * between two view types by the parity of their position.
 */
package com.zentetix.framework;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class CustomArrayAdapter extends ArrayAdapter implements IAdapter,ITable,IView 
{
	protected ImageLoader mImageLoader;
	protected LayoutInflater mInflater;
	protected final Context mContext;
	protected final int mRowLayout; 
	protected AssetManager mAsset;
	/**
	 * Row background drawables in settings order bg, bg2, bg3, bg4; an entry is added only if it
	 * decoded to a bitmap, so the list holds zero to four items.
	 */
	protected ArrayList<BitmapDrawable> rowBackgrounds = new ArrayList<BitmapDrawable>();
	protected ArrayList<BitmapDrawable> disclosureIcons = new ArrayList<BitmapDrawable>();
	/**
	 * Filled by the SectionListItem constructors; the map constructors leave this empty default
	 * list in place.
	 */
	protected CopyOnWriteArrayList<SectionListItem> mObjDataSet=new CopyOnWriteArrayList<SectionListItem>();
	protected CopyOnWriteArrayList<ConcurrentHashMap<String,String>> mDataSet=new CopyOnWriteArrayList<ConcurrentHashMap<String,String>>();
	protected BitmapDrawable distanceBg;
	protected GPSTracker gpsTracker;
	protected boolean hasNet;
	protected boolean wantGPS;
	protected float mDensity;
	protected int position = -1;
	protected boolean hasLabelImage;
	/**
	 * Parsed label colors, primary first and alternate second; each is present only when its
	 * setting is non-empty.
	 */
	protected ArrayList<Integer> listLabelColors = new ArrayList<Integer>();
	
	public CustomArrayAdapter(Context theContext, int theRowLayout, CopyOnWriteArrayList<SectionListItem> theData){
		
		super(theContext,theRowLayout,theData);
		mContext = theContext; 
		mObjDataSet=theData;
		mRowLayout = theRowLayout; 
		initialize();
		 
	}
	/**
	 * The String parameter gives this overload a signature distinct from the first one, because
	 * both list types erase to CopyOnWriteArrayList.
	 */
	public CustomArrayAdapter(Context theContext, int theRowLayout, CopyOnWriteArrayList<ConcurrentHashMap<String,String>> theData,String objective){
		
		super(theContext,theRowLayout,theData);
		mContext = theContext; 
		mDataSet=theData;
		mRowLayout = theRowLayout; 
		initialize();
	}
	
	/**
	 * Same as the first constructor, but also records whether GPS is wanted, whether a network is
	 * available, and the tracker for subclasses to use.
	 */
	public CustomArrayAdapter(Context theContext, int theRowLayout, CopyOnWriteArrayList<SectionListItem> theData,boolean wantGPS,boolean hasNet,GPSTracker gpsTracker){
		
		super(theContext,theRowLayout,theData);
		mContext = theContext; 
		mObjDataSet=theData;
		mRowLayout = theRowLayout; 
		this.wantGPS=wantGPS;
		this.gpsTracker=gpsTracker;
		this.hasNet=hasNet;
		initialize();
		 
	}
	public CustomArrayAdapter(Context theContext, int theRowLayout, CopyOnWriteArrayList<ConcurrentHashMap<String,String>> theData,boolean wantGPS,boolean hasNet,GPSTracker gpsTracker,String objective){
		
		super(theContext,theRowLayout,theData);
		mContext = theContext; 
		mDataSet=theData;
		mRowLayout = theRowLayout; 
		this.wantGPS=wantGPS;
		this.gpsTracker=gpsTracker;
		this.hasNet=hasNet;
		initialize();
		 
	}
	
	
	/**
	 * Called from every constructor after mContext is assigned, because each step below reads the
	 * context or the app settings.
	 */
	private void initialize(){
		mAsset = mContext.getAssets();
		
		mInflater = LayoutInflater.from(mContext);
		
		mDensity =
	    		mContext.getApplicationContext().getResources().getDisplayMetrics().density;
		
		mImageLoader=ImageLoader.getInstance();
		 // ImageLoader is a process-wide singleton, so only the first adapter builds and applies
		 // this configuration; later adapters reuse it.
		 if (!mImageLoader.isInited()) {
			// create File Cache
			File cacheDir = StorageUtils.getCacheDirectory(mContext);			
			
		    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
		        .discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 100, null)
		        .threadPoolSize(3)
		        .memoryCache(new LruMemoryCache(2 * 1024 * 1024))  
		        .memoryCacheSizePercentage(13)
		        .discCache(new UnlimitedDiscCache(cacheDir))
		        .discCacheFileCount(100) 
		        .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
		        .build();
		    ImageLoader.getInstance().init(config);
		  }
		
		 CacheManager.getLruCacheInstance(mContext);
		 
		 // True only when the setting exists and equals "yes" in any letter case.
		 hasLabelImage=IPConstants.app_settings.containsKey("app_has_has_image_icon") 
		 				&& IPConstants.app_settings.get("app_has_has_image_icon").equalsIgnoreCase("yes");
		 
		 // A value of "clear" in any case means no image for the first two backgrounds; the third
		 // and fourth settings skip that check.
		 if(IPConstants.app_settings.containsKey("app_std_table_row_image_bg") && !IPConstants.app_settings.get("app_std_table_row_image_bg").equalsIgnoreCase("clear")){  
			 BitmapDrawable bgBitmap=manageBitmap("app_std_table_row_image_bg",0.7f);
			 if(bgBitmap!=null)
				 rowBackgrounds.add(bgBitmap);
		 }
		 if(IPConstants.app_settings.containsKey("app_std_table_row_image_bg2") && !IPConstants.app_settings.get("app_std_table_row_image_bg2").equalsIgnoreCase("clear")){
			 BitmapDrawable bgBitmap=manageBitmap("app_std_table_row_image_bg2",0.7f);
			 if(bgBitmap!=null)
				 rowBackgrounds.add(bgBitmap);
		 }
		 
		 if(IPConstants.app_settings.containsKey("app_std_table_row_image_bg3")){  
			 BitmapDrawable bgBitmap=manageBitmap("app_std_table_row_image_bg3",0.7f);
			 if(bgBitmap!=null)
				 rowBackgrounds.add(bgBitmap);
		 }
		 
		 if(IPConstants.app_settings.containsKey("app_std_table_row_image_bg4")){
			 BitmapDrawable bgBitmap=manageBitmap("app_std_table_row_image_bg4",0.7f);
			 if(bgBitmap!=null)
				 rowBackgrounds.add(bgBitmap);
		 }
		 
		// scale_ref is passed on as scale_down: 0.7 shrinks a database image to 70 percent, e.g.
		// 100x40 becomes 70x28, while 0 keeps the full size.
		float dpi=Utils.getDensity(mContext);
		float scale_ref=0.7f;
		
		// no down-scaling on high density screens
		if(dpi>=240.0f){
			scale_ref=0.0f;
		}
		 
		if(IPConstants.app_settings.containsKey("app_arrow_svc_ico")){
			disclosureIcons.add(manageBitmap("app_arrow_svc_ico",scale_ref));
		}
		if(IPConstants.app_settings.containsKey("app_arrow_svc_ico_alternate"))
			disclosureIcons.add(manageBitmap("app_arrow_svc_ico_alternate",scale_ref));
		 
		
		// Loading or the cast may throw; the failure is printed and distanceBg stays null.
		if(IPConstants.app_settings.containsKey("app_std_distance_image_bg")){
			try { 
				distanceBg=(BitmapDrawable) BitmapLoader.getScaledImage(IPConstants.app_settings.get("app_std_distance_image_bg"),scale_ref,mContext);
			} catch (Exception e) { 
				e.printStackTrace();
			}
		}
		
		
		
		if(Utils.isNotEmpty("list_label_color") && IPConstants.app_settings.containsKey("list_label_color")  
				&& Utils.isNotEmpty(IPConstants.app_settings.get("list_label_color")))
			listLabelColors.add(ColorParser.parseColor(IPConstants.app_settings.get("list_label_color")));
		
		if(Utils.isNotEmpty("list_label_alternate_color") && IPConstants.app_settings.containsKey("list_label_alternate_color")  
				&& Utils.isNotEmpty(IPConstants.app_settings.get("list_label_alternate_color")))
			listLabelColors.add(ColorParser.parseColor(IPConstants.app_settings.get("list_label_alternate_color")));
		
	}
	
	
	@Override
	public int getViewTypeCount() {
	    return 2; // one view type for even rows, one for odd rows
	}

	
	@Override
	public int getItemViewType(int position) {
		// Even positions map to type 0 and odd ones to type 1, e.g. position 3 gives 1, so a
		// recycled view is reused only for a row of the same parity.
		int listPosition = position;
	    return listPosition % 2 == 0 ? 0 : 1;
	}
	
	
	/**
	 * Hooks for subclasses to create, fill and customize row views from a map item.
	 */
	protected abstract void bindView(View v,Map<String, String> item);
	protected abstract View newView(ViewGroup p);
	protected abstract void setCustomView(View view, int position, Map<String, String> item);
	
	
	/**
	 * Looks up image bytes by the info string, decodes them and, for a positive factor, scales
	 * both sides with rounding; for example 0.7 on 200x150 gives 140x105. Any failure, including
	 * an out-of-memory error, is printed and returns null.
	 */
	@Override
	public Bitmap getBitmapFormDB(String imageInfoStr,float scale_down) {
		 SQLiteHelper mSQLiteHelper=SQLiteHelper.getInstance(mContext);
		 byte[] imageByteArray=null;
			try {
				
				imageByteArray=ImageUtils.getImageFromDB(mSQLiteHelper,imageInfoStr);
			} catch (Exception e) { 
				e.printStackTrace();
			} 	
		    
		    Bitmap toPrintBitmap=null;
			ByteArrayInputStream is1 = null;
			
			try {
				
				// If the lookup failed and left the array null, this throws and the catch below
				// returns null.
				is1 = new ByteArrayInputStream(imageByteArray);
				toPrintBitmap = BitmapFactory.decodeStream(is1,null,null);
				
				if(scale_down>0.0f){
					toPrintBitmap = Bitmap.createScaledBitmap(toPrintBitmap,
							Math.round(toPrintBitmap.getWidth()*scale_down),
							Math.round(toPrintBitmap.getHeight()*scale_down),
							true);
					
				}
				
			} catch (Exception e){
				e.printStackTrace();
				toPrintBitmap = null;
			} catch (OutOfMemoryError e){
				e.printStackTrace();
				toPrintBitmap = null;
			} finally {
				// Runs on every path, so the stream is closed after failures as well.
				IoUtils.closeStream(is1);
			}		
			
		
		return toPrintBitmap;
	}
	 
/**
 * Resolves a settings key to a drawable in three steps: the memory cache under the key, then local
 * bytes named by the setting's value, then the database. A bitmap found in either of the last two
 * steps is cached under the key. scale_down applies only to the database step, and the scaled
 * result is cached under the same key, so later calls with that key get the scaled bitmap whatever
 * factor they pass. Any exception yields null.
 */
@Override
public BitmapDrawable manageBitmap(String key,float scale_down){
		
		
		try {
			  
			 BitmapDrawable bDrawable=null; 
			 Bitmap  toPrintBitmap = CacheManager.getBitmapFromMemCache(key);
			 
			 if(toPrintBitmap==null && IPConstants.app_settings.containsKey(key)){
				 String value=IPConstants.app_settings.get(key);
				byte[] imageB=ImageUtils.getImageFromLocal(mContext,value);
				// Arrays of one byte or fewer count as no image and lead on to the database step.
				if(imageB!=null && imageB.length > 1){
						toPrintBitmap = BitmapFactory.decodeByteArray(imageB, 0, imageB.length);
						if(toPrintBitmap!=null)
							CacheManager.addBitmapToMemoryCache(key, toPrintBitmap); 
				}
					 
			 }
			 
			
			if(toPrintBitmap==null ){
				
				if(scale_down>0.0f)
					toPrintBitmap=getBitmapFormDB(IPConstants.app_settings.get(key),scale_down); 
				else
					toPrintBitmap=getBitmapFormDB(IPConstants.app_settings.get(key),0); 
					
				if(toPrintBitmap!=null){
					CacheManager.addBitmapToMemoryCache(key, toPrintBitmap); 
				}
				
			}
			
			if(toPrintBitmap!=null)
				bDrawable=new BitmapDrawable(mContext.getApplicationContext().getResources(),toPrintBitmap);
			
			return bDrawable;
		} catch (Exception e) {	
			
		}
		return null;
	}
/**
 * Replaces the map list reference that subclasses read.
 */
public void setmDataSet(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet) {
		this.mDataSet = mDataSet;
}

}
