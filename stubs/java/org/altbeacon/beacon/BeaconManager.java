// Stand-in for the AltBeacon library's org.altbeacon.beacon.BeaconManager (device library: no
// Bluetooth scanning here). bind() connects the consumer at once (posted to the main thread, like a
// service connection). Scan results come from reportScanCycle, the test/launcher hook: it tells
// the monitor notifier which monitored regions were entered or left and the range notifier which
// beacons each ranged region sees.
package org.altbeacon.beacon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class BeaconManager {

	private static BeaconManager instance;
	private static boolean debug;

	private final Context context;
	private final List<BeaconParser> beaconParsers = new CopyOnWriteArrayList<BeaconParser>();
	private final List<BeaconConsumer> consumers = new CopyOnWriteArrayList<BeaconConsumer>();
	private final List<Region> monitoredRegions = new CopyOnWriteArrayList<Region>();
	private final List<Region> rangedRegions = new CopyOnWriteArrayList<Region>();
	private final Set<Region> insideRegions = new HashSet<Region>();
	private RangeNotifier rangeNotifier;
	private MonitorNotifier monitorNotifier;

	protected BeaconManager(Context context) {
		this.context = context;
	}

	public static synchronized BeaconManager getInstanceForApplication(Context context) {
		if (instance == null) {
			instance = new BeaconManager(context.getApplicationContext());
		}
		return instance;
	}

	public static void setDebug(boolean debug) {
		BeaconManager.debug = debug;
	}

	public List<BeaconParser> getBeaconParsers() {
		return beaconParsers;
	}

	public void bind(final BeaconConsumer consumer) {
		if (consumers.contains(consumer)) {
			return;
		}
		consumers.add(consumer);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (consumers.contains(consumer)) {
					consumer.onBeaconServiceConnect();
				}
			}
		});
	}

	public void unbind(BeaconConsumer consumer) {
		consumers.remove(consumer);
	}

	public void setRangeNotifier(RangeNotifier notifier) {
		rangeNotifier = notifier;
	}

	public void setMonitorNotifier(MonitorNotifier notifier) {
		monitorNotifier = notifier;
	}

	public void startRangingBeaconsInRegion(Region region) throws RemoteException {
		checkBound();
		rangedRegions.remove(region);
		rangedRegions.add(region);
	}

	public void stopRangingBeaconsInRegion(Region region) throws RemoteException {
		checkBound();
		rangedRegions.remove(region);
	}

	public void startMonitoringBeaconsInRegion(Region region) throws RemoteException {
		checkBound();
		monitoredRegions.remove(region);
		monitoredRegions.add(region);
	}

	public void stopMonitoringBeaconsInRegion(Region region) throws RemoteException {
		checkBound();
		monitoredRegions.remove(region);
		synchronized (insideRegions) {
			insideRegions.remove(region);
		}
	}

	/**
	 * Stand-in hook: one scan cycle that saw exactly these beacons (an empty collection: none).
	 * Monitored regions whose state changes get didEnterRegion/didExitRegion followed by
	 * didDetermineStateForRegion; every ranged region gets didRangeBeaconsInRegion with the
	 * beacons matching it.
	 */
	public void reportScanCycle(Collection<Beacon> visible) {
		for (Region region : monitoredRegions) {
			boolean inside = false;
			for (Beacon beacon : visible) {
				inside |= region.matchesBeacon(beacon);
			}
			boolean changed;
			synchronized (insideRegions) {
				changed = inside ? insideRegions.add(region) : insideRegions.remove(region);
			}
			if (changed && monitorNotifier != null) {
				if (inside) {
					monitorNotifier.didEnterRegion(region);
				} else {
					monitorNotifier.didExitRegion(region);
				}
				monitorNotifier.didDetermineStateForRegion(inside ? MonitorNotifier.INSIDE : MonitorNotifier.OUTSIDE, region);
			}
		}
		for (Region region : rangedRegions) {
			List<Beacon> matching = new ArrayList<Beacon>();
			for (Beacon beacon : visible) {
				if (region.matchesBeacon(beacon)) {
					matching.add(beacon);
				}
			}
			if (rangeNotifier != null) {
				rangeNotifier.didRangeBeaconsInRegion(matching, region);
			}
		}
		if (debug) {
			Log.d("BeaconManager", "scan cycle: " + visible.size() + " beacons, " + monitoredRegions.size()
					+ " monitored, " + rangedRegions.size() + " ranged regions");
		}
	}

	private void checkBound() throws RemoteException {
		if (consumers.isEmpty()) {
			throw new RemoteException("The BeaconManager is not bound to the service. Call beaconManager.bind(BeaconConsumer consumer)");
		}
	}
}
