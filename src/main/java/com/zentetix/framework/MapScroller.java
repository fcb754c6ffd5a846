/*
 * Scroll view that stops intercepting touches landing inside the on-screen rectangle of a
 * descendant MapView, so the map receives those gestures; other touches use the superclass
 * interception.
 */
package com.zentetix.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.MapView;

public final class MapScroller extends InterceptedScrollView{
    private MapView mapView;
    public MapScroller(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
	// The lookup runs on every touch until a MapView is found; after that the cached view is
	// reused and never looked up again.
	if (mapView == null) mapView = Utils.findViewOfType(this, MapView.class);
	if (mapView == null){ return super.onInterceptTouchEvent(ev);}
	else if (inRegion(ev.getRawX(), ev.getRawY(), mapView)) {
	    return false;
	} else
	    return super.onInterceptTouchEvent(ev);
    }

    private boolean inRegion(float x, float y, View v) {
	int[] mCoordBuffer = new int[2];
        v.getLocationOnScreen(mCoordBuffer);
        setSmoothScrollingEnabled(true);
        
	int l = mCoordBuffer[0];
	int t = mCoordBuffer[1];
	int r = l + v.getWidth();
	int b = t + v.getHeight();
	// Bounds are strict, so a touch exactly on an edge counts as outside the map.
	if (l < x && t < y && r > x && b > y) {
	    return true;
	} else
	    return false;

    }

}
