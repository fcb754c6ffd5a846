/*
 * Fragment component that shows a header row with a title, a points line and an image, all taken
 * from the hosting activity's intent extras. onCreateView inflates the header template inside a
 * FrameLayout root, builds the CDN image URL and asks the dispatcher for the component's data.
 * onDataChanged later parses the reply, lets MIADataBinder produce the view, swaps it into the
 * root on the UI thread and fills in the labels. Tapping that view dispatches a message to
 * detail_segue.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zentetix.framework.AwesomeTextView;
import com.zentetix.framework.LazyImageView;
import com.zentetix.framework.R;
import com.zentetix.framework.UrlsFactory;
import com.zentetix.framework.Utils;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class MIASummaryComponent extends MIABaseFragmentComponent {

	private TextView titleLabel;
	private TextView usedPointsLabel;
	private AwesomeTextView disclosure;
	private LazyImageView imageView;
	private View view;
	/**
	 * Container returned to the fragment host. Its child is replaced on each bind, so the view the
	 * host holds never changes.
	 */
	private FrameLayout root;
	private String title = "";
	private String required_points = "";
	private String image = "";
	private String imageUrl = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		int imgSize = 70;
		view = inflater.inflate(R.layout.headertmpl1, container , false);
		root = new FrameLayout(getActivity());
		// The root copies the template's layout params when there are any, so it is sized as the
		// inflated layout would be.
		if (view.getLayoutParams() != null) root.setLayoutParams(new ViewGroup.LayoutParams(view.getLayoutParams()));
		root.addView(view);
		// Reads the extras straight from the intent; if getExtras() returns null, this line
		// throws.
		title = getActivity().getIntent().getExtras().getString("title");
		required_points = getActivity().getIntent().getExtras().getString("required_points");
		image = getActivity().getIntent().getExtras().getString("image");
		// The 70 dp image size is converted to pixels before the URL is built. For example, at
		// density 3.0 the CDN is asked for a 210 by 210 image.
		imgSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,imgSize, getResources().getDisplayMetrics());
		imageUrl = UrlsFactory.getCdnUrl(image , imgSize, imgSize);
		
		 super.onCreateView(inflater, container, savedInstanceState);
		 
		 onMIADataDispatcherListener.onRequestComponentData(component.getUid(), component.getTarget_uid() , false);
		 
		return root;
	};
	
	@Override
	public void onUserLogin(final HashMap<String, String> session) {
	};
	
	@Override
	public void onUserLogout() {
		
	}
	@Override
	public void onDataChanged(String targetId , String data) {
		// A reply that arrives after the fragment has left its activity is dropped.
		if (getActivity() == null) return;
		
		Gson parser = new Gson();
		
		// Gson maps the JSON reply onto DataModel. The binder also receives the styles and
		// bindings that the base class holds.
		DataModel dataModel = parser.fromJson(data, DataModel.class);
		
		final MIADataBinder dataBinder = new MIADataBinder(getActivity(),dataModel, component, styles,styles_component,bindings);
		
		try {
			
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					// The binder returns the view to use from here on; it replaces the shown one and
					// the lookups below run against it.
					view = dataBinder.bindData(view , 0);
					root.removeAllViews();
					root.addView(view);
					titleLabel = (TextView) view.findViewById(R.id.label1);
					usedPointsLabel = (TextView) view.findViewById(R.id.label2);
					disclosure = (AwesomeTextView) view.findViewById(R.id.disclosure);
					imageView = (LazyImageView) view.findViewById(R.id.imageView);
					
					// The labels come from the intent extras, not from the data reply. The points
					// line is the used_points string followed by required_points formatted by
					// Utils.parseFloatString.
					titleLabel.setText(title);
					usedPointsLabel.setText(getActivity().getString(R.string.used_points)+Utils.parseFloatString(required_points));
					imageView.loadImage(imageUrl, true);
					
					// The listener is set again on each bind and sends the JSON {"dispatch":true}
					// to the component named detail_segue.
					view.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							HashMap<String, Boolean> message = new HashMap<String, Boolean>(1);
							message.put("dispatch", true);
							onMessageDispatcherListener.dispatchMessageByComponentName("detail_segue", new Gson().toJson(message));
							
						}
					});
				}
			});
		} catch (Exception e) {
		}
		
	}
	
	
	@Override
	public void onParamsRequired() {
		
		// Reports no parameters (null) for this component's uid and target uid.
		onMIADataDispatcherListener.onParamsRetrived(component.getUid(),component.getTarget_uid(), null);
	}

	@Override
	public void applyStyle(HashMap<String, String> style) {
		
	}

	@Override
	public void onDataRequired(List<NameValuePair> params , boolean form_param) {
	}


	@Override
	public Object onMessageRecived(String component, String component_name, Object data) {
		return null;
	}

}
