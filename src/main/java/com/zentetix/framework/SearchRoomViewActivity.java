/*
 * Shows a list of cities fetched from the backend and returns the tapped one to its caller.
 * onCreate binds the item click handler and sends a POST carrying the user id and the method
 * getCities. The response reaches onJSONDwonloadListener as an InputStream, whose data array
 * becomes items and feeds the adapter on the UI thread. A tap finishes the screen with result code
 * 100 and the item's title extra, which SearchRoomActivity reads.
 */
package com.zentetix.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchRoomViewActivity extends ZenteTixActivity implements HttpBackgroundThread.OnDownloadListener {

	private LayoutInflater inflater;
	
	/**
	 * Filled only by the download callback, with one map per JSON object from the response's data
	 * array.
	 */
	private ArrayList<LinkedTreeMap<String, Object>> items;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.searchroomlayout, R.id.container);
		
		mListView = (ListView) findViewById(R.id.room_lists);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes items, the same list the adapter was built from.
				@SuppressWarnings("unchecked")
				String title = (String) items.get(position).get("title");
				Intent data = new Intent();
				data.putExtra("title", title);
				// Result code 100 is the value SearchRoomActivity.onActivityResult checks before
				// reading the title.
				setResult(100, data);
				SearchRoomViewActivity.this.finish();
			}
		});
		String webservice_uri = "https://api.app-backend.example/v2/bbliverate/";
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		HttpBackgroundThread citiesRequest = new HttpBackgroundThread(activity, webservice_uri, this);
		citiesRequest.setReq_mode("POST");
		// Requests the raw stream so this class parses the JSON itself with Gson.
		citiesRequest.setResp_type(HttpBackgroundThread.RESPONSE_TYPE_INPUTSTREAM);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userid", MainApplication.getResourceDescriptor().getUser_id()));
		nameValuePairs.add(new BasicNameValuePair("method", "getCities"));
		citiesRequest.setPostParams(nameValuePairs);
		citiesRequest.run();
		
	}
	
	

	@Override
	public void onCreateContentView() {

	}

	@Override
	public void onImageDownloadComplete(InputStream is, String url,
			int array_size, int actual_pos, String tag) {

	}

	@Override
	public void onJSONDwonloadListener(Object json, Class<?> models, String tag) {

		if(json instanceof InputStream) {
			InputStream is = (InputStream) json;
			
	        // Gson reads the whole body into a HashMap; the data key's value comes back as a list
	        // of LinkedTreeMap, one per JSON object.
	        items = (ArrayList<LinkedTreeMap<String, Object>>) new Gson().fromJson(
	        	new InputStreamReader(is), HashMap.class).get("data");

	        // The adapter is set through runOnUiThread, so the list is only touched on the UI
	        // thread, whatever thread delivered this callback.
	        this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					SearchRoomViewAdapterActivity adapter = new SearchRoomViewAdapterActivity(items, inflater);
					mListView.setAdapter(adapter);
					dismissPBar();
					adapter.notifyDataSetChanged();
				}
			});		
		}
	}

	@Override
	public void onErrorListener(String errorMsg, int statusCode, String url) {

	}
}
