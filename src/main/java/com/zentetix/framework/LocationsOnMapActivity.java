/*
 * Shows stored locations, or a single location passed in the intent, as map pins next to the
 * user's current position, and fits the camera to all of them. onCreate sets the layout and calls
 * onCreateContentView. That method reads the intent extras, loads rows into cursor and
 * mMapDataSet, and starts a reverse geocode lookup for the current position. If OpenGL ES 2, Play
 * services and a network are available, it adds the markers and installs the info-window adapter
 * and click listener. Info windows map a marker id back to an mMapDataSet entry by index, and
 * bindInfoMarkerView fills them, fetching the thumbnail synchronously. The header buttons switch
 * between a close zoom on the user and the fitted bounds kept in cameraUpdate.
 */
package com.zentetix.framework;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;

public final class LocationsOnMapActivity extends ZenteTixActivity implements IPoi{

	/**
	 * Overwritten by getInfoContents with the uniqueid of the location whose info window was built
	 * last. bindInfoMarkerView reads it for the image path, and the click listener reads it to
	 * open the detail screen.
	 */
	private String uniqueID ="";
	/**
	 * Query result; it is walked once to place pins and then handed to Utils.manageCursor.
	 */
	private Cursor cursor;
	private RelativeLayout map_container;
	/**
	 * Taken from the "updated_loc" extra (-1 when absent) and passed unchanged to the database
	 * query.
	 */
	private int updateLimit;
	/**
	 * Created only when both current coordinates are nonzero and haveNet is true; otherwise it
	 * stays null, which btnZoomIn checks.
	 */
	private ReverseGeoCoder reverseGeoCoder;
	/**
	 * Current-position marker, added before any location pin; the zoom buttons show and hide its
	 * info window.
	 */
	private Marker curMarker;
	/**
	 * One map per database row, in cursor order, as built by converter. getInfoContents indexes it
	 * by marker number, so its order must match the order pins are added.
	 */
	private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mMapDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String,String>>();
    private LatLng curLatLng;
	private TextView tvTitle, tvSubtitle;
	private ImageView imgSmallpic;
	/**
	 * Bounds framing every pin plus the user; btnZoomOut animates back to it.
	 */
	private CameraUpdate cameraUpdate;
	private Button zoomInBtn, zoomOutBtn;
	private String curAddress;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// info windows fetch their thumbnail on the UI thread (getInfoContents)
		android.os.StrictMode.setThreadPolicy(new android.os.StrictMode.ThreadPolicy.Builder().permitNetwork().build());
		setContentView(R.layout.locations_on_map, R.id.map_layout);
		overridePendingTransition(R.anim.fade_in, 0);
		map_container = (RelativeLayout)findViewById(R.id.map_container);
		// Runs after map_container is assigned because it hides that container when the OpenGL
		// check fails.
		onCreateContentView();
	}


	/**
	 * Builds the whole screen in one pass. Each stage has its own try block, so a failure in one
	 * stage is logged and the following stages still run. The outer catch only covers
	 * NumberFormatException.
	 */
	@Override
	public void onCreateContentView(){

		try {
			zoomInBtn = (Button)header.findViewById(R.id.img_btn1);
			zoomOutBtn = (Button)header.findViewById(R.id.img_btn2);
			PorterDuff.Mode mMode = PorterDuff.Mode.MULTIPLY;
			// MULTIPLY tints each button's background with the navbar colour from app settings.
			zoomInBtn.getBackground().setColorFilter(ColorParser.parseColor(IPConstants.app_settings.get("app_navbar_color")), mMode);
			zoomOutBtn.getBackground().setColorFilter(ColorParser.parseColor(IPConstants.app_settings.get("app_navbar_color")), mMode);
			// Only zoom-in is made visible here; the two click handlers then swap the buttons'
			// visibility.
			zoomInBtn.setVisibility(View.VISIBLE);
			zoomInBtn.setOnClickListener(btnZoomIn);
			zoomOutBtn.setOnClickListener(btnZoomOut);

			if (IPConstants.app_settings.containsKey("app_custom_locations_bg")) {
				bgContainer.loadImage(IPConstants.app_settings.get("app_custom_locations_bg"), true, null);
			}

			//the map requires OpenGL ES 2.0
			int OpenGLVersion = Utils.getVersionFromPackageManager(mContext);
			// Leaves before reading extras or touching the map, so the dismissPBar call at the end
			// is also skipped.
			if (OpenGLVersion < 2) {
				map_container.setVisibility(View.GONE);
				showOpenGLDialogAndBack(mContext);
				return;
			}

			try {
				updateLimit = in.getIntExtra("updated_loc", -1);
				String category = in.getStringExtra("category"); 
				String table = in.getStringExtra("table"); 

				try {
					cursor = mDatabaseHelper.getLocationsByCategory(table, category, updateLimit);
					// If the query or conversion throws, mMapDataSet keeps its initial empty list
					// and cursor may stay null, which sends marker setup into the single-location
					// branch.
					mMapDataSet = converter(cursor);
				} catch (Exception e) {
					Logger.logD(LocationsOnMapActivity.class.getSimpleName(), e);
				}

				// Missing extras default to 0, and the check below treats a coordinate of exactly
				// 0 as an unknown position.
				currentLat = in.getDoubleExtra("CurLat", 0);
				currentLng = in.getDoubleExtra("CurLng", 0);
				curLatLng = new LatLng(currentLat, currentLng);

				if (currentLat != 0 && currentLng != 0) {
					//Get current user location adres
					final StringBuilder API = new StringBuilder("http://maps.googleapis.com/maps/api/geocode/json?&sensor=true&latlng=");
					// For 52.1 and 4.3 the request ends in "latlng=52.1,4.3".
					API.append(currentLat).append(",").append(currentLng);

					if(haveNet){
						reverseGeoCoder = new ReverseGeoCoder(API.toString());
					}
				}

			} catch (Exception e2) {
				e2.printStackTrace();
			}

			try {
				int googlePlayAvailability = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
				NiceSupportMapFragment fm = (NiceSupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment);
				fm.setTouchabel(true);	
				final View mapView = fm.getView();
				// Without Play services the map view is hidden and the Play services error dialog
				// is shown with request code 10; no markers or listeners are set up.
				if (googlePlayAvailability != ConnectionResult.SUCCESS) {
					try { 
						if (mapView != null) {
							mapView.setVisibility(View.GONE);
						}
						int requestCode = 10;
						GooglePlayServicesUtil.getErrorDialog(googlePlayAvailability,this, requestCode).show();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				} else {//google play services available
					if (haveNet) {
						try {
							googleMap = fm.getMap();
							if (mapView != null && googleMap != null) {
								mapView.setVisibility(View.VISIBLE);
								UiSettings ui = googleMap.getUiSettings();
								ui.setMyLocationButtonEnabled(true);
								ui.setRotateGesturesEnabled(true);
								ui.setCompassEnabled(true);
								ui.setZoomGesturesEnabled(true);
								// The built-in zoom controls are off because the header buttons do
								// the zooming.
								ui.setZoomControlsEnabled(false);
								
								// Pin images are scaled to 70%; the cast assumes the scaled
								// drawable is bitmap-backed.
								Drawable faveMark = BitmapLoader.getScaledImageDrawable(R.drawable.icon_pushpin_green, 0.70f, getActivity());
								BitmapDescriptor marker_icon = BitmapDescriptorFactory.fromBitmap(((BitmapDrawable)faveMark).getBitmap());
								Drawable curLocMark = BitmapLoader.getScaledImageDrawable(R.drawable.markercurloc, 0.70f, getActivity());
								BitmapDescriptor curLocMarker_icon = BitmapDescriptorFactory.fromBitmap(((BitmapDrawable)curLocMark).getBitmap());
								curMarker = googleMap.addMarker(new MarkerOptions().position(curLatLng).icon(curLocMarker_icon));
					            curMarker.showInfoWindow();
								// Draws a grey circle with a 10 metre radius around the current
								// position.
								CircleOptions circleOptions = new CircleOptions().center(curLatLng).radius(10);
								googleMap.addCircle(circleOptions.strokeColor(Color.LTGRAY));
								LatLngBounds.Builder builder = new LatLngBounds.Builder();

								if (cursor != null && cursor.getCount() > 0) {
									cursor.moveToFirst();
									// Adds one pin per row in cursor order, matching mMapDataSet.
									// A row that throws NumberFormatException gets no pin and is
									// left out of the bounds.
									while (!cursor.isAfterLast()) {
										try {
											LatLng latlng = new LatLng(cursor.getDouble(cursor.getColumnIndex("lat")), cursor.getDouble(cursor.getColumnIndex("lng")));
											googleMap.addMarker(new MarkerOptions().position(latlng).icon(marker_icon));
											builder.include(latlng);
										} catch (NumberFormatException e1) {
											e1.printStackTrace();
										}
										cursor.moveToNext();
									}

								}else { //single favorite
									// With no rows, a single pin comes from the
									// "det_lat"/"det_lng" string extras. If either fails to parse,
									// the catch below skips the rest of the map setup, including
									// the camera, adapter and listener.
									String det_lat = getIntent().getExtras().getString("det_lat");
									String det_lng = getIntent().getExtras().getString("det_lng");
									double det_lat_double = Double.parseDouble(det_lat);
									double det_lng_double = Double.parseDouble(det_lng);
									LatLng latlng = new LatLng(det_lat_double, det_lng_double);
									googleMap.addMarker(new MarkerOptions().position(latlng).icon(marker_icon));
									builder.include(latlng);
								}

								//close cursor
								Utils.manageCursor(cursor);

								// Including the user keeps both the user and the pins inside the
								// fitted frame.
								builder.include(curLatLng);
								LatLngBounds bounds = builder.build();
								// The fitted area is 80 px narrower and 150 px shorter than the
								// device, with 25 px padding. On a 1080x1920 screen that gives
								// 1000x1770.
								cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, widthDevice - 80, heightDevice - 150, 25);
								googleMap.animateCamera(cameraUpdate, 3000, null);

								googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

									// Use default InfoWindow frame
									@Override
									public View getInfoWindow(Marker arg0) {
										return null;
									}

									// Defines the contents of the InfoWindow
									@Override
									public View getInfoContents(Marker marker) {
										// Getting view from the layout file
										View v = null;

										// Ids other than "m0" belong to location markers; "m3"
										// gives markerIndex 3 and data index 2, since "m0" is the current
										// location.
										if (!marker.getId().equals("m0")) {//not current location
											try {
												v = mLayoutInflater.inflate(R.layout.info_window_layout, null);
												// Pin ids are "m" followed by a number, so stripping
												// the first character leaves that number.
												String id = marker.getId(); //"m" followed by the marker index
												if (Utils.isNotEmpty(id) && v != null) {
													id = id.substring(1);
													int markerIndex = Integer.valueOf(id);
													int dataIndex = markerIndex - 1;

													// Returning null here, for a negative index or an
													// empty data set, lets the map fall back to its
													// default contents.
													if (dataIndex >= 0 && mMapDataSet != null && mMapDataSet.size() != 0) {
														ConcurrentHashMap<String, String> mapMap = mMapDataSet.get(dataIndex);
														String addres = mapMap.get("address");
														// The title comes from "name" and falls back to
														// "title" only when the "name" key is absent.
														String title = mapMap.containsKey("name") ? mapMap.get("name") : mapMap.get("title");
														String imgSmall = mapMap.get("image");
														// This assignment is what the click listener later
														// opens, so a click opens whichever location's
														// window was rendered most recently.
														uniqueID = mapMap.get("uniqueid");
														// These views are kept in fields because
														// bindInfoMarkerView writes to tvTitle and
														// tvSubtitle directly.
														tvTitle = (TextView) v.findViewById(R.id.name);
														tvSubtitle = (TextView) v.findViewById(R.id.subtitle);
														imgSmallpic = (ImageView) v.findViewById(R.id.smallpic);

														if (tvTitle != null && tvSubtitle != null && imgSmallpic != null && title != null) {
															bindInfoMarkerView(title, addres, imgSmall, imgSmallpic);
														}
													}else {
														v = null;
													}
												}

											} catch (Exception e1) {e1.printStackTrace();}

										} else { // current user location

											// The user's window is built only for a known position
											// with a non-empty geocoded address; otherwise v stays
											// null and the default contents are used.
											if (currentLat != 0 && currentLng != 0) {

												try {
													curAddress = reverseGeoCoder.getAddress();

													if (Utils.isNotEmpty(curAddress)) {
														v = mLayoutInflater.inflate(R.layout.info_current_location, null);
														TextView ivMarker = (TextView) v.findViewById(R.id.ivAddress);
														ivMarker.setVisibility(View.VISIBLE);
														TextView tvAddressTitle = (TextView) v.findViewById(R.id.currentPlaceTitle);
														tvAddressTitle.setVisibility(View.GONE);
														TextView tvAddress = (TextView) v.findViewById(R.id.currentLocaionAddress);
														tvAddress.setText(curAddress);
														
														// Optional settings for size, colour and font
														// override the layout defaults; the font file is
														// loaded from the assets "fonts/" folder under the
														// configured name.
														if (IPConstants.app_settings.containsKey("app_std_title_table_size")){
															tvAddress.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_title_table_size")));
														}
														
														if (IPConstants.app_settings.containsKey("app_std_title_table_color")){
															tvAddress.setTextColor(ColorParser.parseColor(IPConstants.app_settings.get("app_std_title_table_color"))); 
														}
														
														if (IPConstants.app_settings.containsKey("app_std_title_table_font_android")){
															Typeface tvTitleTypeface = Typeface.createFromAsset(getAssets(), "fonts/" + IPConstants.app_settings.get("app_std_title_table_font_android"));
															tvAddress.setTypeface(tvTitleTypeface);
														}
														
														TextView ivDisclosure =(TextView) v.findViewById(R.id.disclosure_icon);
														ivDisclosure.setVisibility(View.GONE);
														
														if(webFont!= null){	
															ivMarker.setTypeface(webFont);
															ivMarker.setTextColor(getApplication().getResources().getColor(R.color.grey));
															ivMarker.setTextSize(20);
															ivMarker.setText(Html.fromHtml(Utils.getIconCharacter("f041")));

															if (ivDisclosure.getVisibility()==View.VISIBLE){
																ivDisclosure.setTypeface(webFont);
																ivDisclosure.setTextColor(getApplication().getResources().getColor(R.color.grey));
																ivDisclosure.setTextSize(20);
																ivDisclosure.setText(Html.fromHtml(Utils.getIconCharacter("f138")));	
															}
														}
													}

												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}
										// Returning the view containing InfoWindow contents
										return v;
									}

								});

								googleMap.setOnInfoWindowClickListener( new GoogleMap.OnInfoWindowClickListener() {

									@Override
									public void onInfoWindowClick(Marker marker) {

										if (!marker.getId().equals("m0")) {//not current location
											// The local Intent shadows the activity's in field,
											// hence the qualified access. The table extra
											// "app_events" opens EventDetailActivity, and any
											// other value opens LocationDetailActivity.
											Intent in = new Intent(LocationsOnMapActivity.this, "app_events".equals(LocationsOnMapActivity.this.in.getStringExtra("table")) ? EventDetailActivity.class : LocationDetailActivity.class);
											in.putExtra("id", 0);
											in.putExtra("uniqueid", uniqueID);									
											// uniqueID can be null when the row's map has no
											// "uniqueid" key; in that case no screen is opened.
											if (uniqueID != null) {
												startActivity(in);
											}
										}								
									}
								});
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}

					} else {//no net
						// Without a network the map is hidden entirely.
						if (mapView != null) {
							mapView.setVisibility(View.GONE);
						}
					}
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		} catch (NumberFormatException e2) {
			e2.printStackTrace();
		}
		// Runs on every path except the OpenGL early return.
		dismissPBar();
	}



	/**
	 * Requires tvTitle and tvSubtitle to be set beforehand. It uppercases the title when the
	 * setting is "yes" and hides the subtitle for an empty address. It only builds and downloads a
	 * thumbnail when there is an image name and a connection.
	 */
	public  void bindInfoMarkerView (String title, String address, String imgSmall, ImageView imgSmallpic) {

		if (IPConstants.app_settings.containsKey("app_std_title_table_uppercase") && IPConstants.app_settings.get("app_std_title_table_uppercase").equalsIgnoreCase("yes")) {
			if (StringUtils.isNotEmpty(title)) {
				tvTitle.setText(title.toUpperCase());
			}
		}else {
			if (StringUtils.isNotEmpty(title)) {
				tvTitle.setText(title);
			}
		}
		if (StringUtils.isNotEmpty(address)) {
			tvSubtitle.setText(Utils.capitalizeFirstLetters(address));

		} else {
			tvSubtitle.setVisibility(View.GONE);
		}
		String imageUrl ="";
		if (StringUtils.isNotEmpty(imgSmall)	&& haveNetConnection()){

			String imageSize = "60x60";
			try {
				// Row width and height are scaled by density, with "c" appended after the height.
				// For 50 and 40 at density 2.0 this gives "100x80c". If either setting is missing
				// or non-numeric, "60x60" is kept.
				imageSize = String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width"))*density)) + "x" + String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height"))*density) + "c");
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			}

			// With the aggregation flag "yes", uniqueID is inserted between user id and size; any
			// other non-empty flag omits it. A present but empty flag, or an empty uniqueID,
			// leaves imageUrl empty. Without the flag key, the fixed size "70x70c" is used.
			if (IPConstants.app_settings.containsKey("app_aggregation_flag")) {
				String aggregationFlag = IPConstants.app_settings.get("app_aggregation_flag");
				if (Utils.isNotEmpty(aggregationFlag) && Utils.isNotEmpty(uniqueID) ) {
					if (aggregationFlag.trim().equalsIgnoreCase("yes")) {
						imageUrl = IPConstants.app_settings.get("base_cdn") + MainApplication.getResourceDescriptor().getUser_id() + "/" + uniqueID + "/" + imageSize +"/" + imgSmall;
					}else {
						imageUrl = IPConstants.app_settings.get("base_cdn") + MainApplication.getResourceDescriptor().getUser_id() + "/" + imageSize +"/" + imgSmall;
					}
				}
			}else {
				imageUrl = IPConstants.app_settings.get("base_cdn") + MainApplication.getResourceDescriptor().getUser_id() + "/70x70c/" + imgSmall;
			}


			// A border colour of "clear" makes the background transparent; any other value is
			// parsed and shows behind the image.
			if (!IPConstants.app_settings.get("app_std_img_border_color").equalsIgnoreCase("clear")) {
				imgSmallpic.setBackgroundColor(ColorParser.parseColor(IPConstants.app_settings.get("app_std_img_border_color")));
			}else {
				imgSmallpic.setBackgroundColor(Color.TRANSPARENT);
			}
			
			try {

				Log("IMAGE URL: "+imageUrl);
				// The download blocks until it finishes; a null bitmap leaves the layout's default
				// image in place.
				Bitmap bm = ImageUtils.fetchImage(imageUrl);

				if (bm != null) {
					imgSmallpic.setImageBitmap(bm);
				}
			}

			catch (IllegalStateException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();	
			}
		}else {
			imgSmallpic.setBackgroundColor(Color.TRANSPARENT);
		}	

	}


	
	/**
	 * Needs a known position, a geocoder and a map; otherwise the offline toast is shown. Both
	 * branches centre on the user, zoom to level 18 and swap the buttons. When an address exists,
	 * the user's info window is also opened and the animation lasts 2 s instead of 3 s.
	 */
	private final View.OnClickListener btnZoomIn = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			if(currentLat != 0 && currentLng !=0 && reverseGeoCoder != null && googleMap != null){
				
				curAddress = reverseGeoCoder.getAddress();
				
				if (Utils.isEmpty(curAddress)) {
					zoomInBtn.setVisibility(View.GONE);
					zoomOutBtn.setVisibility(View.VISIBLE);
					googleMap.moveCamera(CameraUpdateFactory.newLatLng(curLatLng));
					googleMap.animateCamera(CameraUpdateFactory.zoomTo(18), 3000, null);
					
				} else {					
					zoomInBtn.setVisibility(View.GONE);
					zoomOutBtn.setVisibility(View.VISIBLE);
					if (curMarker != null) {
						curMarker.showInfoWindow();
					}
					googleMap.moveCamera(CameraUpdateFactory.newLatLng(curLatLng));
					googleMap.animateCamera(CameraUpdateFactory.zoomTo(18), 2000, null);
				}
				
			}else {
				showMapOfflineToast();
			}
			
		}
	};


	/**
	 * Swaps the buttons back, returns the camera to the fitted bounds and closes the user's info
	 * window.
	 */
	private final View.OnClickListener btnZoomOut = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			zoomInBtn.setVisibility(View.VISIBLE);
			zoomOutBtn.setVisibility(View.GONE);
			googleMap.animateCamera(cameraUpdate, 2000, null);
			if (curMarker != null) {
				curMarker.hideInfoWindow();
			}
		}
	};

	@Override
	protected void onStop() {

		if (googleMap!=null) {
			googleMap.stopAnimation();
		}
		
		// Pairs with Utils.registerFlurryAgent in onStart.
		FlurryAgent.onEndSession(this);
		
		super.onStop();		

	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    Utils.registerFlurryAgent(this);
	}


	@Override
	protected void onPause() {

		if (googleMap!=null) {

			// Stops any running camera animation before the activity pauses.
			googleMap.stopAnimation();
		}
		super.onPause();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The fade-out transition mirrors the fade-in applied in onCreate; clear then removes
		// every marker and the circle.
		overridePendingTransition(0, R.anim.fade_out);
		if (googleMap!=null) {
			googleMap.stopAnimation();
			googleMap.clear();
		}
	}

	/**
	 * Hides the map container, then reveals it and dismisses the progress bar after 3100 ms. That
	 * is 100 ms longer than the 3000 ms camera animation started in onCreateContentView.
	 */
	void showMapView() {
		map_container.setVisibility(View.GONE);

		final Timer mTimerFinish;
		mTimerFinish = new Timer();

		TimerTask mTask = new TimerTask() {
			@Override
			public void run() {  
				// Timer tasks run off the UI thread, so the view changes are posted back to it.
				LocationsOnMapActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						map_container.setVisibility(View.VISIBLE);
						dismissPBar();
					}
				});
			}
		};
		mTimerFinish.schedule(mTask, 3100);
	}

}
