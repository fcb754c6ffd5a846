/*
 * Lays out collection items as ViewPager pages and passes taps on items to an
 * OnMIAListViewListener. Assigning a MIACollectionAdapter through setAdapter makes this view the
 * adapter's click listener. onItemClick then forwards the position to the registered list
 * listener.
 */
package com.zentetix.framework.components;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.zentetix.framework.components.listeners.OnMIAListViewListener;

public class MIACollectionView extends ViewPager implements MIACollectionAdapter.MIACollectionItemClickListener {

	public static String COLLECTION_TYPE = "collection_view";
	
	
	private OnMIAListViewListener onMIAListViewListener;
	
	private ComponentWrapper.ComponentModel model;
	
	public MIACollectionView(Context context, ComponentWrapper.ComponentModel model,AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MIACollectionView(Context context, ComponentWrapper.ComponentModel model) {
		super(context);
	}
	
	/**
	 * Registering before super.setAdapter ensures the adapter can report clicks as soon as the
	 * pager starts using it. Adapters of any other type get no click hook.
	 */
	@Override
	public void setAdapter(final PagerAdapter adapter) {
		
		if (adapter instanceof MIACollectionAdapter)
			((MIACollectionAdapter)adapter).setCollectionItemClickListener(this);
		
		super.setAdapter(adapter);
	}
	
	public void refreshAdapter(){
		try{
			// Exceptions are swallowed, so calling this before any adapter is set does nothing.
			this.getAdapter().notifyDataSetChanged();
		}catch(Exception e){}
	}

	public OnMIAListViewListener getOnListComponentListener() {
		return onMIAListViewListener;
	}

	public void setOnListComponentListener(OnMIAListViewListener onListComponentListener) {
		this.onMIAListViewListener = onListComponentListener;
	}

	@Override
	public void onItemClick(int position) {
		onMIAListViewListener.onItemClickListener(position);		
	}
}
