package com.zentetix.framework;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The pager of the events screen when the server sends no active tab: one page listing all the
 * events, of the category mCategoryName when it is set. Every data change rebuilds the page.
 */
public class EventsSingleViewPagerAdapter extends FragmentStatePagerAdapter {

	private final ArrayList<HashMap<String, String>> mEvents;
	private String mCategory = "";
	private String mCategoryName = "";

	public EventsSingleViewPagerAdapter(FragmentManager fm, ArrayList<HashMap<String, String>> events) {
		super(fm);
		mEvents = events;
	}

	@Override
	public Fragment getItem(int position) {
		return EventsListFragment.newInstance(mEvents, mCategory, mCategoryName);
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return Utils.isNotEmpty(mCategoryName) ? mCategoryName : mCategory;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	public void setCategory(String category) {
		mCategory = category;
	}

	public void setmCategoryName(String name) {
		mCategoryName = name;
	}
}
