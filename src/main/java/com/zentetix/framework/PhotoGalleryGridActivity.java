/*
 * Shows a pull-to-refresh grid of photo thumbnails for one gallery and opens a pager activity when
 * a cell is tapped. Rows come either from an "imageList" string-list extra, converted directly, or
 * from fetching the gallery named by "Gid" through ImageLoadTask, which parses a JSON array into
 * mDataSet off the UI thread and then calls setupGallery on it. mDataSet, mImages and gid are
 * shared by the click listener, the task and setupGallery. Every load path cancels any earlier
 * task before starting a new one, and failures or empty results go to handleExceptions with
 * "nonet" or "nodata".
 */
package com.zentetix.framework;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoGalleryGridActivity extends ZenteTixActivity {
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	private PhotoGridViewAdapter mAdapter;
	private ArrayList<HashMap<String,String>> mDataSet = new ArrayList<HashMap<String,String>>();
	private ArrayList<String> mImages = new ArrayList<String>();
	private String gid = "";
	private ImageLoadTask imageLoadTask;
	
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		detailView = setContentView(R.layout.photo_gallery_grid_view, R.id.grid_view_container);
		onCreateContentView();
		
	}
	@Override
	public void onCreateContentView(){
		try {
			// gid is read before the listeners are created so that pull-to-refresh and item clicks
			// use it even when the "imageList" branch below is taken.
			gid = in.getStringExtra("Gid");
			mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
			mGridView = mPullRefreshGridView.getRefreshableView();
			
			// Padding values are raw pixels.
			mGridView.setPadding(8,8,5,8);
				
			mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>(){
				
			    @Override
			    public void onPullDownToRefresh(
			            PullToRefreshBase<GridView> refreshView) {
			    	// Any earlier task is cancelled first, so only the latest task is kept in
			    	// imageLoadTask.
			    	if(imageLoadTask != null){
			    		imageLoadTask.cancel(true);
			    	}
			    	imageLoadTask = new ImageLoadTask(gid);
			    	// The URL built by setupRequest is handed to run as the request.
			    	imageLoadTask.run(imageLoadTask.setupRequest());
			    }
	
			    @Override
			    public void onPullUpToRefresh(
			            PullToRefreshBase<GridView> refreshView) {
			        //pull up to refresh , unused
			    }
			});
			
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					Intent intent = new Intent(PhotoGalleryGridActivity.this.getActivity(),PhotoGalleryViewPagerActivity.class);
					intent.putExtra("parent_view", "GridView");
					Log("GID: " + gid + " POSITION: " + position);
					// Prefers passing the full image list so the pager needs no fetch, and falls
					// back to the gallery id; if both are empty a tap does nothing.
					if(mImages != null && mImages.size() > 0){
						Log("IMAGE LIST IS NOT EMPTY 1");
						intent.putExtra("imageList", mImages);
						intent.putExtra("position", position);
						startActivity(intent);
					} else if(StringUtils.isNotEmpty(gid)){
						intent.putExtra("Gid", gid);
						intent.putExtra("position", position);
						startActivity(intent);
					} 
				}
				
			});
			mGridView.setSelector(R.drawable.list_selector);
			// "imageList" takes precedence over "Gid", so when both extras are present no network
			// load starts here; image "a.jpg" becomes a row with an empty name, url GRID_URL +
			// "a.jpg" and image "a.jpg".
			if (in.hasExtra("imageList")) {
					mDataSet = new ArrayList<HashMap<String,String>>();
					mImages = in.getStringArrayListExtra("imageList");
					for(String image : mImages){
						HashMap<String,String> map = new HashMap<String,String>();
						map.put("name", "");
						map.put("url", GRID_URL + image);
						map.put("image", image);
						mDataSet.add(map);
					}
					setupGallery();
					
					if(pBarLayout != null){
						dismissPBar();
					}
			}else if (in.hasExtra("Gid")) {
				
				gid = in.getStringExtra("Gid");
				if(Utils.isNotEmpty(gid)){
					if(imageLoadTask != null){
						imageLoadTask.cancel(true);
					}
					imageLoadTask = new ImageLoadTask(gid);
					imageLoadTask.run(imageLoadTask.setupRequest());
				}
			}
			// The offline body starts hidden and is shown only by handleExceptions.
			offlineBody.setVisibility(View.GONE);
			tvRetry = (Button) offlineBody.findViewById(R.id.tvButtonRetry);
			tvRetry.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if (v != null) {
						// Reloads only when a connection is present; otherwise it records no
						// network and shows the no-network state again.
						if(haveNetConnection()){
							haveNet = true;
							if(offlineBody!=null)
								offlineBody.setVisibility(View.GONE);
							if(pBarLayout != null)
								showPBar();
							if(imageLoadTask != null){
								imageLoadTask.cancel(true);
							}
							imageLoadTask = new ImageLoadTask(gid);
					    	imageLoadTask.run(imageLoadTask.setupRequest());
						} else {
							haveNet = false;
							handleExceptions(mPullRefreshGridView, offlineBody, pBarLayout, "nonet");
						}
					}
				}
			});
		} catch (Exception ex) {
			// Any exception during setup falls back to the no-network state.
			handleExceptions(mPullRefreshGridView, offlineBody, pBarLayout, "nonet");
			ex.printStackTrace();
		}
	}
	public void noPhotoToast(){
		showToast(R.string.std_nessuna_photos_toast, 
				Toast.LENGTH_SHORT, 
				IPConstants.app_settings.get("icon_warning_sign"), 
				Gravity.CENTER, 
				0, 
				"-ve"
			);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.fade_out);
	}
	@Override
	protected void onStop() {
		// Ends the analytics session opened in onStart, keeping the two calls paired.
		FlurryAgent.onEndSession(PhotoGalleryGridActivity.this);
		super.onStop();
	}
	@Override
	protected void onStart() {
		super.onStart();
		Utils.registerFlurryAgent(this);
	}
	@Override
	public void onDestroy() {
		// Cancels a pending load so it does not keep running for a destroyed activity.
		if(imageLoadTask != null)
			imageLoadTask.cancel(true);
		super.onDestroy();
	}

	/** @class ImageLoadTask
	 * Download the list of Images associated with the GID
	 */
	private class ImageLoadTask extends AsyncTask {
		/**
		 * The gallery id is fixed for the life of the task, so a refresh with a new id needs a new
		 * task.
		 */
		private final String mGid;
		
		ImageLoadTask(String gid) {
			super(PhotoGalleryGridActivity.this, false);
			this.mGid = gid;
		}
		@Override
		public String setupRequest() {
			// For gid "42" this is the "getgalleries" base URL followed by "&uniqid=42".
			return getBaseUrl("getgalleries")+"&uniqid="+this.mGid;
		}
		@Override
		protected Void doInBackground(String... request) {
			Log("TEST URL CALLED: " + request[0]);
			try{
					// With an empty id nothing is fetched, and only the post-execute cleanup has
					// any effect.
					if(Utils.isNotEmpty(mGid)) {
						parseJSON(queryRESTurl(getActivity(), request[0],offlineBody, pBarLayout));
				    	// haveNet is checked after the query, and the choice between showing the
				    	// grid and showing the no-network state depends on it.
				    	if(haveNet ){
				    		// View work is posted to the UI thread because doInBackground runs on
				    		// a background thread.
				    		runOnUiThread(new Runnable(){
	                    		public void run() {
	                    			setupGallery();
	                    		}
	                    	});
				    	} else {
                    		runOnUiThread(new Runnable(){
                    			public void run() {
                    				handleExceptions(mPullRefreshGridView, offlineBody, pBarLayout, "nonet");
                    			}
                    		});
                    	}
				    }
			} 
			catch(Exception ex){
				ex.printStackTrace();
				handleExceptions(mPullRefreshGridView, offlineBody, pBarLayout, "nonet");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs whether or not the load succeeded, so the pull indicator and progress bar are
			// always cleared.
			mPullRefreshGridView.onRefreshComplete();	
			if(pBarLayout != null)
				dismissPBar();
		}
		
		@Override
		public void onPrePostExecute(
				CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
		}
		

		/**
		 * Replaces mDataSet with a new list and turns each JSON object into a map of its fields as
		 * strings; a key equal to "image" in any case becomes url and image entries, so
		 * {"name":"x","image":"p.jpg"} gives name x, url GRID_URL + "p.jpg" and image p.jpg. Empty
		 * input leaves mDataSet as it was but still returns true.
		 */
		private boolean parseJSON(String jsonResult) {
			try{
				if (Utils.isNotEmpty(jsonResult)) {
					mDataSet = new ArrayList<HashMap<String,String>>();
					JSONArray jArray = new JSONArray(jsonResult);
					for(int i = 0;i<jArray.length();i++){
						JSONObject jObject = jArray.getJSONObject(i);
						HashMap<String,String> map = new HashMap<String,String>();
						Iterator<String> keys = jObject.keys();
						while(keys.hasNext()){
		    				String fieldName = keys.next();
		    				if(Utils.isNotEmpty(fieldName)){
		    					if(fieldName.equalsIgnoreCase("image")){
		    						map.put("url", GRID_URL + jObject.getString("image"));
		    						map.put("image", jObject.getString("image"));
		    					} else {
		    						map.put(fieldName, jObject.getString(fieldName));
		    					}
		    				}
		    			}
		    			mDataSet.add(map);
					}
					
				}
				// setAd runs after every parse that does not throw, including one with empty
				// input.
				setAd();
				return true;
			} catch(Exception ex){
				ex.printStackTrace();
				handleExceptions(mPullRefreshGridView, offlineBody, pBarLayout, "nonet");
				return false;
			}
		}
	}
	/**
	 * Builds a new adapter over mDataSet when it has rows; a null or empty set shows the "nodata"
	 * state instead.
	 */
	private void setupGallery(){
		
		if (mDataSet != null && mDataSet.size() > 0) {
			offlineBody.setVisibility(View.GONE);
			mPullRefreshGridView.setVisibility(View.VISIBLE);
			
			mAdapter = new PhotoGridViewAdapter(this, mDataSet);
			mGridView.setAdapter(mAdapter);
			
		} else{
			handleExceptions(mPullRefreshGridView, offlineBody, pBarLayout, "nodata");
		} 
	}
}
