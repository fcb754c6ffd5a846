// Stand-in for Google Play services' com.google.android.gms.maps.SupportMapFragment (map renderer,
// not rebuilt): a support Fragment whose view is the stand-in MapView. getMap() answers the map
// at any time.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new MapView(inflater.getContext(), map);
	}

	public final GoogleMap getMap() {
		return map;
	}
}
