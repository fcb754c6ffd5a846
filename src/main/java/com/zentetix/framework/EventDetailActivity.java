package com.zentetix.framework;

/**
 * One event (extra "uniqueid"; the list also hands its "row"): as a location detail, with the date,
 * hour and place under the title.
 */
public class EventDetailActivity extends LocationDetailActivity {

	@Override
	protected String table() {
		return "app_events";
	}

	@Override
	protected String favoriteType() {
		return "events";
	}

	@Override
	protected String api() {
		return "getevents";
	}

	@Override
	protected String section() {
		return "events";
	}

	@Override
	protected String subtitle() {
		String place = Utils.isNotEmpty(item.get("location_name")) ? item.get("location_name") : item.get("address");
		return FavoriteRowsAdapter.join(item.get("date"), item.get("hour"), place, item.get("city"));
	}
}
