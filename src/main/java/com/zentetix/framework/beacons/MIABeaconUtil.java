/*
 * Estimates beacon distance from signal strength and tx power, and maps that distance to a
 * proximity band.
 */
package com.zentetix.framework.beacons;

public class MIABeaconUtil {
	
	/**
	 * Works on the ratio rssi/txPower; with txPower -59, an rssi of -50 gives about 0.19 and an
	 * rssi of -65 gives about 2.01.
	 */
	public static double calculateAccuracy(int txPower, double rssi) {
		if (rssi == 0) {
			return -1.0; // if we cannot determine accuracy, return -1.
		}

		double ratio = rssi*1.0/txPower;
		if (ratio < 1.0) {
			return Math.pow(ratio, 10);
		}
		else {
			double accuracy =  (0.89976)*Math.pow(ratio,7.7095) + 0.111;    
			return accuracy;
		}
	}
	
	public static BeaconProximity getProximity(double distance){
		// Distances above 0.5 and below 1.0, distances above 70, and the -1 for unknown accuracy
		// all stay INDETERMINATE.
		BeaconProximity proximity = BeaconProximity.INDETERMINATE;
		if (distance >= 0 && distance <= 0.5){
			proximity = BeaconProximity.IMMEDIATE;
		}
		else if (distance >= 1.0 && distance < 20){
			proximity = BeaconProximity.NEAR;
		}
		else if (distance >= 20 && distance <= 70){
			proximity = BeaconProximity.FAR;
		}
			
		return proximity;
	}
}
