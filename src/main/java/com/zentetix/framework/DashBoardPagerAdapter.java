/*
 * Splits a shared list of string maps into ViewPager pages, each page a GridView of up to
 * columnNumber × rowNumber cells filled by a DashBoardGridViewAdapter. The constructor sizes the
 * grid once from the device type and the list length. instantiateItem then slices the list for
 * each page position. A click on a cell reads the id tagged on its view and starts the Activity
 * that SettingsManager and ClassUtils resolve for it.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;

public class DashBoardPagerAdapter extends PagerAdapter implements IPush {
	private final Context mContext;
	private int numPage = 0;
	private int columnNumber = 4;
	private int rowNumber = 2;
	private int matrix;
	private int totalGrid = 0;
	private int mGridRes;
	private CopyOnWriteArrayList<ConcurrentHashMap<java.lang.String, java.lang.String>> mDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();

	private Activity activity;

	public DashBoardPagerAdapter(Activity activity, Context context, CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet, int res) {
		this.mContext = context;
		this.mDataSet = dataSet;
		this.mGridRes = res;
		this.activity = activity;
		initialize();
	}

	/**
	 * Phones get 4 columns and tablets 6, always with 2 rows, so a page holds 8 or 12 items.
	 * totalGrid and numPage are set only here, so items added to the shared list later do not
	 * change the page count.
	 */
	private void initialize() {
		// default
		// device -> columnNumber = 4;
		// tablet -> columnNumber = 6;

		if (Utils.isTablet(mContext))
			columnNumber = 6;

		matrix = columnNumber * rowNumber;
		totalGrid = mDataSet.size();
		numPage = calculateNumberOfPage(totalGrid);
	}

	public int getCount() {
		return numPage;
	}

	private int calculateNumberOfPage(int totalNumber) {
		return NumberUtils.roundToNextInteger(totalNumber, matrix);
	}

	public View instantiateItem(ViewGroup container, int position) {
		GridView myGrid = new GridView(mContext);
		container.addView(myGrid, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		myGrid.setNumColumns(columnNumber);
		myGrid.setPadding(0, 10, 0, 0);
		myGrid.setHorizontalSpacing(10);
		myGrid.setVerticalSpacing(15);

		myGrid.setSelector(R.drawable.main_ae_btn_item);
		myGrid.setFadingEdgeLength(0);
		myGrid.setScrollingCacheEnabled(false);
		myGrid.setCacheColorHint(0);
		myGrid.setVerticalScrollBarEnabled(false);
		myGrid.setHorizontalScrollBarEnabled(false);
		// Returning false leaves the touch unconsumed, so the grid still handles scrolling and
		// item clicks.
		myGrid.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				return false;
			}
		});
		// Slice bounds: with 8 cells per page, 20 items and numPage 3, page 1 covers 8 to 16, and
		// the last page, 2, runs from 16 to totalGrid, 20, so a partial last page is kept whole.
		// totalGrid must be above zero because it is the modulus.
		int from = position * (matrix);
		int to = from + (matrix);
		List<ConcurrentHashMap<java.lang.String, java.lang.String>> subList = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();

		int sub_from = from % totalGrid, sub_to;
		if (position == numPage - 1)
			sub_to = totalGrid;
		else
			sub_to = to % totalGrid;
		// subList is a view backed by mDataSet rather than a copy.
		subList = mDataSet.subList(sub_from, sub_to);
		DashBoardGridViewAdapter adapter = new DashBoardGridViewAdapter(mContext, mGridRes, subList);

		myGrid.setAdapter(adapter);
		myGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Cells without a non-empty id tag under R.id.uniqueid do nothing when clicked.
				String viewName = (String) view.getTag(R.id.uniqueid);
				if (StringUtils.isNotEmpty(viewName)) {
					onClickStartActivity(viewName);
				}
			}

		});

		return myGrid;
	}

	/**
	 * Creates the SettingsManager singleton on first use, then turns the controller's settings map
	 * into an Intent. A ClassNotFoundException is only logged and leaves the Intent null, so no
	 * Activity starts.
	 */
	private void onClickStartActivity(String controller_id) {
		if( SettingsManager.getInstance() == null )
			SettingsManager.createInstance(this.mContext);

		Map<String, String> controllerByID = SettingsManager.getInstance().getControllerById(controller_id);
		Intent controller = null;
		try {
			controller = ClassUtils.getController(controllerByID, activity);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		if (controller != null)
			activity.startActivity(controller);

	}

	public boolean hasInForYouLogin() {
		return InforYouLoginHelper.hasInForYouLogin(mContext);
	}

	/**
	 * The object instantiateItem returns as the page key is the GridView itself, so removal and
	 * matching both use that same view.
	 */
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
