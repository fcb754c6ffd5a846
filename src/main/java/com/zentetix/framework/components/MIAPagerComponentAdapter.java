/*
 * Serves each MIABaseComponentContainer in pages as a fragment page; the adapter keeps the
 * caller's list reference, so count and items follow that list.
 */
package com.zentetix.framework.components;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * One page per nested component container of a MIAPagerComponent.
 */
public class MIAPagerComponentAdapter extends FragmentStatePagerAdapter {

	private ArrayList<MIABaseComponentContainer> pages;

	public MIAPagerComponentAdapter(FragmentManager fm, ArrayList<MIABaseComponentContainer> pages) {
		super(fm);
		this.pages = pages;
	}

	@Override
	public Fragment getItem(int position) {
		return pages.get(position);
	}

	@Override
	public int getCount() {
		// A null list gives no pages; getItem expects a position below the list size.
		return pages == null ? 0 : pages.size();
	}
}
