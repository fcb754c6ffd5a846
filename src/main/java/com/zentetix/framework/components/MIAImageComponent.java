/*
 * Fragment component that shows one image fetched from a CDN URL sized to the display.
 * onCreateView creates the ImageView and requests component data. onDataChanged reads the image
 * name from the JSON reply, builds the URL with the screen width and height, and downloads it with
 * HttpBackgroundThread in image response mode. The download callback decodes the stream into a
 * Drawable and sets it on the image from the UI thread.
 */
package com.zentetix.framework.components;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.zentetix.framework.HttpBackgroundThread;
import com.zentetix.framework.UrlsFactory;
import com.zentetix.framework.Utils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class MIAImageComponent extends MIABaseFragmentComponent {

	private ImageView image;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parentContainer, Bundle savedInstanceState) {
		
		// Makes the image fill the container in both directions.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		LinearLayout container = new LinearLayout(getActivity());
		container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		image = new ImageView(getActivity());
		image.setLayoutParams(params);
		image.setTag("image");
		
		super.onCreateView(inflater, parentContainer, savedInstanceState);
		container.addView(image);
		
		onMIADataDispatcherListener.onRequestComponentData(component.getUid(), component.getTarget_uid(), false);
		applyStyle(null);
		return container;
	}
	
	@Override
	public void onParamsRequired() {
		// Answers the parameter request with null, so no request parameters come from this
		// component.
		onMIADataDispatcherListener.onParamsRetrived(component.getUid(), component.getTarget_uid(), null);
	}

	@Override
	public void onDataRequired(List<NameValuePair> params, boolean request_mode) {
		
	}

	@Override
	public void onDataChanged(String targetId, String json) {
		// A reply that arrives after the fragment has left its activity is dropped.
		if (getActivity() == null) return;
		Gson parser = new Gson();
		// The reply must be a flat JSON object whose "image" entry names the picture; that name
		// and the display size both go into UrlsFactory.getCdnUrl.
		HashMap<String, String> options = parser.fromJson(json, HashMap.class);
		
		String image_name = options.get("image");		
		String cdnUrl = UrlsFactory.getCdnUrl(image_name, Utils.getDisplayWidth(getActivity()), Utils.getDisplayHeight(getActivity()));
		
		HttpBackgroundThread download_image = new HttpBackgroundThread(getActivity(), cdnUrl, new HttpBackgroundThread.OnDownloadListener() {
			
			@Override
			public void onJSONDwonloadListener(Object json, Class<?> cls, String tag) {}
			
			@Override
			public void onImageDownloadComplete(InputStream is, String url, int array_size, int actual_pos, String tag) {
				final Drawable img;
				// Decoding happens inside the callback; only the setImageDrawable call is moved to
				// the UI thread, where views must be changed.
				img = Drawable.createFromStream(is, null);
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						image.setImageDrawable(img);
					}
				});
			}
			
			@Override
			public void onErrorListener(String message, int dataType, String url) {}
		});
		// The request method and response type are set before run starts the request.
		download_image.setReq_mode("GET");
		download_image.setResp_type(HttpBackgroundThread.RESPONSE_TYPE_IMAGE);
		download_image.run();
		
		
	}

	@Override
	public void onUserLogin(HashMap<String, String> session) {
		
	}

	@Override
	public void onUserLogout() {
		
	}

	@Override
	public Object onMessageRecived(String componentId, String componentName, Object message) {
		return null;
	}

	@Override
	public void applyStyle(HashMap<String, String> settings) {
		// The settings argument is ignored; only the image view is styled.
		applyStyleByView(image);
	}
}
