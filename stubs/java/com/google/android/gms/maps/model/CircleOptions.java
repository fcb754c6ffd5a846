// Stand-in for Google Play services' com.google.android.gms.maps.model.CircleOptions (map renderer).
package com.google.android.gms.maps.model;

public final class CircleOptions {
	private LatLng center;
	private double radius;
	private int strokeColor = 0xff000000;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}

	public LatLng getCenter() {
		return center;
	}

	public double getRadius() {
		return radius;
	}

	public int getStrokeColor() {
		return strokeColor;
	}
}
