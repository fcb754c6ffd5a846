/*
 * Callbacks raised by MIABeaconManager: the two ready signals once the beacon service connects,
 * region entry and exit, and per-beacon distance and proximity on each ranging pass.
 */
package com.zentetix.framework.beacons;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Region;

public interface MIABeaconListener {
	public void onReadyToAddBeacons();
	public void onReadyToAddRegions();
	public void onEnterRegion(Region region);
	public void onExitRegion(Region region);
	public void onProximityChanged(Beacon beacon,Region region,BeaconProximity proximity);
	public void onDistanceChanged(Beacon beacon, Region region, String distance);
	
	
}
