package com.zentetix.framework.components.viewmodels;

import android.view.View;

import java.util.HashMap;

/**
 * A view model adapts (or replaces) a bound list row using the component's options and the row.
 */
public abstract class MIABaseViewModel {

	public abstract View applyModelView(HashMap<String, Object> options, HashMap<String, Object> data, View view);
}
