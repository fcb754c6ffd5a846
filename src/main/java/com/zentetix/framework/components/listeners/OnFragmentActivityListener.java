/*
 * Lets a fragment ask its activity for back, fragment replacement, or an activity start.
 */
package com.zentetix.framework.components.listeners;

import android.content.Intent;
import android.support.v4.app.Fragment;

public interface OnFragmentActivityListener {

	public void onBackButtonPressed();

	public void onReplaceFragment(Fragment fragment, boolean addToBackStack);

	public void onStartActivity(Intent intent);
}
