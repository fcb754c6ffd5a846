package com.zentetix.framework;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.flurry.android.FlurryAgent;

import org.apache.commons.lang3.StringUtils;

/**
 * Lists favorite e-commerce products from the local database and opens the product detail screen
 * for a tapped row, passing its unique id; a swipe over a row asks whether to remove the favorite
 * instead. onCreate and onRestart set the inherited activity and context fields and then load.
 * requery reads the ecommerce_product favorites into mOfflineDataSet for a products adapter, or
 * hides the list and shows the nofavorite error view when none exist; any failure while loading is
 * only logged. Flurry sessions run from onStart to onStop.
 */
public final class FavoritesEComProductsListActivity extends FavoritesListActivity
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
					// The row id is the index into mOfflineDataSet used to look up the favorite's
					// unique id.
					String uniqueID=getUniqueId(NumberUtils.safeLongToInt(id));
					
					if (swipeDetector.swipeDetected())
					{
						onCancelAlert(uniqueID,mContext);
					
					}else
					{
						// A row without a unique id opens nothing.
						if(StringUtils.isNotEmpty(uniqueID))
						{
							Intent intent = new Intent(FavoritesEComProductsListActivity.this,EComProductDetailActivity.class);
							intent.putExtra("from_favorite", "yes");
							intent.putExtra("uniqueid", uniqueID);
							FavoritesEComProductsListActivity.this.startActivity(intent);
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
    	try
    	{
			Cursor cursor = mDatabaseHelper.getFavorites("ecommerce_product");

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
	    		mListView.setAdapter(new ProductsArrayAdapter(this.getActivity(),R.layout.products_list_row2,mOfflineDataSet));
	    	}
	
	    	// Reached after either count branch, but skipped when an exception is thrown earlier
	    	// in the try.
	    	Utils.manageCursor(cursor);
		}catch (Exception e) {
			e.printStackTrace();
		}
    	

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
