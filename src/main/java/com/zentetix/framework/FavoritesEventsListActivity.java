package com.zentetix.framework;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.flurry.android.FlurryAgent;

import org.apache.commons.lang3.StringUtils;

/**
 * Lists favorite events from the local database and opens the event detail screen for a tapped
 * row, passing its unique id; a swipe over a row asks whether to remove the favorite instead.
 * onCreate and onRestart set the inherited activity and context fields and then load. requery
 * reads the events favorites into mOfflineDataSet for an events adapter, or hides the list and
 * shows the nofavorite error view when none exist. Flurry sessions run from onStart to onStop.
 */
public final class FavoritesEventsListActivity extends FavoritesListActivity
{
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
		super.onCreateContentView();
		this.mainContainer.setBackgroundColor(0);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) 
			{
				try 
				{
					String uniqueID=getUniqueId(NumberUtils.safeLongToInt(id));
					
					if (swipeDetector.swipeDetected())
					{
						onCancelAlert(uniqueID,mContext);
					
					}else
					{
						if(StringUtils.isNotEmpty(uniqueID))
						{
							Intent intent = new Intent(getActivity(),EventDetailActivity.class);
							intent.putExtra("from_favorite", "yes");
							intent.putExtra("uniqueid", uniqueID);
							startActivity(intent);
						}
					}
				
				} catch (ItemNotFoundException e) {
					e.printStackTrace();
				}
				
			}
		});
		
		
		query();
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
		// Unlike the products screen, no try surrounds this load, so a database error reaches
		// onCreateContentView, onRestart or the delete dialog that called requery.
		Cursor cursor = mDatabaseHelper.getFavorites("events");

    	if ( cursor.getCount() == 0 )
    	{
    		mListView.setVisibility(View.GONE);
    		handleExceptions(offlineBody, pBarLayout, "nofavorite");
    	}
    	else if(cursor.getCount() > 0)
    	{
    		mOfflineDataSet = converter(cursor);
    		mListView.setVisibility(View.VISIBLE);
    		offlineBody.setVisibility(View.GONE);
    		mListView.setAdapter(new EventsArrayAdapter(this.getActivity(),R.layout.events_list_row2,mOfflineDataSet));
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
