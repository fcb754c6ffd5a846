/*
 * Wraps the AltBeacon BeaconManager: the constructor registers the beacon layouts and binds to the
 * beacon service, and on connection tells the listener it may add regions and beacons. addRegion
 * monitors a Region matched by a major value and forwards entry and exit to the listener.
 * addObservableBeacon ranges a Region matched by a minor value and turns each sighting's RSSI and
 * tx power into a distance string and a proximity band. Both add methods do nothing until the
 * service has connected, and the remove methods stop monitoring or ranging for the stored entries.
 */
package com.zentetix.framework.beacons;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.util.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.BootstrapNotifier;

public class MIABeaconManager implements BootstrapNotifier, BeaconConsumer {
	private Context applicationContext;
	private BeaconManager mBeaconManager;
	private BackgroundPowerSaver mBackgroundPowerSaver;
	/**
	 * Set only in onBeaconServiceConnect; while it is false, addRegion and addObservableBeacon
	 * return without any effect.
	 */
	private boolean beaconServiceConnected = false;
	
	private ArrayList<MIARegion> regions = new ArrayList<MIARegion>();
	private ArrayList<MIAObservableBeacon> observableBeacons = new ArrayList<MIAObservableBeacon>();
	private MIABeaconListener onMIABeaconListener;
	/**
	 * Overwritten by every constructor call, so getInstance returns the most recently created
	 * manager, or null before the first one.
	 */
	private static MIABeaconManager instance;
	private String[] beaconsLayouts = {"m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25" };
	public MIABeaconManager(Context applicationContext, MIABeaconListener onMIABeaconListener) {
		this.applicationContext = applicationContext;
		this.onMIABeaconListener = onMIABeaconListener;
		instance = this;
		startListening();
	}


	private void startListening() {
		mBeaconManager = BeaconManager.getInstanceForApplication(applicationContext);
		
		BeaconManager.setDebug(true);
		registerLayouts();
		mBeaconManager.bind(this);
	}

	private void registerLayouts() {
		for (String layout : beaconsLayouts) {
			mBeaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(layout));
		}
	}

	/**
	 * Region events are not handled here; they reach the listener through the MonitorNotifier
	 * installed by addRegion.
	 */
	@Override
	public void didEnterRegion(Region arg0) {

	}

	@Override
	public void didExitRegion(Region arg0) {
	
	}

	@Override
	public void didDetermineStateForRegion(int arg0, Region arg1) {
	}

	@Override
	public void onBeaconServiceConnect() {
		// The flag is set before the listener calls so that regions and beacons added from inside
		// those callbacks are accepted.
		beaconServiceConnected = true;
		onMIABeaconListener.onReadyToAddRegions();
		onMIABeaconListener.onReadyToAddBeacons();
	}

	/**
	 * Stops both monitoring and ranging for each stored region that has a Region attached; any
	 * other exception is also caught, so one failure does not end the loop.
	 */
	public void removeAllRegions() {
		if (regions != null && regions.size() > 0) {
			for (MIARegion region : regions) {
				if (region != null && region.getRegion() != null) {
					try {
						mBeaconManager.stopMonitoringBeaconsInRegion(region
								.getRegion());
						mBeaconManager.stopRangingBeaconsInRegion(region
								.getRegion());
					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

		}
	}

	/**
	 * Stops ranging only, and the list is kept.
	 */
	public void removeAllObservableBeacons() {
		if (observableBeacons != null && observableBeacons.size() > 0) {
			for (MIAObservableBeacon beacon : observableBeacons) {
				Region addedBeacon = beacon.getBeacon();

				try {
					mBeaconManager.stopRangingBeaconsInRegion(addedBeacon);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

		}
	}
	
	public void addObservableBeacon(MIAObservableBeacon observableBeacon) {
		if (beaconServiceConnected) {
			int minor = observableBeacon.getMinor();
			
			// The two null identifiers act as wildcards, so this Region matches any beacon whose
			// third identifier equals minor.
			final Region beacon = new Region("beaconid_" + minor, null, null, Identifier.fromInt(minor));
			// The notifier reads the region from each callback instead of capturing this one, so
			// each report carries whichever ranged region produced it.
			mBeaconManager.setRangeNotifier(new RangeNotifier() {
				@Override
				public void didRangeBeaconsInRegion(Collection<Beacon> beacons,
						Region region) {
					if (beacons != null && beacons.size() != 0) {
						Object[] beaconObjs = beacons.toArray();
						for (Object obj : beaconObjs) {

							Beacon beacon = (Beacon) obj;
							
							int rssi = beacon.getRssi();
							int txPower = beacon.getTxPower();

							// Returns -1 when RSSI is 0. getProximity maps -1 to INDETERMINATE.
							double accuracy = MIABeaconUtil.calculateAccuracy(txPower, rssi);
							Log.d(MIABeaconManager.class.getSimpleName(), "observable beacon : id1 : " + beacon.getId1().toString() + " id2 : " + beacon.getId2().toString() + " id3 : " + beacon.getId3().toString());
						
							// The pattern keeps at most two decimals, so 2.0137 is reported as
							// "2.01"; an RSSI of zero gives "-1".
							DecimalFormat df = new DecimalFormat("#.##");
							onMIABeaconListener.onDistanceChanged(beacon, region, df.format(accuracy)) ;
							
							onMIABeaconListener.onProximityChanged(beacon, region, MIABeaconUtil.getProximity(accuracy));
						
						}

					} else {
						Log.d("didRangeBeaconsInRegion"," no beacons in region : "+ region.getUniqueId());
					}

				}
			});
			
			
			try {
				mBeaconManager.startRangingBeaconsInRegion(beacon);
				// The Region is stored and the beacon listed only after ranging has started; on
				// RemoteException neither happens.
				observableBeacon.setBeacon(beacon);
				observableBeacons.add(observableBeacon);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
	}

	public void addRegion(MIARegion region) {
		if (beaconServiceConnected) {
			try {
				region.getUUID();
				int major = region.getMajor();

				// Matches any beacon whose second identifier equals major; its unique id is "id_"
				// followed by the major value.
				Region monitorRegion = new Region("id_" + major, null, Identifier.fromInt(major), null);
				// Attached before monitoring starts so that removeAllRegions can later find the
				// Region to stop.
				region.setRegion(monitorRegion);
				mBeaconManager.startMonitoringBeaconsInRegion(monitorRegion);

				mBeaconManager.setMonitorNotifier(new MonitorNotifier() {
					@Override
					public void didExitRegion(Region region) {
						onMIABeaconListener.onExitRegion(region);
						Log.d("didExitRegion"," didExit from region : " + region.getUniqueId());
					}

					@Override
					public void didEnterRegion(Region region) {
						onMIABeaconListener.onEnterRegion(region);
						Log.d("didEnterRegion"," didEnter in region : " + region.getUniqueId());

					}

					@Override
					public void didDetermineStateForRegion(int state,Region region) {
						Log.d("didDetermineStateForRegion","  region : " + region.getUniqueId() + " state : " + state);
					}
				});

				regions.add(region);
			
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}
	}


	@Override
	public boolean bindService(Intent intent, ServiceConnection serviceConnection, int mode) {
		return getApplicationContext().bindService(intent, serviceConnection, mode);
	}
	
	@Override
	public void unbindService(ServiceConnection arg0) {
	}


	@Override
	public Context getApplicationContext() {
		return applicationContext;
	}

	
	public static MIABeaconManager getInstance(){
		return instance;
	}
}
