/*
 * Supplies pages to a fragment pager, building one EventsListFragment per entry in the titles list
 * from a tab map plus the current category id and name. The page count comes from the titles list,
 * while tab data and titles are picked by position modulo their list sizes, so a shorter tab list
 * wraps around: with 5 titles and 2 tabs, page 3 gets tab 1. Category values are read only when a
 * page is built, and because getItemPosition returns POSITION_NONE, calling notifyDataSetChanged
 * after changing them rebuilds every page with the new values.
 */
package com.zentetix.framework;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventsViewPagerAdapter extends FragmentStatePagerAdapter {
	private String mCategory = "";
	private String mCategoryName = ""; 
	private ArrayList<String> eventTitles = new ArrayList<String>();
	protected CopyOnWriteArrayList<ConcurrentHashMap<String, String>> activeTabs = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();


	public EventsViewPagerAdapter(FragmentManager fm, ArrayList<String> events_titles, CopyOnWriteArrayList<ConcurrentHashMap<String, String>> activeTabs) {
		super(fm);
		this.eventTitles = events_titles;
		this.activeTabs = activeTabs;
	}

	@Override
	public Fragment getItem(int position) {
		// activeTabs must hold at least one map, or the modulo divides by zero.
		return EventsListFragment.newInstance(activeTabs.get(position % activeTabs.size()),position,this.mCategory,this.getPageTitle(position),this.mCategoryName);
	}

	@Override
	public int getCount() {
		return this.eventTitles.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The pager asks only for positions below getCount, so the modulo changes nothing for
		// those calls; larger positions wrap, e.g. position 7 with 5 titles returns title 2.
		return this.eventTitles.get(position % this.eventTitles.size());
	}

	/**
	 * Only asks the pager to refresh, and only when count is from 1 to the number of titles; the
	 * value is not stored, so getCount keeps reporting the titles list size.
	 */
	public void setCount(int count) {
		if (count > 0 && count <= this.eventTitles.size()) {
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getItemPosition(Object object) {
		// Forces every page to be recreated when the data set changes
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	public String getCategory() {
		return this.mCategory;
	}

	public void setCategory(String category) {
		this.mCategory = category;
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
	}

	@Override
	public void startUpdate(ViewGroup container) {
		super.startUpdate(container);
	}

	public String getmCategoryName() {
		return this.mCategoryName;
	}

	public void setmCategoryName(String mCategoryName) {
		this.mCategoryName = mCategoryName;
	}

}
