/*
 * Shows a QR code built from the launching intent's "vcode" extra, together with its "uniqueid"
 * text and a label chosen from its "status" extra. onCreateView inflates the layout inside a
 * FrameLayout, reads the three extras and asks the data dispatcher for this component's data.
 * onDataChanged parses the reply into a DataModel and binds it. It then swaps the bound view into
 * the root and fills the code image and both labels on the UI thread. The root wrapper stays
 * fixed, so later rebinds can replace its only child.
 */
package com.zentetix.framework.components;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.WriterException;
import com.zentetix.framework.Logger;
import com.zentetix.framework.QRCodeEncoder;
import com.zentetix.framework.R;
import com.zentetix.framework.Utils;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class MIACodeComponent extends MIABaseFragmentComponent{

	private View view;
	private FrameLayout root;
	private String vcode;
	private String uniqueid = "";
	private int status = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.view =  inflater.inflate(R.layout.miaimagecodeview, container, false);
		// The extra FrameLayout is what the fragment returns, so the bound view can later be
		// swapped in without replacing the fragment's root.
		root = new FrameLayout(getActivity());
		if (view.getLayoutParams() != null) root.setLayoutParams(new ViewGroup.LayoutParams(view.getLayoutParams()));
		root.addView(view);
		super.onCreateView(inflater, container, savedInstanceState);
		
		
		vcode =  getActivity().getIntent().getExtras().getString("vcode");
		uniqueid = getActivity().getIntent().getExtras().getString("uniqueid");
		
		// "status" may arrive as a Double, a Float or a numeric String, so it is read as a plain
		// Object and narrowed below. For example, "3.0" parses to 3. Any other type, or a missing
		// key, leaves status at 0.
		Object status_  =  getActivity().getIntent().getExtras().get("status");
		
		if (status_ instanceof Double)
			status = ((Double) status_).intValue();
		
		if (status_ instanceof Float)
			status = ((Float) status_).intValue();
		
		if (status_ instanceof String){
			Double doubleVal = Double.parseDouble((String)status_);
			status = doubleVal.intValue();
		}
		
		// Data is requested only after the extras are read, because the bind step uses vcode,
		// uniqueid and status.
		onMIADataDispatcherListener.onRequestComponentData(component.getUid(), component.getTarget_uid(), false);
		
		return root;
	}
	
	@Override
	public void onDataRequired(List<NameValuePair> params, boolean request_mode) {	}

	@Override
	public void onDataChanged(String targetId, String data) {
		// A reply that arrives after the fragment has left its activity is dropped.
		if (getActivity() == null) return;
			
		Gson parser = new Gson();
		DataModel model = parser.fromJson(data, DataModel.class);
		
		final MIADataBinder binder = new MIADataBinder(
				getActivity(),
				model,
				component,
				styles,
				styles_component,
				bindings);
		
		// Binding and the widget updates run on the UI thread; the bound view replaces the shown one.
		try{
			getActivity().runOnUiThread(new Runnable() {
				
				
				@Override
				public void run() {
					// bindData returns a possibly new view, so the field is reassigned and the
					// root's children are replaced. Later lookups then run against the bound view.
					MIACodeComponent.this.view = binder.bindData(view, 0);
					root.removeAllViews();
					root.addView(MIACodeComponent.this.view);
					final ImageView code = (ImageView)MIACodeComponent.this.view.findViewById(R.id.code);	
					TextView code_text = (TextView)MIACodeComponent.this.view.findViewById(R.id.code_value_lbl);
					// This local TextView hides the status field, which is why the label text
					// below reads MIACodeComponent.this.status.
					TextView status = (TextView)MIACodeComponent.this.view.findViewById(R.id.status_key_lbl);
					
					code_text.setText(uniqueid);
					status.setText(Utils.getLoyaltyLabelByStatus(getContext(),MIACodeComponent.this.status));
					
					Bitmap vcodeBitmap = null;
					try {
						// The QR image is requested at size 360. On a WriterException the bitmap
						// stays null, and setImageBitmap(null) leaves the image view empty.
						vcodeBitmap = QRCodeEncoder.encodeVCodeAsBitmap(vcode, 360);
					} catch (WriterException e) {
						e.printStackTrace();
					}
					code.setImageBitmap(vcodeBitmap);
					
				}
			});
		}catch(Exception e){
			// This only catches failures while posting the Runnable; exceptions inside run()
			// happen later on the UI thread.
			Logger.logD(MIACodeComponent.class.getSimpleName(), e);
		}
	}
	
	@Override
	public void onParamsRequired() {
		// Replies to a parameter request with null, so this component adds no parameters of its
		// own.
		onMIADataDispatcherListener.onParamsRetrived(component.getUid(), component.getTarget_uid(), null);	
	}

	@Override
	public void onUserLogin(HashMap<String, String> session) {}

	@Override
	public void onUserLogout() {}

	@Override
	public void applyStyle(HashMap<String, String> settings) {}

	@Override
	public Object onMessageRecived(String componentId, String componentName, Object message) {
		return null;
	}

}
