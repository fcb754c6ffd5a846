/*
 * Builds each page on demand: instantiateItem makes a new MIADataBinder for one row of models and
 * wraps the bound view with a tap handler that reports the page position to the listener given to
 * setCollectionItemClickListener. getCount follows the row array, and destroyItem and
 * isViewFromObject use the returned view itself as the page key.
 */
package com.zentetix.framework.components;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

/**
 * Pager adapter of a horizontal collection: one page per data row, bound through MIADataBinder;
 * a tap on a page reports its position.
 */
public class MIACollectionAdapter extends PagerAdapter {

	public interface MIACollectionItemClickListener {
		void onItemClick(int position);
	}

	private Activity activity;
	private DataModel models;
	private ComponentWrapper.ComponentModel component;
	private HashMap<String, Object> styles;
	private MIACollectionItemClickListener collectionItemClickListener;

	public MIACollectionAdapter(Activity activity, DataModel models, ComponentWrapper.ComponentModel component, HashMap<String, Object> styles) {
		this.activity = activity;
		this.models = models;
		this.component = component;
		this.styles = styles;
	}

	public void setCollectionItemClickListener(MIACollectionItemClickListener listener) {
		this.collectionItemClickListener = listener;
	}

	@Override
	public int getCount() {
		// A null model or a null data array gives zero pages, so an unloaded collection shows an
		// empty pager instead of failing.
		return models == null || models.getData() == null ? 0 : models.getData().length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// component.getArgs() is dereferenced here, so a component without args throws when the
		// first page is built.
		View view = new MIADataBinder(activity, models, component, styles, component.getArgs().getStyles_component(),
				component.getArgs().getBindings()).bindData(null, position);
		// If binding yields no view, a blank View still gives the pager a view to add, remove and
		// match by identity.
		if (view == null)
			view = new View(activity);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at tap time, so one set after the page was built still gets
				// the tap; position is the captured page index.
				if (collectionItemClickListener != null)
					collectionItemClickListener.onItemClick(position);
			}
		});
		// The view must be both added to the container and returned as the key, because
		// destroyItem casts the key back to View and isViewFromObject compares by identity.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
