package com.zentetix.framework;

import android.view.View;

/**
 * Lists grouped in sections: the layout of a section header row and its view.
 */
public interface ISectionedList {

	public abstract int getHeaderRowLayout();

	public abstract View getSectionHeaderView(String gravity);
}
