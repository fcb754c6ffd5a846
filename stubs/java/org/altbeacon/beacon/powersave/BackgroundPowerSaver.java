// Stand-in for the AltBeacon library's org.altbeacon.beacon.powersave.BackgroundPowerSaver (device
// library): there is no scanning to slow down here; the project only declares a field of this type.
package org.altbeacon.beacon.powersave;

public class BackgroundPowerSaver {
}
