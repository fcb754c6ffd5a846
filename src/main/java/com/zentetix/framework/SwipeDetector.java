package com.zentetix.framework;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that records whether the last gesture (down to up) was a horizontal swipe;
 * it never consumes the event, so clicks still reach the view.
 */
public class SwipeDetector implements View.OnTouchListener {

	private static final int MIN_DISTANCE = 100;
	private float downX, downY;
	private boolean swiped = false;

	public boolean swipeDetected() {
		return swiped;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			swiped = false;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - downX;
			float dy = event.getY() - downY;
			if (Math.abs(dx) > MIN_DISTANCE && Math.abs(dx) > Math.abs(dy)) {
				swiped = true;
			}
			break;
		default:
			break;
		}
		return false;
	}
}
