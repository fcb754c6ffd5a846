/*
 * Collects location fixes from the network and GPS providers and keeps the most recent one for
 * callers to read as latitude and longitude. The context constructor starts listening on each
 * enabled provider and seeds the fix from that provider's last known location. onLocationChanged
 * then replaces the fix with every update. Callers call stopUsingGPS when done so that the
 * listener is removed.
 */
package com.zentetix.framework;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

/**
 * Follows the device location through the network and GPS providers and keeps the last fix.
 */
public class GPSTracker extends Service implements LocationListener {

	/**
	 * Minimum time between updates passed to requestLocationUpdates: 60000 ms is one minute.
	 * Together with the 10 metre minimum distance below, it limits how often fixes arrive.
	 */
	private static final long MIN_TIME_MS = 60000;
	private static final float MIN_DISTANCE_M = 10;

	private LocationManager locationManager;
	private Location location;
	private boolean canGetLocation = false;

	/**
	 * Leaves locationManager null, so no listener is registered, the getters return 0 and
	 * stopUsingGPS does nothing.
	 */
	public GPSTracker() {
	}

	public GPSTracker(Context context) {
		locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			return;
		}
		// Network is tried before GPS, so when both have a last known location the GPS one is
		// kept. An exception from one provider is logged and the loop still tries the next
		// provider.
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			try {
				if (locationManager.isProviderEnabled(provider)) {
					canGetLocation = true;
					// Updates are delivered on the main looper, so onLocationChanged runs on the
					// UI thread even when the tracker is built elsewhere.
					locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
					Location last = locationManager.getLastKnownLocation(provider);
					if (last != null) {
						location = last;
					}
				}
			} catch (SecurityException e) {
				Logger.logD(GPSTracker.class.getSimpleName(), e);
			} catch (IllegalArgumentException e) {
				Logger.logD(GPSTracker.class.getSimpleName(), e);
			}
		}
	}

	/**
	 * Latitude of the last fix, 0 when there is none.
	 */
	public double getLatitude() {
		return location != null ? location.getLatitude() : 0;
	}

	public double getLongitude() {
		// Like getLatitude, returns 0 when no fix has arrived yet.
		return location != null ? location.getLongitude() : 0;
	}

	public String getLatitudeString() {
		return String.valueOf(getLatitude());
	}

	public String getLongitudeString() {
		return String.valueOf(getLongitude());
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public void setCanGetLocation(boolean canGetLocation) {
		this.canGetLocation = canGetLocation;
	}

	public void stopUsingGPS() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
