/*
 * Distance bands that MIABeaconUtil.getProximity assigns to an estimated beacon distance.
 */
package com.zentetix.framework.beacons;

public enum BeaconProximity {
	FAR,
	NEAR,
	IMMEDIATE,
	INDETERMINATE
}
