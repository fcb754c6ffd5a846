/*
 * Reads the screen width and height in pixels and the component's optional params_format once,
 * during construction. parseDim substitutes those pixel values into a format string. The data
 * callbacks are empty.
 */
package com.zentetix.framework.components;

import android.content.Context;
import android.util.DisplayMetrics;

import com.zentetix.framework.components.listeners.OnComponentListener;
import com.zentetix.framework.components.listeners.OnMIAComponentContainerListener;

import java.util.List;

import org.apache.http.NameValuePair;

public class MIADisplayDimensionsComponent implements OnComponentListener {

	private ComponentWrapper.ComponentModel componentModel;
	private OnMIAComponentContainerListener onMIAComponentContainerListener;
	private int displayWidth;
	private int displayHeight;
	private String params_format;
	
	private Context context;

	private String componentId="";

	public MIADisplayDimensionsComponent(Context context, ComponentWrapper.ComponentModel componentModel,
			OnMIAComponentContainerListener onMIAComponentContainerListener) {
		super();
		
		this.context=context;
		this.componentModel = componentModel;
		this.onMIAComponentContainerListener = onMIAComponentContainerListener;
		init();
	}

	/**
	 * Runs from the constructor, so the dimensions are fixed at that moment and later size changes
	 * are not picked up.
	 */
	private void init() {
		
		componentId=componentModel.getUid();
		
		DisplayMetrics displayMetrics = context.getApplicationContext()
		.getResources().getDisplayMetrics();
		displayWidth = displayMetrics.widthPixels;
		displayHeight = displayMetrics.heightPixels;
		
		
		ComponentWrapper.Args args=componentModel.getArgs();
		
		if(args!=null)
		   params_format=args.getParams_format();

		
	}

	/**
	 * Replaces the quoted tokens 'w' and 'h' with pixel counts, for example "w='w'&h='h'" on a
	 * 1080x1920 screen gives "w=1080&h=1920". A null format throws NullPointerException.
	 */
	private String parseDim(String string_format) {

		String ret = string_format.replaceAll("'w'",
				String.valueOf(displayWidth));

		return ret.replaceAll("'h'", String.valueOf(displayHeight));

	}

	@Override
	public void onDataChanged(String targetId, String data) {

	}

	@Override
	public void onParamsRequired() {

	}

	@Override
	public void onDataRequired(List<NameValuePair> params, boolean request_mode) {

	}



}
