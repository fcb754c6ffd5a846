/*
 * Reads the device's last known location through LocationManager so it can serve as request
 * parameters. The context constructor picks a provider and takes a first reading. onParamsRequired
 * turns the latest location into "lat" and "lng" name-value pairs, and onProviderEnabled switches
 * the stored provider to whichever provider was just enabled. The no-argument constructor sets no
 * context or LocationManager, so getLocation and onParamsRequired need the context constructor.
 */
package com.zentetix.framework.components;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.zentetix.framework.components.listeners.OnComponentListener;
import com.zentetix.framework.components.listeners.OnMIAComponentContainerListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MIAGPSComponent implements OnComponentListener, LocationListener {
	
	private Context context;
	private LocationManager locationManager;
	private OnMIAComponentContainerListener onMIAComponentContainerListener;
	/**
	 * The network provider stays selected when neither check in init succeeds.
	 */
	private String componentId = "", gpsProviderEnabled = LocationManager.NETWORK_PROVIDER;
	
	
	public MIAGPSComponent(){
		
	}
	
	public MIAGPSComponent(Context context, String componentId, OnMIAComponentContainerListener onMIAComponentContainerListener){
		this.context = context;
		this.componentId = componentId;
		this.onMIAComponentContainerListener = onMIAComponentContainerListener;
		init();
	}
	
	private void init() {
		locationManager = (LocationManager)context.getSystemService( Context.LOCATION_SERVICE );
		// The network check runs last, so when both providers are enabled the network provider is
		// chosen.
		if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			gpsProviderEnabled = LocationManager.GPS_PROVIDER;
		if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			gpsProviderEnabled = LocationManager.NETWORK_PROVIDER;
		getLocation();
	}
	
	public Location getLocation(){
		// Returns only a cached fix, which may be null when the provider has none.
		return locationManager.getLastKnownLocation(gpsProviderEnabled);
	}

	@Override
	public void onDataRequired(List<NameValuePair> params, boolean request_mode) {
		
	}

	@Override
	public void onDataChanged(String targetId, String data) {
		
	}

	@Override
	public void onParamsRequired() {
		Location location = getLocation();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		// Each coordinate falls back to "0.0" when there is no location, because the catch absorbs
		// the failed call on a null Location; with no fix the result is lat=0.0 and lng=0.0.
		String lat_s = "0.0";
		try { lat_s = String.valueOf( location.getLatitude() ); } catch (Exception e) {}
		String lng_s = "0.0";
		try { lng_s = String.valueOf( location.getLongitude() ); } catch (Exception e){}
		
		NameValuePair latParam = new BasicNameValuePair("lat", lat_s);
		NameValuePair lngParam = new BasicNameValuePair("lng", lng_s);
		params.add(latParam);
		params.add(lngParam);
	}
	
	public void setOnMIAListListener( OnMIAComponentContainerListener onMIAComponentContainerListener ){
		this.onMIAComponentContainerListener = onMIAComponentContainerListener;
	}

	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		// Replaces the choice made in init, so later readings use the most recently enabled
		// provider.
		gpsProviderEnabled = provider;		
	}

	@Override
	public void onProviderDisabled(String provider) {		
	}
}
