package com.zentetix.framework;

import android.app.Application;
import android.content.Context;

import com.zentetix.framework.beacons.BeaconProximity;
import com.zentetix.framework.beacons.MIABeaconListener;
import com.zentetix.framework.beacons.MIABeaconManager;
import com.zentetix.framework.beacons.MIAObservableBeacon;
import com.zentetix.framework.beacons.MIARegion;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Region;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application: holds the configuration (assets/config.json) and runs the beacon manager,
 * forwarding its region and proximity events to BeaconManager, which runs the beacon actions.
 */
public class MainApplication extends Application implements MIABeaconListener {

	private static MainApplication instance;
	private static ResourceDescriptor resourceDescriptor;
	private static boolean crashReportEnabled = false;

	private static MIABeaconManager beaconManager;
	/** True once the current beacon manager is connected and may take regions and beacons. */
	private static boolean beaconManagerReady = false;
	private static boolean observableBeaconsAdded = false;
	private static final List<MIARegion> regions = new CopyOnWriteArrayList<MIARegion>();
	private static final List<MIAObservableBeacon> observableBeacons = new CopyOnWriteArrayList<MIAObservableBeacon>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Loaded here so that a process started by a push or a beacon event has it too.
		if (resourceDescriptor == null) {
			resourceDescriptor = new ConfigurationParser(this).getResourceDescriptor();
		}
	}

	/**
	 * The application context, or null before the application was created.
	 */
	public static Context getAppContext() {
		return instance != null ? instance.getApplicationContext() : null;
	}

	public static ResourceDescriptor getResourceDescriptor() {
		return resourceDescriptor;
	}

	public static void setResourceDescriptor(ResourceDescriptor descriptor) {
		resourceDescriptor = descriptor;
	}

	/**
	 * Debug mode: every uncaught exception is logged before the default handling.
	 */
	public static synchronized void ableCrashReport() {
		if (crashReportEnabled) {
			return;
		}
		crashReportEnabled = true;
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				Logger.logE("CRASH", thread.getName() + " : " + android.util.Log.getStackTraceString(ex));
				if (previous != null) {
					previous.uncaughtException(thread, ex);
				}
			}
		});
	}

	/**
	 * Keeps one region per major of the "enter"/"exit" beacon records and monitors them once the
	 * beacon manager is ready.
	 */
	public static synchronized void addRegions(HashMap<String, Object>[] ibeacons) {
		regions.clear();
		Set<Integer> majors = new HashSet<Integer>();
		if (ibeacons != null) {
			for (HashMap<String, Object> record : ibeacons) {
				String type = record == null ? null : String.valueOf(record.get("type"));
				if (IPConstants.BEACON_TYPE_ENTER.equalsIgnoreCase(type) || IPConstants.BEACON_TYPE_EXIT.equalsIgnoreCase(type)) {
					int major = Utils.parseValueToInt(record.get("major"));
					if (majors.add(major)) {
						regions.add(new MIARegion((String) record.get("proximityUUID"), major));
					}
				}
			}
		}
		if (beaconManagerReady) {
			addKeptRegions();
		}
	}

	/**
	 * Keeps one observable beacon per minor of the "observable" beacon records and ranges them
	 * once the beacon manager is ready.
	 */
	public static synchronized void addObservableBeacons(HashMap<String, Object>[] ibeacons) {
		observableBeacons.clear();
		Set<Integer> minors = new HashSet<Integer>();
		if (ibeacons != null) {
			for (HashMap<String, Object> record : ibeacons) {
				if (record != null && IPConstants.BEACON_TYPE_OBSERVABLE.equalsIgnoreCase(String.valueOf(record.get("type")))) {
					int minor = Utils.parseValueToInt(record.get("minor"));
					if (minors.add(minor)) {
						observableBeacons.add(new MIAObservableBeacon((String) record.get("proximityUUID"),
								Utils.parseValueToInt(record.get("major")), minor));
					}
				}
			}
		}
		if (beaconManagerReady) {
			observableBeaconsAdded = false;
			addKeptObservableBeacons();
		}
	}

	/**
	 * Creates the beacon manager when there is none; the kept regions and beacons are added when
	 * it is ready.
	 */
	public static synchronized void startBeaconManager() {
		if (instance == null || beaconManager != null) {
			return;
		}
		beaconManagerReady = false;
		observableBeaconsAdded = false;
		beaconManager = new MIABeaconManager(instance.getApplicationContext(), instance);
		// The manager may report that it is ready while it is being built, before it is stored.
		if (beaconManagerReady) {
			addKeptRegions();
			addKeptObservableBeacons();
		}
	}

	/**
	 * Stops monitoring and ranging and drops the beacon manager.
	 */
	public static synchronized void stopBeaconManager() {
		if (beaconManager == null) {
			return;
		}
		beaconManager.removeAllRegions();
		beaconManager.removeAllObservableBeacons();
		beaconManager = null;
		beaconManagerReady = false;
	}

	private static void addKeptRegions() {
		if (beaconManager != null) {
			for (MIARegion region : new ArrayList<MIARegion>(regions)) {
				beaconManager.addRegion(region);
			}
		}
	}

	private static void addKeptObservableBeacons() {
		if (beaconManager != null && !observableBeaconsAdded) {
			observableBeaconsAdded = true;
			for (MIAObservableBeacon beacon : new ArrayList<MIAObservableBeacon>(observableBeacons)) {
				beaconManager.addObservableBeacon(beacon);
			}
		}
	}

	@Override
	public void onReadyToAddBeacons() {
		synchronized (MainApplication.class) {
			addKeptObservableBeacons();
		}
	}

	@Override
	public void onReadyToAddRegions() {
		synchronized (MainApplication.class) {
			beaconManagerReady = true;
			addKeptRegions();
			addKeptObservableBeacons();
		}
	}

	@Override
	public void onEnterRegion(Region region) {
		BeaconManager.onEnterRegion(region.getId2().toInt());
	}

	@Override
	public void onExitRegion(Region region) {
		BeaconManager.onExitRegion(region.getId2().toInt());
	}

	@Override
	public void onProximityChanged(Beacon beacon, Region region, BeaconProximity proximity) {
		BeaconManager.onObservableBeacon(beacon.getId3().toInt(), beacon.getId2().toInt(), proximity);
	}

	@Override
	public void onDistanceChanged(Beacon beacon, Region region, String distance) {
	}
}
