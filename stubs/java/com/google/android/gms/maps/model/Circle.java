// Stand-in for Google Play services' com.google.android.gms.maps.model.Circle (map renderer): a
// circle added to a stand-in GoogleMap.
package com.google.android.gms.maps.model;

public final class Circle {
	private final String id;
	private final CircleOptions options;

	public Circle(String id, CircleOptions options) {
		this.id = id;
		this.options = options;
	}

	public String getId() {
		return id;
	}

	public LatLng getCenter() {
		return options.getCenter();
	}

	public double getRadius() {
		return options.getRadius();
	}

	public int getStrokeColor() {
		return options.getStrokeColor();
	}
}
