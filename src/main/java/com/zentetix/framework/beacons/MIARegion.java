package com.zentetix.framework.beacons;

import org.altbeacon.beacon.Region;

/**
 * A beacon region to monitor: uuid and major, and the monitored region once added.
 */
public class MIARegion {

	private final String uuid;
	private final int major;
	private Region region;

	public MIARegion(String uuid, int major) {
		this.uuid = uuid;
		this.major = major;
	}

	public String getUUID() {
		return uuid;
	}

	public int getMajor() {
		return major;
	}

	public Region getRegion() {
		return region;
	}

	public void setRegion(Region region) {
		this.region = region;
	}
}
