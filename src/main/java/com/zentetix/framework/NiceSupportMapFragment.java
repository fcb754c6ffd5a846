package com.zentetix.framework;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Map fragment whose map can be made deaf to touches (setTouchabel(false)): its view is wrapped in
 * a frame that then keeps every touch from the map.
 */
public class NiceSupportMapFragment extends SupportMapFragment {

	private boolean touchable = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View map = super.onCreateView(inflater, container, savedInstanceState);
		FrameLayout wrapper = new TouchFrame(inflater.getContext());
		wrapper.addView(map, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return wrapper;
	}

	public void setTouchabel(boolean touchable) {
		this.touchable = touchable;
	}

	private class TouchFrame extends FrameLayout {
		TouchFrame(Context context) {
			super(context);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			return !touchable || super.onInterceptTouchEvent(ev);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			return !touchable || super.onTouchEvent(ev);
		}
	}
}
