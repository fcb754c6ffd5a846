package com.zentetix.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView used from XML whose touch interception subclasses refine (MapScroller lets an
 * embedded map take its own drags).
 */
public class InterceptedScrollView extends ScrollView {

	public InterceptedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
