package com.zentetix.framework;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Contract of the list screens and list fragments: offline/online data sets, row layout, the
 * unique id of a row and the push extras.
 */
public interface IList {

	public abstract void offlineListView();

	public abstract void resetParams();

	public abstract void setVariablesForDataSets();

	public abstract void populateListView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet);

	public abstract int getRowLayout();

	public abstract String getUniqueId(int position) throws ItemNotFoundException;

	public abstract void removePushExtras();

	public abstract void startActivityByPush(String action);

	public abstract CopyOnWriteArrayList<SectionListItem> getSectionedHeaderListData(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet, String tag);
}
