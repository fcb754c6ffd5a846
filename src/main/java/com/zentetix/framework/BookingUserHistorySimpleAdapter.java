/*
 * Binds booking-history rows, each a map of string fields, to row views that show the booking day
 * and short month, title, type, time and a status icon. getView parses each row's request status
 * into a number and passes it to both setStatus and setDateColor, so the icon and the date colours
 * agree. The constructor runs initialize, which sets up the shared image loader when needed and
 * preloads icons and label colours from the app settings through manageBitmap.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BookingUserHistorySimpleAdapter extends BaseAdapter implements IAdapter, ITable, IView {

	/**
	 * Each map holds one row under the keys date, hour, title, subtitle and request_status; the
	 * constructor stores the caller's list itself, so later changes to it appear on the next
	 * getCount and getView.
	 */
	private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mData = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
	protected ArrayList<BitmapDrawable> rowBackgrounds = new ArrayList<BitmapDrawable>();
	/**
	 * Filled by initialize with the normal entry first and the alternate second, and only for
	 * settings that exist, so each holds zero to two entries.
	 */
	protected ArrayList<BitmapDrawable> disclosureIcons = new ArrayList<BitmapDrawable>();
	protected ArrayList<Integer> listLabelColors = new ArrayList<Integer>();

	private ImageLoader mImageLoader;

	private Context mContext;

	private LayoutInflater mInflater;

	public BookingUserHistorySimpleAdapter(Context context, CopyOnWriteArrayList<ConcurrentHashMap<String, String>> data,
			LayoutInflater mInfalter) {
		super();
		this.mContext = context;
		this.mData = data;
		this.mInflater = mInfalter;
		initialize();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Reuses convertView when given; because views are recycled, any field this method does not
	 * set keeps the text or colour of the row that used the view before.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ConcurrentHashMap<String, String> currentItem = mData.get(position);
		View view = convertView;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.booking_user_history_list_row, parent, false);
		}
		// The same drawable object serves every row of that parity, so its alpha is reapplied on
		// each call.
		final ColorDrawable colorDrawable = colorDrawables[this.getItemViewType(position)];
		colorDrawable.setAlpha(alpha);
		view.setBackgroundDrawable(colorDrawable);
		TextView tvDayOfMonth = (TextView) view.findViewById(R.id.tvDayOfMonth);
		TextView tvMonth = (TextView) view.findViewById(R.id.tvMonth);
		TextView titleView = (TextView) view.findViewById(R.id.booking_title);
		TextView typeView = (TextView) view.findViewById(R.id.type);
		TextView timeView = (TextView) view.findViewById(R.id.time);
		AwesomeTextView statusView = (AwesomeTextView) view.findViewById(R.id.status);
		String date = currentItem.get("date");
		String hour = currentItem.get("hour");
		String title = currentItem.get("title");
		String subtitle = currentItem.get("subtitle");
		String req_status = currentItem.get("request_status");
		// A missing or empty status, and below it a non-numeric one, both leave 0, so such rows
		// show as pending.
		if (req_status == null || req_status.length() == 0) {
			req_status = "0";
		}
		int req_int_status = 0;
		try {
			req_int_status = Integer.parseInt(req_status);
		} catch (NumberFormatException e) {
		}

		// The date is expected as year-month-day split by hyphens; split[2] is shown as the day
		// exactly as stored.
		try {
			String[] split = date.split("\\-");
			tvDayOfMonth.setText(split[2]);
			Calendar cal = Calendar.getInstance(Locale.getDefault());
			cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(split[2]));
			// The stored month is one-based while Calendar months start at 0, so a month field of
			// 03 becomes 2 before getDisplayName gives the short local name.
			cal.set(Calendar.MONTH, Integer.parseInt(split[1]) - 1);
			cal.set(Calendar.YEAR, Integer.parseInt(split[0]));
			String month_n = cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
			tvMonth.setText(month_n);
		} catch (ArrayIndexOutOfBoundsException ex) {
			ex.printStackTrace();
		} catch (IndexOutOfBoundsException iof) {
			iof.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		titleView.setText(title);
		typeView.setText(subtitle);
		timeView.setText(hour);

		setStatus(statusView, req_int_status);
		setDateColor(tvDayOfMonth, req_int_status);
		setDateColor(tvMonth, req_int_status);

		return view;
	}

	// status: 0 = pending, 1 = confirmed, 2 = denied
	private void setDateColor(TextView tv, int status) {
		// Status 0 gives yellow, 1 green and 2 red; any other value leaves the current colour.
		switch (status) {
		case 0:
			tv.setTextColor(Color.parseColor("#f1c618"));
			break;
		case 1:
			tv.setTextColor(Color.parseColor("#40d47e"));
			break;
		case 2:
			tv.setTextColor(Color.parseColor("#cc3f30"));
			break;
		}
	}

	private void setStatus(AwesomeTextView statusView, int status) {
		// Statuses outside 0 to 2 keep the previous icon and colour, but the size is still set to
		// 20.
		switch (status) {
		case 0:
			statusView.setIcon("uf017");
			statusView.setIconColor("#f1c618");
			break;
		case 1:
			statusView.setIcon("uf05d");
			statusView.setIconColor("#40d47e");
			break;
		case 2:
			statusView.setIcon("uf05c");
			statusView.setIconColor("#cc3f30");
			break;
		}
		statusView.setIconSize(20);
	}

	/**
	 * Replaces the inflater passed to the constructor with one built from mContext.
	 */
	private void initialize() {
		this.mInflater = LayoutInflater.from(mContext);
		mImageLoader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton, so this configuration is applied only if
		// nothing has initialised it yet.
		if (!mImageLoader.isInited()) {
			File cacheDir = StorageUtils.getCacheDirectory(mContext);
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
					.discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 100, null)
					.threadPoolSize(3)
					.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
					.memoryCacheSizePercentage(13)
					.discCache(new UnlimitedDiscCache(cacheDir))
					.discCacheFileCount(100)
					.defaultDisplayImageOptions(DisplayImageOptions.createSimple()).build();
			ImageLoader.getInstance().init(config);
		}
		CacheManager.getLruCacheInstance(mContext);

		if (IPConstants.app_settings.containsKey("app_arrow_svc_ico")) {
			BitmapDrawable d = manageBitmap("app_arrow_svc_ico", 0.0f);
			disclosureIcons.add(d);
		}
		if (IPConstants.app_settings.containsKey("app_arrow_svc_ico_alternate")) {
			BitmapDrawable d = manageBitmap("app_arrow_svc_ico_alternate", 0.0f);
			disclosureIcons.add(d);
		}
		if (Utils.isNotEmpty("list_label_color") && IPConstants.app_settings.containsKey("list_label_color")
				&& Utils.isNotEmpty(IPConstants.app_settings.get("list_label_color"))) {
			listLabelColors.add(Integer.valueOf(ColorParser.parseColor(IPConstants.app_settings.get("list_label_color"))));
		}
		if (Utils.isNotEmpty("list_label_alternate_color")
				&& IPConstants.app_settings.containsKey("list_label_alternate_color")
				&& Utils.isNotEmpty(IPConstants.app_settings.get("list_label_alternate_color"))) {
			listLabelColors.add(Integer.valueOf(ColorParser
					.parseColor(IPConstants.app_settings.get("list_label_alternate_color"))));
		}
	}

	/**
	 * Reads the stored bytes for iconname, decodes them and, when zoom is positive, scales both
	 * sides with filtering.
	 */
	@Override
	public Bitmap getBitmapFormDB(String iconname, float zoom) {
		SQLiteHelper mSQLiteHelper = SQLiteHelper.getInstance(mContext);
		byte[] thumbInByte = null;
		try {
			thumbInByte = ImageUtils.getImageFromDB(mSQLiteHelper, iconname);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		ByteArrayInputStream is = null;
		Bitmap iconBitmap = null;
		try {
			is = new ByteArrayInputStream(thumbInByte);
			iconBitmap = BitmapFactory.decodeStream(is);
			if (zoom > 0) {
				int width = Math.round(iconBitmap.getWidth() * zoom);
				// For example a 100 by 40 bitmap at zoom 0.5 becomes 50 by 20, each side rounded
				// to the nearest pixel.
				int height = Math.round(iconBitmap.getHeight() * zoom);
				iconBitmap = Bitmap.createScaledBitmap(iconBitmap, width, height, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		} finally {
			IoUtils.closeStream(is);
		}
		return iconBitmap;
	}

	/**
	 * Caches under the setting's name rather than the image name it maps to; on a miss it decodes
	 * from the database and caches only a non-null result.
	 */
	@Override
	public BitmapDrawable manageBitmap(String setting, float factor_reduction) {
		Bitmap b = CacheManager.getBitmapFromMemCache(setting);
		if (b == null) {
			if (factor_reduction > 0.0f) {
				b = this.getBitmapFormDB(IPConstants.app_settings.get(setting), factor_reduction);
			} else {
				b = this.getBitmapFormDB(IPConstants.app_settings.get(setting), 0.0f);
			}
			if (b != null) {
				CacheManager.addBitmapToMemoryCache(setting, b);
			}
		}
		// A new drawable is built on every call around the cached or decoded bitmap, or around
		// null if neither was found.
		return new BitmapDrawable(mContext.getApplicationContext().getResources(), b);
	}

	@Override
	public Object resolveLayoutItems(Object holder, View view) {
		return null;
	}

	@Override
	public void init() {
	}

	public int getItemViewType(int position) {
		return position % 2 == 0 ? 0 : 1;
	}
}
