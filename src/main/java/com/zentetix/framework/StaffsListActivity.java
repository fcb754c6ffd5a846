/*
 * Shows a list of staff entries fetched from a REST endpoint, and falls back to rows cached in the
 * local database when there is no connection or the fetch fails. onCreateContentView wires up the
 * retry button, pull-to-refresh, item clicks and scroll-based paging, then starts a
 * StaffsRestAsyncTask with the URL built by setupRequest. The task parses the response off the UI
 * thread, passes the rows to onPrePostExecute on the UI thread, and stores them in the
 * "app_staffs" table. The flags genericLoad, ptrTriggered, loadMore, isDataLoading and nextDataUrl
 * decide whether new rows replace the adapter's contents or are appended to them.
 */
package com.zentetix.framework;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang3.StringUtils;

public final class StaffsListActivity extends ZenteTixListActivity {
	private StaffsArrayAdapter staffArrayAdapter;
	/**
	 * Runs the first load, retries and pull-to-refresh, while loadMoreTask fetches the next page;
	 * each is cancelled before it is replaced so two responses never race to fill the adapter.
	 */
	private StaffsRestAsyncTask staffsTask;
	private StaffsRestAsyncTask loadMoreTask;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		onCreateContentView();
	}
	
	@Override
	public void onCreateContentView()
	{
		try{
			row = getRowLayout();
			if(IPConstants.app_settings.containsKey("app_custom_staff_bg"))
			{
				bgContainer.loadImage(IPConstants.app_settings.get("app_custom_staff_bg"), true, null);
			}
			
			
			// The map button appears only when GPS is wanted and the layout actually contains the
			// view.
			if(wantGPS && mappa!=null)
			{
				mappa.setVisibility(View.VISIBLE);
				mappa.setOnClickListener(mapListener);
			}
			
			// The category picker is offered only when the list is not already restricted to a
			// category.
			if(spinner != null && !isCategorised)
			{
				spinner.setVisibility(View.VISIBLE);
				spinner.setOnClickListener(changeCategoryListener);
			}
			
			// Retry rechecks the network and restarts as a full load: genericLoad true makes
			// onPrePostExecute drop the old adapter and scroll to the top.
			tvRetry.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					
					try{
						if(haveNetConnection())
						{
							haveNet = true;
							genericLoad = true;
							ptrTriggered = false;
							if(offlineBody != null)
								offlineBody.setVisibility(View.GONE);
							if(pBarLayout != null)
								showPBar();
							
							if(staffsTask != null)
							{
								staffsTask.cancel(true);
							}
							
							staffsTask = new StaffsRestAsyncTask(category_id,genericLoad);
							staffsTask.run(staffsTask.setupRequest());
						}
						else
						{
							haveNet = false;
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				
			});
			
			setTableHeaderTitle("staffs");
			
			
			// resetParams sets genericLoad and loadMore to false, so on a pull-to-refresh only
			// ptrTriggered makes onPrePostExecute rebuild the adapter.
			mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
					
					try{
						// Update the LastUpdatedLabel
						String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						ptrTriggered = true;
						resetParams();
						
						if(staffsTask != null)
						{
							staffsTask.cancel(true);
						}
						
						staffsTask = new StaffsRestAsyncTask(category_id,genericLoad);
						staffsTask.run(staffsTask.setupRequest());
			            
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});
			
			
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					
					try{
						// The row id is narrowed to an int and mapped to the item's unique id; the
						// detail screen opens only when that id is non-empty.
						String uniqueID = getUniqueId(NumberUtils.safeLongToInt(id));
						if(StringUtils.isNotEmpty(uniqueID))
						{
							Intent in = new Intent(getActivity(),StaffDetailActivity.class);
							in.putExtra("uniqueid", uniqueID);
							in.putExtra("adMap", adMap);
							startActivity(in);
							// The ad is requested only when the third ad flag is set and an ad
							// manager exists.
							if(adBools[2] && mManager!=null)
							{
									mManager.requestAdAndShow(2000L);
							}
						}
					}
					catch(ItemNotFoundException e)
					{
						e.printStackTrace();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});
				
			
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// When every item fits on screen there is nothing to page, so the footer is
					// hidden.
					if (visibleItemCount == totalItemCount) {
						tableFooter.setVisibility(View.GONE);
					}

					// This is true once the last item is visible. For example, first=10,
					// visible=5, total=15 gives 16 > 15, so it is true; first=9 gives 15 > 15, so
					// it is false.
					boolean loadMore = firstVisibleItem + 1 + visibleItemCount > totalItemCount;
					// Idle callbacks are ignored, so paging starts only during an active scroll or
					// fling.
					if (!loadMore || isDataLoading || mCurrentScrollState == SCROLL_STATE_IDLE) {
			            return; // it's not required to do something if there are no items left
			                   // or data is still being loaded
			        }
					else
					{
						// With genericLoad false, onPrePostExecute appends the page instead of
						// replacing the list.
						genericLoad = false;
						try{
							// The qualifier is needed because the local boolean loadMore shadows
							// the activity field.
							if(StaffsListActivity.this.loadMore && haveNetConnection())
							{
								haveNet = true;
									try
									{
										Calendar cal = Calendar.getInstance(getApplication().getResources().getConfiguration().locale);
										tvFooterDate.setText(TimeDateUtils.formatDayMonthTime(cal.getTime()));
										
										// An empty value or "EOF" means no further page exists, so
										// no request is made.
										if(Utils.isNotEmpty(nextDataUrl) && !nextDataUrl.equalsIgnoreCase("EOF"))
										{
											// This is set before the request starts and cleared in
											// onPrePostExecute, which blocks duplicate page
											// requests while scrolling continues.
											isDataLoading=true;
											
											if(loadMoreTask != null)
											{
												loadMoreTask.cancel(true);
											}
											
											loadMoreTask = new StaffsRestAsyncTask(category_id,genericLoad);
											// Pages use the server-supplied next URL directly
											// rather than setupRequest.
											loadMoreTask.run(nextDataUrl);
										}
										tableFooter.setVisibility(View.VISIBLE);
									}
										catch(RejectedExecutionException e)
									{
										tableFooter.setVisibility(View.GONE);
									}
									catch(Exception e)
									{
										tableFooter.setVisibility(View.GONE);
									}
							}
							else
							{
								haveNet = false;
								tableFooter.setVisibility(View.GONE);
							}
						}
						catch(IllegalStateException e)
						{
							e.printStackTrace();
							tableFooter.setVisibility(View.GONE);
						}
						}
					}
				
				@Override
			    public void onScrollStateChanged(AbsListView view, int scrollState) {
			            // Stored so onScroll can tell an idle list from one being scrolled.
			            mCurrentScrollState = scrollState;
			    }
			});
			
			genericLoad = true;
			ptrTriggered = false;
			
			// Any tasks left over from an earlier call are cancelled before the initial load
			// starts.
			if(staffsTask!=null)
			{
				staffsTask.cancel(true);//cancel from the second time
			}
			
			if(loadMoreTask!=null)
			{
				loadMoreTask.cancel(true);//cancel from the second time
			}
			
			// genericLoad was just set true, so the outcome depends on the network and on whether
			// a page is already loading.
			if(haveNetConnection() && genericLoad && !isDataLoading)
			{
				haveNet = true;
				
				// The list stays hidden until onPrePostExecute receives a non-empty result.
				mListView.setVisibility(View.GONE);
				staffsTask = new StaffsRestAsyncTask(category_id,genericLoad);
				staffsTask.run(staffsTask.setupRequest());
			}
			else
			{
				offlineListView();
			}
		}
		catch(NumberFormatException e)
		{
			e.printStackTrace();
			handleExceptions(mListView, offlineBody, pBarLayout,"nodata");
		}
		catch(Resources.NotFoundException e)
		{
			e.printStackTrace();
			handleExceptions(mListView, offlineBody, pBarLayout,"nodata");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			handleExceptions(mListView, offlineBody, pBarLayout,"nodata");
		}
	}
	

	@Override
	public void resetParams()
	{
		genericLoad = false;
		loadMore = false;
		
		if(staffArrayAdapter !=null && haveNetConnection())
		{
			haveNet = true;
			staffArrayAdapter.clear();
			staffArrayAdapter=null;
		}
		else
		{
			haveNet = haveNetConnection();
		}
		removePushExtras();
		nextDataUrl="";
	}
	
	
	@Override
	public void offlineListView()
	{
		haveNet = false;
		Cursor c = mDatabaseHelper.getStaff();

		try
		{
			if(c.getCount() > 0)
			{
				offlineBody.setVisibility(View.GONE);
				mOfflineDataSet = converter(c);
				staffArrayAdapter = new StaffsArrayAdapter(getActivity(), row,mOfflineDataSet, wantGPS, haveNet,gps);
				mListView.setAdapter(staffArrayAdapter);
				// A hidden footer is removed when no paging is active, so it does not take up
				// space at the end of the list.
				if(tableFooter.getVisibility() == View.GONE && !loadMore)
				{
					try{mListView.removeFooterView(tableFooter);}catch(Exception e){}
				}
				
				mListView.setVisibility(View.VISIBLE);
				// The toast appears only after a pull-to-refresh, to signal that the data shown
				// comes from the cache.
				if(ptrTriggered)
				{
					showOfflineToast();
				}
			}
			else
			{
				if(haveNetConnection())
				{
					handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
				}
				else
				{
					handleExceptions(mListView, offlineBody, pBarLayout, "nonet");
				}
				
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			dismissPBar();
			handleExceptions(mListView, offlineBody, pBarLayout, "nonet");
		}
		
		Utils.manageCursor(c);
		dismissPBar();
		mPullRefreshListView.onRefreshComplete();
	}
	
	/**
	 * Fetches one request URL in the background and delivers the parsed rows through
	 * onPrePostExecute on the UI thread rather than through onPostExecute. categoryName is used
	 * only in setupRequest's one-tier branch.
	 */
	private class StaffsRestAsyncTask extends AsyncTask {

        String categoryName = "";

		
        StaffsRestAsyncTask(String categoryName,boolean genericLoad)
        {
                super(StaffsListActivity.this.getActivity(), false);
                this.categoryName = categoryName;
        }

        
        @Override
        protected Void doInBackground(String... Url) {
                boolean isException = false;
                Log("URL CALLED: " + Url[0]);

                // This is read on the background thread and decides whether any network call is
                // made.
                if(haveNet)
                {
	                try {
	                	final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = parseJSON(queryRESTurl(getActivity(), Url[0],offlineBody, pBarLayout));
	                	
	                	// The UI update is posted to the main thread, while the database writes
	                	// below continue in the background at the same time.
	                	runOnUiThread(new Runnable(){
							@Override
							public void run() {
								onPrePostExecute(mDataSet);
							}
						});
	                    
	                    // Parsed rows are saved to "app_staffs", and then the rows in mDeleteSet
	                    // are removed from the same table.
	                    mDatabaseHelper.createOrUpdate(mDataSet, null, "app_staffs", "NO");
	                    mDatabaseHelper.deleteData(mDeleteSet, "app_staffs");
	                }
	                catch (Exception e) {
	                	isException = true;
	                    e.printStackTrace();
	                }
                }
                // Being offline, or any failure in the fetch, parse or store steps, falls back to
                // the cached list.
                if(!haveNet || isException)
                {
                		try{
            			 runOnUiThread(new Runnable() {
     	        			@Override
     	        			public void run() {
     	        				
     	        				offlineListView();
     	        			}
     	        		 });
            			}
            			catch(Exception e)
            			{
            				e.printStackTrace();
            				handleExceptions(mListView, offlineBody, pBarLayout,"nodata");
            			}
            	}
                
                return null;
        }

        @Override
	    protected void onPostExecute(Void unusedresult) {
	        super.onPostExecute(unusedresult);
	    }

		@Override
		public void onPrePostExecute(
				CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
			
			try
			{
				if(result!=null)
				{
					// The existing adapter is discarded here so the new rows replace the old ones.
					if(ptrTriggered || genericLoad)
					{
						if(staffArrayAdapter != null)
						{
							staffArrayAdapter.clear();
							staffArrayAdapter = null;
						}
					}
					
					if(staffArrayAdapter == null)
					{
						staffArrayAdapter = new StaffsArrayAdapter(getActivity(), row,result, wantGPS,haveNet,gps);
					}
					else if(StaffsListActivity.this.loadMore)
					{
						for (ConcurrentHashMap<String, String> obj : result) {
							staffArrayAdapter.add(obj); 
						}
					}
						
					if(genericLoad)
						offlineBody.setVisibility(View.GONE);
					mListView.setAdapter(staffArrayAdapter);
					
					if(StaffsListActivity.this.loadMore)
					{
						// After paging, the list jumps to nine rows before the end; for example,
						// 30 rows select position 21.
						mListView.setSelection(staffArrayAdapter.getCount() - 9);
					}
					
					// "EOF" means the last page has been loaded, so the final row is selected.
					if(nextDataUrl.equalsIgnoreCase("EOF"))
					{
						mListView.setSelection(staffArrayAdapter.getCount() - 1);
					}
					
					if(!loadMore)
					{
						tableFooter.setVisibility(View.GONE);
						if(genericLoad)
						{
							mListView.setSelection(0);
						}
					}
				}
				else
				{
					offlineListView();
				}
				
				dismissPBar();
				mPullRefreshListView.onRefreshComplete();
				if(tableFooter.getVisibility() == View.GONE && !loadMore)
				{
					try{mListView.removeFooterView(tableFooter);}catch(Exception e){}
				}
				
				// An empty result shows the "nodata" state even though an adapter was set.
				if(result != null && result.size() > 0)
				{
					mListView.setVisibility(View.VISIBLE);
				}
				else
				{
					handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				isDataLoading=false;
				dismissProgressDialog(mProgressDialog);
			}
			dismissProgressDialog(mProgressDialog);
			isDataLoading=false;
		}
		
		// Builds the staff list request URL, or "EMPTY" on failure
		@Override
		public String setupRequest(){
			String URL_EXT="";
				try {
					String categoryIdUTF = "";
					double lat = 0;
					double lng = 0;
					if(Utils.isNotEmpty(in.getStringExtra("has_distance")) && in.getStringExtra("has_distance").equalsIgnoreCase("yes"))
					{
						lat = gps.getLatitude();
						lng = gps.getLongitude();
					}
					
					URL_EXT += "&lat="+lat+"&lng="+lng;
					
					if(!isOneTier)
					{
						if(Utils.isNotEmpty(category_id))
						{
							categoryIdUTF = URLEncoder.encode(category_id, "UTF-8");
							URL_EXT = "&category_id="+categoryIdUTF + URL_EXT;
							URL_EXT = getBaseUrl("getstaff") + URL_EXT;
						}
						else if(Utils.isNotEmpty(break_tree) && break_tree.equalsIgnoreCase("yes") && Utils.isNotEmpty(parent_id))
						{
							String parentId = "";
							try{
								parentId = URLEncoder.encode(parent_id, "UTF-8");
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
							URL_EXT = "&childrens_of="+parentId + URL_EXT;
							URL_EXT = getBaseUrl("getstaff") + URL_EXT;
						}
						else
						{
							URL_EXT = getBaseUrl("getstaff") + URL_EXT;
						}
					}
					else
					{
						// The "all categories" label maps to an empty filter, so one-tier requests
						// send "&category=" with no value.
						if(categoryName.equalsIgnoreCase(StaffsListActivity.this.getString(R.string.all_categories)))
						{
							categoryName = "";
						}
						URL_EXT += "&category="+URLEncoder.encode(categoryName, "UTF-8");
						URL_EXT = getBaseUrl("getstaff") + URL_EXT;
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					try{ URL_EXT = "EMPTY"; }catch(Exception e1){e1.printStackTrace();}
				}
				
				return URL_EXT;
		}
    }
	
	
	@Override
	public void setVariablesForDataSets() 
	{
		
	}

	@Override
	public void populateListView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) 
	{
	}
	
	@Override
	public int getRowLayout()
	{
		return R.layout.staffs_list_row;
	}

	@Override
	public float getDensity() {
		
		return getActivity().getApplication().getResources().getDisplayMetrics().density;
	}
	

	
	@Override
	protected void onDestroy()
	{
		// Cancels both tasks so neither posts UI updates after the activity is gone.
		if(staffsTask!=null)
		{
			staffsTask.cancel(true);//cancel from the second time
		}
		
		if(loadMoreTask!=null)
		{
			loadMoreTask.cancel(true);//cancel from the second time
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Ends the analytics session that onStart registers.
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
	@Override
	protected void onStart() {
		super.onStart();
		Utils.registerFlurryAgent(this);
	}
	
	private View.OnClickListener changeCategoryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showPopup(StaffsListActivity.this);
		}
		
	};
	
	/**
	 * Builds a CategoryPopup from the cached categories. When the popup is dismissed, the cached
	 * staff rows are filtered by the chosen category without a network call, and the online data
	 * set is cleared.
	 */
	private void showPopup(final StaffsListActivity ctx) {
		
		if(ctx != null)
		{
			try{
				Cursor cursor = mDatabaseHelper.getStaffsCategory();
				window = new CategoryPopup(ctx,cursor);
				
				window.setOnDismissListener(new PopupWindow.OnDismissListener() {
							
				@Override
				public void onDismiss() {
					if (window != null) {
					try
					{
						String category_name = window.getCategory();
				
						if(Utils.isNotEmpty(category_name))
						{
							if(category_name.equalsIgnoreCase(StaffsListActivity.this.getString(R.string.all_categories)))
								category_name = "";
							Cursor c = mDatabaseHelper.getFilteredStaffs(category_name);
							mOfflineDataSet = converter(c);
							mOnlineDataSet.clear();
							staffArrayAdapter = new StaffsArrayAdapter(getActivity(), row,mOfflineDataSet, wantGPS, haveNet,gps);
							mListView.setAdapter(staffArrayAdapter);
							Utils.manageCursor(c);
						}
						}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				}
				});
				// The category cursor is handed to Utils.manageCursor once the popup is built and
				// its listener set.
				Utils.manageCursor(cursor);
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
