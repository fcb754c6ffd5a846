/*
 * Fragment that inflates the tile board header layout without attaching it to its container.
 */
package com.zentetix.framework;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TileBoardPage extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		int width = Utils.getDisplayWidth(getActivity()) / 3;

		return inflater.inflate(R.layout.tileboard_header, container, false);
	}
}
