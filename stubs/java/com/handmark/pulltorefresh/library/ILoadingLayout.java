// Stand-in for Android-PullToRefresh's com.handmark.pulltorefresh.library.ILoadingLayout: the
// header that shows the pull state and the last-updated label.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
	void setLastUpdatedLabel(CharSequence label);
}
