// Stand-in for the AltBeacon library's org.altbeacon.beacon.BeaconParser (device library): keeps
// the layout string; no Bluetooth advertisement is parsed here.
package org.altbeacon.beacon;

public class BeaconParser {

	private String beaconLayout;

	public BeaconParser setBeaconLayout(String beaconLayout) {
		if (beaconLayout == null || !beaconLayout.contains("i:")) {
			throw new IllegalArgumentException("Cannot parse beacon layout '" + beaconLayout + "'");
		}
		this.beaconLayout = beaconLayout;
		return this;
	}
}
