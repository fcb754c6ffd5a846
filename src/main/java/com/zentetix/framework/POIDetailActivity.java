package com.zentetix.framework;

/**
 * One point of interest (extra "uniqueid"): as a location detail; kept with the locations, asked
 * from getpoi when not stored.
 */
public class POIDetailActivity extends LocationDetailActivity {

	@Override
	protected String favoriteType() {
		return "poi";
	}

	@Override
	protected String api() {
		return "getpoi";
	}

	@Override
	protected String section() {
		return "poi";
	}
}
