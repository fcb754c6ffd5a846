package com.zentetix.framework.components.viewmodels;

import android.view.View;

import com.zentetix.framework.Logger;

import java.util.HashMap;

/**
 * Picks the view model named by args.view_model_id (a MIABaseViewModel subclass, fully qualified
 * or simple name in this package) and lets it adapt the row view.
 */
public class MIAViewModelFactory {

	/** Returns rowView when the name is empty or names no view model. */
	public static View applyModelView(HashMap<String, Object> options, HashMap<String, Object> rowData, View rowView, String viewModelName) {
		if (viewModelName == null || viewModelName.length() == 0)
			return rowView;
		String className = viewModelName.indexOf('.') < 0 ? MIAViewModelFactory.class.getPackage().getName() + "." + viewModelName : viewModelName;
		try {
			MIABaseViewModel model = (MIABaseViewModel) Class.forName(className).newInstance();
			View result = model.applyModelView(options, rowData, rowView);
			return result != null ? result : rowView;
		} catch (Exception e) {
			Logger.logD(MIAViewModelFactory.class.getSimpleName(), e);
			return rowView;
		}
	}
}
