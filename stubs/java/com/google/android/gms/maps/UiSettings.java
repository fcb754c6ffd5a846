// Stand-in for Google Play services' com.google.android.gms.maps.UiSettings (map renderer): keeps
// the settings the project makes.
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean myLocationButton, rotateGestures = true, compass = true, zoomGestures = true, zoomControls = true;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButton = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGestures = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compass = enabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGestures = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}

	public boolean isMyLocationButtonEnabled() {
		return myLocationButton;
	}

	public boolean isRotateGesturesEnabled() {
		return rotateGestures;
	}

	public boolean isCompassEnabled() {
		return compass;
	}

	public boolean isZoomGesturesEnabled() {
		return zoomGestures;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControls;
	}
}
