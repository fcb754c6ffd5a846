// Stand-in for the AltBeacon library's org.altbeacon.beacon.Beacon (device library): one detected
// beacon. The public constructor is how a test or launcher describes a beacon it reports through
// BeaconManager.reportScanCycle.
package org.altbeacon.beacon;

public class Beacon {

	private final Identifier id1;
	private final Identifier id2;
	private final Identifier id3;
	private final int rssi;
	private final int txPower;

	public Beacon(Identifier id1, Identifier id2, Identifier id3, int rssi, int txPower) {
		this.id1 = id1;
		this.id2 = id2;
		this.id3 = id3;
		this.rssi = rssi;
		this.txPower = txPower;
	}

	public Identifier getId1() {
		return id1;
	}

	public Identifier getId2() {
		return id2;
	}

	public Identifier getId3() {
		return id3;
	}

	public int getRssi() {
		return rssi;
	}

	public int getTxPower() {
		return txPower;
	}

	@Override
	public String toString() {
		return "id1: " + id1 + " id2: " + id2 + " id3: " + id3;
	}
}
