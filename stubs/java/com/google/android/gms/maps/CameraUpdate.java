// Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate (map renderer): the
// target and/or zoom a camera move sets.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	final LatLng target;
	final Float zoom;

	CameraUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
