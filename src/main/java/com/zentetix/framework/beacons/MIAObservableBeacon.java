package com.zentetix.framework.beacons;

import org.altbeacon.beacon.Region;

/**
 * A beacon whose distance is followed: uuid, major, minor, and the ranged region once added.
 */
public class MIAObservableBeacon {

	private final String uuid;
	private final int major;
	private final int minor;
	private Region beacon;

	public MIAObservableBeacon(String uuid, int major, int minor) {
		this.uuid = uuid;
		this.major = major;
		this.minor = minor;
	}

	public String getUUID() {
		return uuid;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public Region getBeacon() {
		return beacon;
	}

	public void setBeacon(Region beacon) {
		this.beacon = beacon;
	}
}
