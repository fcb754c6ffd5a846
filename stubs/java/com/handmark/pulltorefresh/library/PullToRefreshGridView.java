// Stand-in for Android-PullToRefresh's com.handmark.pulltorefresh.library.PullToRefreshGridView: a
// PullToRefreshBase around a GridView built from the same XML attributes.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gv = new GridView(context, attrs);
		gv.setId(View.NO_ID);
		gv.setVisibility(View.VISIBLE);
		return gv;
	}

	@Override
	protected boolean isReadyForPullStart() {
		GridView gv = getRefreshableView();
		if (gv.getCount() == 0 || gv.getChildCount() == 0) {
			return true;
		}
		return gv.getFirstVisiblePosition() == 0 && gv.getChildAt(0).getTop() >= gv.getPaddingTop();
	}
}
