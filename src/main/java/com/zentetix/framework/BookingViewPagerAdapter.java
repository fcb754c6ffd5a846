/*
 * Creates one BookingListFragment per day name, passing the location, the token, a capitalised
 * title and a zero-based weekday index with Sunday as 0. Position 0 means today and position 1
 * tomorrow, both worked out from the current date, while later positions look their name up among
 * the locale's weekday names. getItemPosition maps a fragment back by its title, so a title no
 * longer in the list drops that page.
 */
package com.zentetix.framework;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public final class BookingViewPagerAdapter extends FragmentStatePagerAdapter {

	private final ArrayList<String> mDays;
	private final String default_location;
	private final String token;
	private Calendar mCalendar;

	public BookingViewPagerAdapter(FragmentManager fm, String default_loc, ArrayList<String> days, String token) {
		super(fm);
		mDays = days;
		default_location = default_loc;
		this.token = token;
	}

	@Override
	public Fragment getItem(int position) {
		mCalendar = new GregorianCalendar();
		DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
		List<String> weekdays = Arrays.asList(symbols.getWeekdays());
		int i = 0;
		switch (position) {
		case 0:
			// DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so subtracting 1 gives today's
			// zero-based index.
			i = mCalendar.get(Calendar.DAY_OF_WEEK) - 1;
			break;
		case 1:
			i = setWeekDayForPositionOne();
			break;
		default:
			String day = mDays.get(position);
			// getWeekdays has an empty entry at index 0 and Sunday at 1, so subtracting 1 gives a
			// zero-based index; a name not found gives -2.
			int indexOf = weekdays.indexOf(day);
			i = indexOf - 1;
			break;
		}
		String title = Utils.capitalizeFirstLetter(mDays.get(position % mDays.size()));
		return BookingListFragment.newInstance(default_location, title, i, position, token);
	}

	/**
	 * Tomorrow's zero-based index equals today's one-based DAY_OF_WEEK, so Monday 2 gives Tuesday
	 * as 2, while Saturday 7 wraps to Sunday 0.
	 */
	private int setWeekDayForPositionOne() {
		int i = 0;
		switch (mCalendar.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SATURDAY:
			i = 0;
			break;
		default:
			i = mCalendar.get(Calendar.DAY_OF_WEEK);
			break;
		}
		return i;
	}

	@Override
	public int getCount() {
		return mDays.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mDays.get(position % mDays.size());
	}

	public ArrayList<String> getPageTitles() {
		return mDays;
	}

	/**
	 * Only triggers a refresh when count is from 1 to the list size; the page count itself always
	 * comes from mDays.
	 */
	public void setCount(int count) {
		if (count > 0 && count <= mDays.size()) {
			notifyDataSetChanged();
		}
	}

	@Override
	public int getItemPosition(Object object) {
		BookingListFragment cp = (BookingListFragment) object;
		String title = cp.getTitle();
		int position = mDays.indexOf(title);
		// -2 equals PagerAdapter.POSITION_NONE, which makes the pager remove that fragment.
		if (position < 0) {
			position = -2;
		}
		return position;
	}
}
