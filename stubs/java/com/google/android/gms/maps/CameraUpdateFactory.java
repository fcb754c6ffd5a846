// Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdateFactory (map renderer).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLng(LatLng latLng) {
		return new CameraUpdate(latLng, null);
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, zoom);
	}

	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(null, zoom);
	}

	/** Centres the bounds and takes the largest zoom at which they fit the box less the padding. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
		double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
		if (lngSpan < 0) {
			lngSpan += 360;
		}
		double latSpan = mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude);
		double w = Math.max(1, width - 2 * padding), h = Math.max(1, height - 2 * padding);
		double zoomX = lngSpan > 0 ? log2(w * 360 / (256 * lngSpan)) : 21;
		double zoomY = latSpan > 0 ? log2(h * 2 * Math.PI / (256 * latSpan)) : 21;
		return new CameraUpdate(bounds.getCenter(), (float) Math.min(zoomX, zoomY));
	}

	private static double mercatorY(double lat) {
		double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, lat))));
		return 0.5 * Math.log((1 + s) / (1 - s));
	}

	private static double log2(double v) {
		return Math.log(v) / Math.log(2);
	}
}
