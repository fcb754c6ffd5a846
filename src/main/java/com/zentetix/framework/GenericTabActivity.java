/*
 * Base tab activity. onCreate publishes the instance through a static accessor, reads screen
 * density and stores the app version code in preferences. The dialog and connectivity methods
 * match GenericFragment's, but they use this activity as context and the real display width.
 */
package com.zentetix.framework;

import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.widget.RelativeLayout;

import com.adsdk.sdk.AdManager;
import com.adsdk.sdk.banner.AdView;
import com.mkh.customdialogs.CustomDialog;

@SuppressWarnings("deprecation")
public class GenericTabActivity extends TabActivity implements ITable {
	
	/**
	 * Holds the most recently created instance. It is set in every onCreate and cleared when that
	 * instance is destroyed.
	 */
	protected static TabActivity activity;
	protected Context mContext;
	public BitmapLruCache mCache;
	
	protected float density;
	protected SQLiteHelper mDatabaseHelper;
	
	/**
	 * Stays 1.0 here; onCreate fills the separate density field instead.
	 */
	public float mDensity = 1.0f;
	
	public AppPreference mAppPreference;
	public android.os.AsyncTask<Void, Void, Void> mRegisterTask;
	public android.os.AsyncTask<Void, Void, Void> mlocalSettingsLoadTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		 			
		super.onCreate(savedInstanceState);
				
		activity = this;		 
		mContext = this;
		
		mAppPreference = AppPreference.getInstance(mContext); 
		
		density = Utils.getDensity(this);
		
		// Overwrites "dbversion" with the current version code on every creation.
		AppPreference.getInstance(mContext).putInt("dbversion", Utils.getVersionCode(mContext));
				 
	}

	@Override
	protected void onDestroy() {
		// Clears the static field only if it still points to this instance, so destroying an older
		// instance keeps a newer one registered.
		if (activity == this) activity = null;
		super.onDestroy();
	}
	
	/**
	 * Returns null when no instance has been created or the last one was destroyed.
	 */
	public static TabActivity getActivity() {
		return activity;
	}
	
	public void showAlertBoxForWIFI() {   
       // Built on this instance, so the dialog attaches to the activity it was called on.
       final CustomDialog.Builder alertbox = new CustomDialog.Builder(this);
       alertbox.setTitle(R.string.internet_dialog_title);
       alertbox.setMessage(R.string.internet_dialog_message);
       // The positive button opens the system Wi-Fi settings screen; the negative one only cancels
       // the dialog.
       alertbox.setPositiveButton(R.string.gps_dialog_positive_btn, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                       Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
		                startActivity(intent);
               }
       });
       alertbox.setNegativeButton(R.string.gps_dialog_negative_btn, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                      dialog.cancel();
               }
       });
       alertbox.show();
    }
	
	public void showAlertDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.std_error_title);
		builder.setMessage(R.string.std_error_connection_message);
		builder.setPositiveButton(R.string.ok, null);
		builder.create().show();
	}

	public void showNoConnectionDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.std_error_title2);
		builder.setMessage(R.string.std_error_connection_message2);
		builder.setPositiveButton(R.string.ok, null);
		builder.create().show();
	}
	
	public boolean haveNetConnection() {
		return Utils.haveNetConnection(mContext);
	}
	
	/**
	 * Returns the default display's width in pixels for the current orientation; scaleLogo-style
	 * sizing derives from this value.
	 */
	public int getDeviceWidth() {		
		Display display = getWindowManager().getDefaultDisplay();
		return display.getWidth();
	}
	
	//BANNERS AND ADS
	protected AdView mAdView;
	protected AdManager mManager;
	protected RelativeLayout adLayout;

	public GPSTracker gps;
}
