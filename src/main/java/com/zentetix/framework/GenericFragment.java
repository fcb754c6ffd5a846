/*
 * Abstract base fragment for list screens: it shows error dialogs and offline toasts, turns
 * database cursors and JSON responses into lists of string maps, looks up rows, reads ad flags and
 * toggles progress and error views. parseJSON appends parsed rows to mOnlineDataSet and fills
 * adMap, mDeleteSet and nextDataUrl, then sets loadMore from the page size. converter yields the
 * same map shape from a cursor, matching mOfflineDataSet. getUniqueId and getRowMap(int) read the
 * online set when it has rows and fall back to the offline set otherwise. mActivity and mContext
 * are not assigned in this class, yet the dialogs, toasts and haveNetConnection read them.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adsdk.sdk.AdManager;
import com.adsdk.sdk.banner.AdView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mkh.customdialogs.CustomDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class GenericFragment extends Fragment implements IAppView, IList, IErrorView {
	
	@Override
	public void onAttach(Activity activity) {		
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {			
				
		// Returns null, so the fragment has no view unless a subclass overrides this.
		return null;
	}		
	
	public Activity mActivity;
	public Context mContext;
	
	/**
	 * Returns the mActivity field rather than Fragment.getActivity(), so it stays null until a
	 * subclass assigns mActivity.
	 */
	public Activity getFragmentActivity() {return mActivity;}
	public LayoutInflater mLayoutInflater;		
	public TextView footerDate;
	public LinearLayout tableFooter;
	public LinearLayout pBarLayout;	
	public ListView mListView;
	public PullToRefreshListView mPullRefreshListView;
	public int mCurrentScrollState;
	protected ErrorView offlineBody;	
	public SQLiteHelper mDatabaseHelper;
	public Intent intent;	
	/**
	 * Overwritten whenever a parsed response has a "next" key; an empty value or "EOF" means there
	 * is no further page.
	 */
	public String nextDataUrl = "";
	/**
	 * Row count of the most recently parsed "data" array, which parseJSON uses to decide loadMore.
	 */
	public int sizeLimit;
	/**
	 * Receives ids from a response's "deleted" array; entries are only appended and never cleared
	 * in this class.
	 */
	public CopyOnWriteArrayList<String> mDeleteSet = new CopyOnWriteArrayList<String>();	
	public CopyOnWriteArrayList<String> mGalleryImages = new CopyOnWriteArrayList<String>();		
	public boolean genericLoad = false;
	public boolean loadMore = false;
	public boolean ptrTriggered = false;
	public boolean isDataLoading = false;	
	public boolean haveNet = false;
	
	@Override
	public void showAlertDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(getFragmentActivity());
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.std_error_title);
		builder.setMessage(R.string.std_error_connection_message);
		builder.setPositiveButton(R.string.ok, null);
		builder.create().show();
	}	
	
	@Override
	public void showNoConnectionDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(getFragmentActivity());
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.std_error_title2);
		builder.setMessage(R.string.std_error_connection_message2);
		builder.setPositiveButton(R.string.ok, null);
		builder.create().show();
	}
	
	@Override
	public void showAlertBoxForWIFI() {   
    }
	
	@Override
	public void showOfflineToast() {
		// Uses getFragmentActivity() for the toast context but getActivity() for the string, so
		// both must be non-null.
		Toast.makeText(getFragmentActivity(), getActivity().getApplication().getResources().getString(R.string.std_error_connection_message_toast), Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void showOfflineSavedContentToast() {
		Toast.makeText(getFragmentActivity(), getActivity().getApplication().getResources().getString(R.string.std_error_connection_message3_toast), Toast.LENGTH_SHORT).show();
	}
		
	@Override
	public boolean haveNetConnection() {
		return Utils.haveNetConnection(mContext);
	}
	
	@Override
	public int getDeviceWidth() {
		// Base value 0; scaleLogo relies on a subclass returning the real width.
		return 0;
	}	
	
	/**
	 * Fits the logo into a box the device width divided by 2.15 wide, keeping the drawable's
	 * aspect ratio. Example: width 1080 gives 1080/2.15 ≈ 502.3, so the box is 502 wide; a 200x100
	 * drawable gets scale 2.51 and height 251.
	 */
	public void scaleLogo(ImageView logoContainer, Drawable logoImg) {
		int width = logoImg.getMinimumWidth();
		int height = logoImg.getMinimumHeight();
		float scale = (float) (getDeviceWidth() / 2.15) / width;
		int newHeight = Math.round(height * scale);
		// The cast requires the ImageView's parent to be a RelativeLayout; otherwise it throws
		// ClassCastException.
		RelativeLayout.LayoutParams logoViewLay = (RelativeLayout.LayoutParams)logoContainer.getLayoutParams();
		logoViewLay.height = newHeight;
		logoViewLay.width = (int) Math.round(getDeviceWidth() / 2.15);
		// A value of 0 turns the CENTER_VERTICAL rule off for the logo.
		logoViewLay.addRule(RelativeLayout.CENTER_VERTICAL, 0);
		logoContainer.setScaleType(ImageView.ScaleType.FIT_CENTER);
		logoContainer.setLayoutParams(logoViewLay);
		logoContainer.setImageDrawable(logoImg);
	}	
			
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mOfflineDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String,String>>();	
	/**
	 * Grows with every successful parseJSON call and is not cleared in this class, so page after
	 * page accumulates here.
	 */
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mOnlineDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String,String>>();	
	
	@Override
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> converter(Cursor c) {
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String,String>>();
		
		c.moveToFirst();
		while (c.isAfterLast() == false) {
			ConcurrentHashMap<String, String> dataMap = new ConcurrentHashMap<String, String>();
			// column 0 is skipped
			for (int i = 0; i < c.getColumnCount(); i++) {
				if(i!=0){
					dataMap.put(c.getColumnName(i), c.getString(i));
				}
			}
			mDataSet.add(dataMap);
			c.moveToNext();
		}
		
		return mDataSet;
	}
	
	@Override
	public String getUniqueId(int id) throws ItemNotFoundException{
		String uniqueId = "";
		ConcurrentHashMap<String, String> map = new ConcurrentHashMap<String, String>();
		try {
			if((mOfflineDataSet == null || mOfflineDataSet.size()==0) && (mOnlineDataSet == null || mOnlineDataSet.size()==0))	 {
				throw new ItemNotFoundException();
			}
			if(mOnlineDataSet != null && mOnlineDataSet.size() > 0) {
				map = mOnlineDataSet.get(id);
			} else {				
				map = mOfflineDataSet.get(id);
			}
			uniqueId = map.get("uniqueid");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uniqueId;
	}
	
	/**
	 * Returns the row at id from the given list. An out-of-range id is caught and the newly
	 * created empty map is returned instead.
	 */
	public ConcurrentHashMap<String, String> getRowMap(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet, int id) throws ItemNotFoundException {
		ConcurrentHashMap<String, String> map = new ConcurrentHashMap<String, String>();
		try {
			if(dataSet == null || dataSet.size() == 0) {
				throw new ItemNotFoundException();
			}	
			map = dataSet.get(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * Uses the same source choice as getUniqueId: the online set wins whenever it has rows, even
	 * if id only fits the offline set.
	 */
	public ConcurrentHashMap<String, String> getRowMap(int id) throws ItemNotFoundException {
		ConcurrentHashMap<String, String> map = new ConcurrentHashMap<String, String>();
		try {
			if((mOfflineDataSet == null || mOfflineDataSet.size()==0) && (mOnlineDataSet == null || mOnlineDataSet.size()==0))	 {
				throw new ItemNotFoundException();
			}
			if(mOnlineDataSet != null && mOnlineDataSet.size() > 0) {
				map = mOnlineDataSet.get(id);
			} else {				
				map = mOfflineDataSet.get(id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	
	@Override
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseJSON(String json) {
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSetJSON = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
		try {
			final JSONObject jObject = new JSONObject(json);

			@SuppressWarnings("unchecked")
			final Iterator<String> keys = jObject.keys();
			while (keys.hasNext()) {
				String currentKey = keys.next();
				if (currentKey.equals("data")) {
					final JSONArray mJSONData = jObject.getJSONArray("data");
					for (int i = 0; i < mJSONData.length(); i++) {
						final JSONObject innerJObject = mJSONData.getJSONObject(i);

						@SuppressWarnings("unchecked")
						final Iterator<String> innerKeys = innerJObject.keys();
						ConcurrentHashMap<String, String> dataMap = new ConcurrentHashMap<String, String>();
						while (innerKeys.hasNext()) {
							String currentInnerKey = innerKeys.next();
							dataMap.put(currentInnerKey, innerJObject.optString(currentInnerKey));
						}
						mDataSetJSON.add(dataMap);
					}
				} else if (currentKey.equals("adv_settings")) {
					final JSONObject adJsonObj = jObject.getJSONObject("adv_settings");
					@SuppressWarnings("unchecked")
					final Iterator<String> adKeys = adJsonObj.keys();
					while (adKeys.hasNext()) {
						String currentInnerKey = adKeys.next();
						String optedString = adJsonObj.optString(currentInnerKey);
						// Values that Utils.isEmpty flags are stored as an empty string, so adMap
						// holds only strings that getAdBooleans can test.
						if(Utils.isEmpty(optedString)) {
							adMap.put(currentInnerKey, "");
						} else {
							adMap.put(currentInnerKey, optedString);
						}
					}
				} else if (currentKey.equals("next")) {
					nextDataUrl = jObject.get("next").toString();
				} else if (loadMore == false) {
					if (currentKey.equals("deleted")) {
						final JSONArray mJSONDelete = jObject.getJSONArray("deleted");
						for (int d = 0; d < mJSONDelete.length(); d++) {
							String innerItem = mJSONDelete.optString(d);
							mDeleteSet.add(innerItem);
						}
					}
				}				
			}
			
			// more pages are expected only when a full page came back and a next url is given
			sizeLimit = mDataSetJSON.size();
			// Example: 10 rows with next set to "page2" sets loadMore true. Nine rows, an empty
			// next, or "eof" in any case sets it false.
			if(sizeLimit > 9 && Utils.isNotEmpty(nextDataUrl) && !nextDataUrl.equalsIgnoreCase("EOF")) {
				loadMore = true;
				// Clears the pull-to-refresh flag once a further page is known to exist.
				ptrTriggered = false;		    	
		    } else {		    	
		    	loadMore = false;		    	
		    }
			
			// The same map objects are both appended to the shared online set and returned to the
			// caller.
			for (ConcurrentHashMap<String, String> concurrentHashMap : mDataSetJSON) {
				 mOnlineDataSet.add(concurrentHashMap);
			}
			return mDataSetJSON;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}
	
	@Override
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseDetailJSON(String json) {
		return null;
	}
	
	@Override
	public void onCreateContentView() {
	}
	
	@Override
	public View setContentView(int resource, int resid) {
		return null;
	}
	
	@Override
	public void handleExceptions(View eView, View pBar, String errorType) {
		if(eView != null) {
			if(eView instanceof ErrorView) {
				ErrorView errorView = (ErrorView) eView;
				if(errorType.equalsIgnoreCase("noevents")) errorView.setSymbolicImage("noevents");
			    if(errorType.equalsIgnoreCase("nodata")) errorView.setSymbolicImage("nodata");
			    if(errorType.equalsIgnoreCase("nonet")) errorView.setSymbolicImage("nonet");
			}
			eView.setVisibility(View.VISIBLE);
		}
		
		if(pBar != null) {
			pBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Passes errorType to the ErrorView unchanged. The list is hidden only when an error view was
	 * given to replace it.
	 */
	public void handleExceptions(View listview, View eView, View pBar, String errorType) {
		if(eView != null) {
			if(eView instanceof ErrorView) {
				ErrorView errorView = (ErrorView) eView;
			    errorView.setSymbolicImage(errorType);			    
			}
			eView.setVisibility(View.VISIBLE);
			
			if(listview != null) {
				listview.setVisibility(View.GONE);
			}
		}
		
		if(pBar != null) {
			pBar.setVisibility(View.GONE);
		}
	}

	protected Button tvRetry;
		
	@Override
	public abstract void offlineListView();
	
	//BANNERS AND ADS
	protected AdView mAdView;
	protected AdManager mManager;
	protected RelativeLayout adLayout;
	protected HashMap<String, String> adMap = new HashMap<String, String>();
	/**
	 * Field kept separate from the local array in getAdBooleans, which does not write to it.
	 */
	protected Boolean[] adBools = {false,false,false};
	
	/**
	 * Index 0 marks an ad server URL, 1 a banner id and 2 an interstitial id. Flags 1 and 2 are
	 * set only when the server URL is non-empty. Example: adv_srv_url "u" with an empty
	 * banner_pub_id gives [true, false, false].
	 */
	public Boolean[] getAdBooleans(HashMap<String, String> adMap) {
		Boolean[] adBools = {false,false,false};
		if (adMap != null && adMap.size() >= 2 && adMap.containsKey("adv_srv_url") && adMap.containsKey("banner_pub_id")) {		
			if (Utils.isNotEmpty(adMap.get("adv_srv_url"))) {	 		 
				adBools[0] = true;
				if (Utils.isNotEmpty(adMap.get("banner_pub_id"))) {	 		 
					adBools[1] = true;
				}
				if (adMap.containsKey("interstitial_pub_id")) {
					if (Utils.isNotEmpty(adMap.get("interstitial_pub_id"))) {	 		 
						adBools[2] = true;
					}
				}
			}
		}
		return adBools;
	}
	
	@Override
	public void removePushExtras() {
		if(intent != null) {
			if(intent.hasExtra("ctrl")) intent.removeExtra("ctrl");
			if(intent.hasExtra("section_uniqueid")) intent.removeExtra("section_uniqueid");		
		}
	}
			
	/**
	 * The null check lets subclasses without a progress layout call this and showPBar freely.
	 */
	public void dismissPBar() {
		if(pBarLayout != null) {
			pBarLayout.setVisibility(View.GONE);
		}
	}
	
	public void showPBar() {
		if(pBarLayout != null) {
			pBarLayout.setVisibility(View.VISIBLE);
		}
	}
	
}
