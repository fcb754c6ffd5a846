/*
 * Lists favorite courses kept in the local database and opens the booking detail screen for a
 * tapped row. onCreate and onRestart both point the inherited activity and context fields at this
 * screen and then load; query simply calls requery, which reads the courses favorites into
 * mOfflineDataSet for a booking adapter, or hides the list and shows the nofavorite error view
 * when none are stored. A swipe over a row asks whether to remove the favorite instead of opening
 * it. Flurry sessions run from onStart to onStop.
 */
package com.zentetix.framework;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.flurry.android.FlurryAgent;

import java.text.DateFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

public final class FavoritesBookingListActivity extends FavoritesListActivity
{
	private HashMap<String, String> loginMap = new HashMap<String, String>(5);
	private String default_location;
	private String selectedDay="";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		activity=this;
		mContext=this;
		onCreateContentView();
	}
	
	@Override
	public void onCreateContentView()
    {
		this.mainContainer.setBackgroundColor(0);
		try
		{
			// The session map supplies the token forwarded to the detail screen.
			loginMap=SessionProvider.sessionManager(this);
			loginMap.size();
			this.default_location = this.mAppPreference.getString("default_location_id");
			
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,int position, long id)
				{
					// The row id is used as an index into mOfflineDataSet by both getUniqueId and
					// getWeekDay.
					int iid = NumberUtils.safeLongToInt(id);
					try {
						String uniqueID=getUniqueId(iid);
						
						if (swipeDetector.swipeDetected())
						{
							
							onCancelAlert(uniqueID,mContext);
						
						}else
						{
	                		// getWeekdays is indexed by Calendar day constants, Sunday being 1, so
	                		// the stored 0-based weekday gets 1 added: a stored "2" picks index 3,
	                		// Tuesday.
	                		String[] weekDays = new DateFormatSymbols(Locale.getDefault()).getWeekdays();
							selectedDay = getWeekDay(iid);
							String weekDay=Utils.capitalizeFirstLetters(weekDays[Integer.valueOf(selectedDay) + 1]);

							if(StringUtils.isNotEmpty(uniqueID))
							{
								Intent intent = new Intent(getActivity(),BookingDetailActivity.class);
								intent.putExtra("from_favorite", "yes");
								intent.putExtra("uniqueid", uniqueID);
								intent.putExtra("full_detail", true );
								intent.putExtra("dayOfWeek", weekDay);
								intent.putExtra("selectedDay", selectedDay);
								intent.putExtra("defaultLocation", default_location);
								intent.putExtra("dayPosition", 0);
								intent.putExtra(UserData.KEY_TOKEN, loginMap.get(UserData.KEY_TOKEN));
								startActivity(intent);
							}
						}
					
						} catch (ItemNotFoundException e) {
							e.printStackTrace();
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
				}
			});
			
			query();
		}catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	
	
	
	/**
	 * An empty or null data set raises ItemNotFoundException inside the try, where the catch-all
	 * turns it into the initial empty string; a row without a weekday key yields null instead.
	 */
	public String getWeekDay(int id) throws ItemNotFoundException {
		String s ="";
		ConcurrentHashMap<String, String> map = new ConcurrentHashMap<String, String>();
		try {
			if (mOfflineDataSet == null || mOfflineDataSet.size() == 0) {
				throw new ItemNotFoundException();
			}

			if (mOfflineDataSet != null && mOfflineDataSet.size() > 0)
			{
				map = mOfflineDataSet.get(id);
			}
			
			s = map.get("weekday");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	@Override
	public void onRestart()
	{
		super.onRestart();
		activity=this;
		mContext=this;
		requery();
	}
	
	@Override
	public void query()
	{
		requery();
	}
	
	@Override
    public void requery()
    {
		// Unlike the products screen, this load has no try, so a database failure reaches the
		// caller.
		Cursor cursor = mDatabaseHelper.getFavorites("courses");
		Log("COUNT: "+cursor.getCount());
			
		if ( cursor.getCount() == 0 )
    	{
    		mListView.setVisibility(View.GONE);
    		handleExceptions(offlineBody, pBarLayout, "nofavorite");
    	}
    	else
    	{
    		mOfflineDataSet = converter(cursor);
    		mListView.setAdapter(new BookingArrayAdapter(this.getActivity(),R.layout.booking_list_row, mOfflineDataSet, haveNetConnection(),"fao"));
    		mListView.setVisibility(View.VISIBLE);
    		offlineBody.setVisibility(View.GONE);
    	}

    	
    	Utils.manageCursor(cursor);
    }
	
	@Override
	protected void onStop() 
	{
		FlurryAgent.onEndSession(this);
	    super.onStop();
	}
	
	@Override
	protected void onStart()
	{
	    super.onStart();
	    Utils.registerFlurryAgent(this);
	}
}
