/*
 * Fills a list of hotel rows from a shared list of string maps, one map per row. getView reuses a
 * recycled row or builds one with newView, which inflates the layout and stores a ViewHolder of
 * its child views as the row's tag. bindView reads that tag back and writes the title, the room
 * and day labels, the price, the distance and a thumbnail from the map's keys. The constructor
 * runs init, which configures the process-wide ImageLoader singleton and loads the typefaces that
 * every bind uses. The list is held by reference, so edits the caller makes to it show up on the
 * next getView.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final  class HotelListArrayAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private CopyOnWriteArrayList<ConcurrentHashMap<String,String>> mDataSet;
	private Context mContext;
	private ArrayList<BitmapDrawable> dateIcons = new ArrayList<BitmapDrawable>();
	private ArrayList<BitmapDrawable> categoryIcons = new ArrayList<BitmapDrawable>();

	private Typeface helveticaNeueLight;
	private Typeface helveticaNeueItalic;
	private Typeface helveticaNeueRegular;
	private Typeface helveticaNeueMedium;


	/** <<< The instance of the image loader */
    private ImageLoader mImageLoader;
	
	/**
	 * Stores the caller's list itself rather than a copy, then runs init with the context.
	 */
	public HotelListArrayAdapter(Context ctx, int res, CopyOnWriteArrayList<ConcurrentHashMap<String,String>> data)
	{
		this.mDataSet = data;
		init(ctx);
	}
	
	/**
	 * Calls init on the shared ImageLoader each time an adapter is built. The configuration puts
	 * the disk cache in the app cache directory capped at 100 files, uses three loader threads and
	 * a 2 MB LRU memory cache. The inflater fetched at the end is what newView uses.
	 */
	public void init(Context ctx)
	{
		mContext = ctx;
		mImageLoader = ImageLoader.getInstance();

        initFonts();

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
	
		mImageLoader.init(config);
		
		mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	}
	
	/**
	 * Typefaces are set on every bind, not only when a row is first inflated, so a recycled row
	 * always gets them again.
	 */
	private void applySettings(ViewHolder vh) {
		
		vh.left_rooms.setTypeface(helveticaNeueMedium);
		vh.title.setTypeface(helveticaNeueMedium);
		vh.distance.setTypeface(helveticaNeueItalic);
		vh.days_count_label.setTypeface(helveticaNeueRegular);
		vh.price.setTypeface(helveticaNeueMedium);
	}

	
	private void initFonts()
	{
		FontManager fm  = FontManager.getInstance(mContext);
		helveticaNeueItalic = fm.getFont("HelveticaNeue-Italic.otf");
		helveticaNeueLight = fm.getFont("HelveticaNeue-LightLight.otf");
		helveticaNeueRegular = fm.getFont("HelveticaNeue-LightRegular.otf");
		helveticaNeueMedium = fm.getFont("HelveticaNeue-LightMedium.otf");
	}


	/**
	 * convertView is non-null when the list hands back a row that has scrolled off. Only then is
	 * inflation skipped, and that row's ViewHolder tag from newView is reused.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		final ConcurrentHashMap<String,String> currentItem  = mDataSet.get(position);
	
		View view = convertView;
		
		
		if (view == null)
		{
			view = newView(parent);
		}
		
		final int type = getItemViewType(position);
		setCustomView(view, type, currentItem);
		
		// The uniqid goes in the keyed tag R.id.uniqueid, which Android keeps apart from the plain
		// tag. The ViewHolder stored with setTag(Object) is therefore not overwritten.
		view.setTag(R.id.uniqueid, currentItem.get("uniqid"));
				
		return view;	
		
	}
	
	// set views on the custom list
	
	protected void setCustomView(View v, int type, Map<String,String> cursor) 
	{
		ViewHolder holder = (ViewHolder) v.getTag();

			bindView(v, cursor);
	}
		
	/**
	 * Inflates with attachToRoot false so the list attaches the row itself. The holder set as the
	 * plain tag is what bindView casts back, so every view passed to bindView must have been built
	 * here.
	 */
	protected View newView(ViewGroup parent) 
	{
		final LayoutInflater  inflater = mInflater;
		final View v = inflater.inflate(R.layout.hotel_list_row, parent, false);   

		final ViewHolder holder = new ViewHolder();
		holder.smallpic  = (ImageView) v.findViewById(R.id.smallpic);
		holder.title     = (TextView) v.findViewById(R.id.title);
		holder.rowBg	 = (ImageView) v.findViewById(R.id.row_bg);
		holder.distance  = (TextView) v.findViewById(R.id.distance);

		holder.days_count_label = (TextView) v.findViewById(R.id.days_count_label);
		holder.distance = (TextView) v.findViewById(R.id.distance);
		holder.left_rooms = (TextView) v.findViewById(R.id.left_rooms);
		holder.price = (TextView) v.findViewById(R.id.price);

		// Inserisco un riferimento ai componenti interni delle riga manterrli aggiornati in seguito.
		v.setTag(holder);

		return v;
	}
		
	protected void  bindView(View view, Map<String,String> currentItem)
	{
		final ViewHolder holder = (ViewHolder) view.getTag();

		applySettings(holder);
		

		// The local names do not match the keys. left_rooms holds the "days_count_label" text,
		// while dayscountlabel and dayscount below hold "room_left_label" and "room_left".
		String left_rooms = currentItem.get("days_count_label");
		holder.days_count_label.setText(left_rooms);

		int label_color;

		String dayscountlabel = currentItem.get("room_left_label");
		String dayscount = currentItem.get("room_left");



		// The label keeps #9a9a9a unless room_left parses to a number below 3. For example "2" or
		// "2.5" switch it to #ba0d20. "3", a non-number, or a missing key keep the first color; in
		// the last case parseFloat throws, which is caught below.
		label_color = ColorParser.parseColor("#9a9a9a");

		try {
			float roomLeft = Float.parseFloat(dayscount);
			if(roomLeft < 3f ) {
				label_color = ColorParser.parseColor("#ba0d20");
			}
		} catch (Exception e) {

		}

		holder.left_rooms.setText(dayscountlabel);
		holder.left_rooms.setTextColor(label_color);

		// "prices" is JSON parsed into a map, and only its "EUR" entry is shown; {"EUR":"120"}
		// gives "120 €". A null prices value, for which Gson returns null, or a missing or empty
		// EUR entry leaves the price text empty.
		String prices = currentItem.get("prices");
		Gson parser = new Gson();
		HashMap h = parser.fromJson(prices, HashMap.class);
		String price = h != null ? (String) h.get("EUR") : null;



		price = price != null && price.length() > 0 ? price + " €" : "";

		holder.price.setText(price);

		String distance = currentItem.get("distance");
		// When the distance is empty, setText is skipped, so a recycled row keeps the text it had
		// before. A distance that is not a number shows as given.
		if(Utils.isNotEmpty(distance))
		{
			holder.distance.setText(distance + " km");
			try{
			BigDecimal b = new BigDecimal(distance);
			// Scale 2 is passed to NumberUtils.round, and its result plus " km" replaces the raw
			// text set just above.
			distance = NumberUtils.round(b, 2, true).toString();

				distance += " km";
			holder.distance.setText(distance);
		}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}

		}



		String s = currentItem.get("title");
		
		s = (s == null) ? "" : s;
				try
				{
					holder.title.setText(s);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
		
		
		String subtitleString = currentItem.get("subtitle");
		
		
		String imgSmall = currentItem.get("image");
		imgSmall = (imgSmall == null) ? "" : imgSmall;
		imgSmall.trim();

		// The thumbnail size is the configured row-image width and height times the screen
		// density, rounded. For example, 80 and 60 at density 2.0 give 160 and 120, so sizeSml is
		// "160x120c". Both settings must hold integer strings; otherwise Integer.parseInt throws,
		// including when a key is missing.
		int smlwidth = Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width")) * Utils.getDensity(mContext));

		int smlHeight = Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height")) * Utils.getDensity(mContext));

		String sizeSml = smlwidth + "x" + smlHeight + "c";	

		// The uri is read from the map again, so the loader gets the raw entry, which may be null,
		// rather than the defaulted string above.
		imgSmall = currentItem.get("image");

		// Options for this row's image; the app icon is shown when the uri is empty

		BitmapDrawable mDefaultImage = ImageUtils.getAppIcon(mContext);
		// resetViewBeforeLoading clears the recycled ImageView so it does not show the previous
		// row's picture during the 500 ms delay. Images are cached on disk only, not in memory.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(mDefaultImage)
		.resetViewBeforeLoading(true)
		.delayBeforeLoading(500)
		.cacheInMemory(false)
		.cacheOnDisc(true)
		.build();


		// All five listener callbacks are empty, so the options alone decide what the view shows
		// on start, failure or cancel.
		mImageLoader.displayImage(imgSmall, holder.smallpic,options, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View v) {
								
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
				
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View v) {
				
			}
		}, new ImageLoadingProgressListener() {
			
			@Override
			public void onProgressUpdate(String imageUri, View v, int current, int total) {
				
			}
		});

		
	}

	
	/**
	 * The count and the items come straight from the shared list, so they reflect its current
	 * contents.
	 */
	@Override
	public int getCount()
	{
		return mDataSet.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return mDataSet.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	
	/**
	 * Holds the child views looked up once in newView, so each bind can skip findViewById.
	 */
	private static class ViewHolder
	{
		ImageView smallpic;		
		ImageView rowBg;
		TextView title;
		TextView distance;
		TextView days_count_label;
		TextView left_rooms;
		TextView price;
	}

}
