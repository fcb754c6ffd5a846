package com.zentetix.framework.components;

import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * map fragment showing a marker at the given position
 * 
 */
public class MIAMapComponent extends SupportMapFragment {

  /**
   * Defaults used when no coordinate is set, which put the marker at 0,0.
   */
  private String lat_pos = "0.0";
  private String lng_pos = "0.0";
  private GoogleMap.OnMapClickListener onMapClickListener;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The calls below assume getMap() returned a map.
    GoogleMap map = getMap();
    // create marker
    MarkerOptions markerOptions = new MarkerOptions();

    // The setters filter only null and empty strings, so any other non-numeric text throws
    // NumberFormatException here.
    Double lat = Double.parseDouble(lat_pos);
    Double lng = Double.parseDouble(lng_pos);

    LatLng positionLatLng = new LatLng(lat, lng);
    markerOptions.position(positionLatLng);

    // add marker
    map.addMarker(markerOptions);

    // The listener is read only at this point, so it must be set before the activity is created to
    // have any effect.
    if (onMapClickListener != null) {
      map.setOnMapClickListener(onMapClickListener);
    }
    // update camera
    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 13));

  }

  /**
   * @return the lat_pos
   */
  public String getLat_pos() {
    return lat_pos;
  }

  /**
   * @param lat_pos the lat_pos to set
   */
  public void setLat_pos(String lat_pos) {
    // Null or empty input keeps the current value.
    if (lat_pos != null && lat_pos.length() > 0) {
      this.lat_pos = lat_pos;
    }
  }

  /**
   * @return the lng_pos
   */
  public String getLng_pos() {
    return lng_pos;
  }

  /**
   * @param lng_pos the lng_pos to set
   */
  public void setLng_pos(String lng_pos) {
    if (lng_pos != null && lng_pos.length() > 0) {
      this.lng_pos = lng_pos;
    }
  }

  /**
   * @return the onMapClickListener
   */
  public GoogleMap.OnMapClickListener getOnMapClickListener() {
    return onMapClickListener;
  }

  /**
   * @param onMapClickListener the onMapClickListener to set
   */
  public void setOnMapClickListener(GoogleMap.OnMapClickListener onMapClickListener) {
    this.onMapClickListener = onMapClickListener;
  }

}
