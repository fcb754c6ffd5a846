/*
 * Swipe-to-refresh container whose pull gesture is gated by an optional callback: when one is set,
 * its canScroll answer replaces the default check of whether the child can scroll up.
 */
package com.zentetix.framework;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

//Swipe refresh layout that lets a listener decide whether the child can scroll up
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout{

	private OnCustomSwipeRefreshLayout onCustomSwipeRefreshLayout;

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
    }

    @Override
    public boolean canChildScrollUp() {
    	boolean canScroll = false;
        if (onCustomSwipeRefreshLayout != null) {
            canScroll = onCustomSwipeRefreshLayout.canScroll();
        }
        else{
            canScroll = super.canChildScrollUp();
        }
        return canScroll;
    }
    
    public OnCustomSwipeRefreshLayout getOnCustomSwipeRefreshLayout() {
		return onCustomSwipeRefreshLayout;
	}
	
	public void setOnCustomSwipeRefreshLayout(
			OnCustomSwipeRefreshLayout onCustomSwipeRefreshLayout) {
		this.onCustomSwipeRefreshLayout = onCustomSwipeRefreshLayout;
	}

	public interface OnCustomSwipeRefreshLayout {
		public boolean canScroll();
	}
}
