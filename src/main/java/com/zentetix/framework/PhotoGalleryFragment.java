/*
 * Builds one page of a photo gallery: a full-size image downloaded from a URL over a centred
 * loading spinner, plus a 60-pixel caption bar along the bottom showing a "position of count"
 * counter and the caption text. newFragmentInstance packs url, caption, position and count into
 * the arguments Bundle, and onCreateView reads them back under the same keys, so the fragment
 * needs those arguments set before its view is created. Lifting a finger (ACTION_UP) on the
 * caption bar toggles the visibility of an inner caption layout. The IList methods do no list work
 * and return empty or fixed values.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;

public class PhotoGalleryFragment extends GenericFragment implements IList{
private String url = "";
private String caption = "";
private AutofitTextView tvCaption;
private AutofitTextView tvPhotoTracer;
private RelativeLayout captionLayout;
private NetworkedCacheablePhotoView photoView;
protected int position;
protected int count;
protected Bundle savedInstanceState;

/** Create a new instance of this Fragment
 * @param imageUrl The String URL of the image used to populate this Fragment (for download)
 * @param caption The String Caption of the image used to populate this Fragment
 * @return a new instance of PhotoGalleryFragment
 */
public static PhotoGalleryFragment newFragmentInstance(String imageUrl, String caption, int position, int count){
	// Fragment arguments are kept by Android across recreation, unlike constructor parameters,
	// which is why the values travel in a Bundle; the keys must match those read in onCreateView.
	PhotoGalleryFragment pageFragment = new PhotoGalleryFragment();
	Bundle bundle = new Bundle();
	bundle.putString("url", imageUrl);
	bundle.putString("caption",caption);
	bundle.putInt("position", position);
	bundle.putInt("count",count);
	pageFragment.setArguments(bundle);
	return pageFragment;
}
@Override
public void onAttach(Activity activity) {
	super.onAttach(activity);
	mActivity = activity;
}
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);	
}
@Override
public View onCreateView(LayoutInflater mLayoutInflater,ViewGroup container, Bundle savedInstanceState){
	this.savedInstanceState = savedInstanceState;
	this.mLayoutInflater = mLayoutInflater;
	// Views below are built with the inflater's context rather than the activity stored in
	// onAttach.
	mContext = this.mLayoutInflater.getContext();
	RelativeLayout rl;
	rl = (RelativeLayout)this.mLayoutInflater.inflate(R.layout.photo_gallery_fragment_layout, container, false);
	// getArguments() is dereferenced without a check, so the fragment must have arguments,
	// normally set by newFragmentInstance.
	url = getArguments().getString("url");
	caption = getArguments().getString("caption");
	position =  getArguments().getInt("position");
	count =  getArguments().getInt("count");
	
	// With a null or empty url the bare inflated layout is returned, with no spinner, photo or
	// caption bar.
	if(!StringUtils.isEmpty(url)){
		//Prepare ProgressView that will be used for downloading image
		ProgressView pv = new ProgressView(mContext);
		int defaultSpinner = R.drawable.spinner_icon;
		float density = mContext.getApplicationContext().getResources().getDisplayMetrics().density;
		float scale = CustomProgressBar.getPBarScalingFactor("header");
		// The spinner scale is screen density times the "header" factor; for example density 2.0
		// with a factor of 0.5 gives 1.0.
		scale = density * scale;
		// Falls back to the bundled spinner drawable when the app setting is absent or its image
		// loads as null.
		boolean isNullImage = false;
		if(IPConstants.app_settings.containsKey("centered_progressbar_spinner_icon")){
			BitmapDrawable image = (BitmapDrawable) BitmapLoader.getScaledImage(IPConstants.app_settings.get("centered_progressbar_spinner_icon"), scale, mContext);
			if(image != null){
				pv.setImageDrawable(image);
			} else {
				isNullImage = true;
			}
		} else {
			isNullImage = true;
		}
		if(isNullImage){
			pv.setImageDrawable(BitmapLoader.getScaledImageDrawable(defaultSpinner, scale, mContext));
		}
		RelativeLayout.LayoutParams progressViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		progressViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		pv.setLayoutParams(progressViewParams);
		// The spinner is added before the photo view, so the photo view, added later, is stacked
		// above it in the RelativeLayout.
		rl.addView(pv);
		photoView =	new NetworkedCacheablePhotoView(mContext, null);
		photoView.loadImage(url, true, null);
		photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		rl.addView(photoView);
		RelativeLayout.LayoutParams photoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT );
		photoParams.setMargins(0,0,0,0);
		photoView.setLayoutParams(photoParams);
		photoView.setPadding(0, 0, 0, 0);

		NetworkedCacheablePhotoView.isImageLoaded();
		// Inflated without a parent; the view gets its layout only when it is added to rl at the
		// end.
		View captionView = mLayoutInflater.inflate(R.layout.photo_gallery_caption_layout, null);
		captionLayout = (RelativeLayout) captionView.findViewById(R.id.caption_layout);
		tvCaption = (AutofitTextView) captionView.findViewById(R.id.tv_caption);
		tvPhotoTracer = (AutofitTextView) captionView.findViewById(R.id.tvPhotoTracer);
		// Heights of 60 here and below are raw pixels, not scaled by density.
		RelativeLayout.LayoutParams tracerTvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,60);
		tracerTvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		tvPhotoTracer.setLayoutParams(tracerTvParams);
		tvPhotoTracer.setPadding(5, 0, 5, 0);
		
		RelativeLayout.LayoutParams captionTvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,60);
		captionTvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The caption sits right of the tracer and is pinned to the parent's right edge, so it
		// takes the remaining width.
		captionTvParams.addRule(RelativeLayout.RIGHT_OF, R.id.tvPhotoTracer);
		tvCaption.setLayoutParams(captionTvParams);
		tvCaption.setPadding(5, 0, 5, 0);
		
		// The counter is shown only for a non-negative position and a positive count; the
		// zero-based position is made one-based in place, so position 0 with count 5 shows "1",
		// the "of" string, then "5", and the field keeps the value 1 afterwards.
		if(position > -1 && count > 0){
			position = position + 1;;
			tvPhotoTracer.setText(position + " " + getActivity().getApplication().getResources().getString(R.string.of) + " " + count);
		}
		captionLayout.setVisibility(View.VISIBLE);
		tvCaption.setText(Utils.capitalizeFirstLetters(caption));
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(ColorParser.parseColor("66000000"));
		float radius = 14.0f;
		// The radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so
		// only the two top corners are rounded by 14.
		gd.setCornerRadii( new float[] {radius,radius,radius,radius,0,0,0,0});
		gd.setStroke(2, ColorParser.parseColor("40000000"));
		captionView.setBackgroundDrawable(gd);
		captionView.setOnTouchListener(onTouchListener);
		// A full-width, 60-pixel bar aligned to the bottom of the page.
		RelativeLayout.LayoutParams captionLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 60);
		captionLayoutParams.setMargins(0, 0, 0, 0);
		captionLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		captionLayout.setLayoutParams(captionLayoutParams);
		
		rl.addView(captionView);
	}
	return rl;
}

/**
 * Acts only on ACTION_UP and returns false, so the touch is never reported as consumed.
 */
private View.OnTouchListener onTouchListener = new View.OnTouchListener(){
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_UP){
			toggleCaptionVisibility(v);
		}
		return false;
	}	
};
/**
 * Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE; GONE also removes the layout
 * from measurement.
 */
private void toggleCaptionVisibility(View v){
    LinearLayout tv = (LinearLayout)v.findViewById(R.id.layoutCaption);
    if(tv.getVisibility() == View.VISIBLE){
        tv.setVisibility(View.GONE);
    } else {
        tv.setVisibility(View.VISIBLE);
    }
}
/**
 * The IList callbacks from here on are empty or return constants; this fragment never fills a
 * list.
 */
@Override
public void resetParams() {
	
}
@Override
public void setVariablesForDataSets() {
	
}
@Override
public int getDeviceHeight() {
	// Returns a fixed 400 whatever the actual screen size.
	return 400;
}
@Override
public CopyOnWriteArrayList<SectionListItem> getSectionedHeaderListData(
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mJSONData, String tag) {
	return null;
}
@Override
public void populateListView(
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {
	
}
@Override
public int getRowLayout() {
	return 0;
}
@Override
public void offlineListView() {
	
}
@Override
public void removePushExtras() {
	
}
@Override
public void startActivityByPush(String action) {
	
}
/**
 * Reads density through getActivity(), so it needs the fragment to be attached.
 */
public float getDensity(){
	DisplayMetrics metrics = getActivity().getApplication().getResources().getDisplayMetrics();
	return metrics.density;
}
@Override
public void Log(String message){
	Logger.logD("TAG", message);
}
}
