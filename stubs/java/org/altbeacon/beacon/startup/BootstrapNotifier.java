// Stand-in for the AltBeacon library's org.altbeacon.beacon.startup.BootstrapNotifier (device library).
package org.altbeacon.beacon.startup;

import android.content.Context;

import org.altbeacon.beacon.MonitorNotifier;

public interface BootstrapNotifier extends MonitorNotifier {
	Context getApplicationContext();
}
