/*
 * Supplies FavoriteDetailActivity with the favorites type, table and service that identify a
 * video, and maps a video row to its three texts.
 */
package com.zentetix.framework;

import java.util.Map;

/**
 * Detail of a video (table app_videosgallery, favorites type "video").
 */
public class VideoDetailActivity extends FavoriteDetailActivity {

	@Override
	String favoriteType() {
		return "video";
	}

	@Override
	String table() {
		return TABLE_VIDEO_GALLERY;
	}

	@Override
	String service() {
		return "getvideos";
	}

	@Override
	String[] texts(Map<String, String> item) {
		// The second of the three texts is left null; the name fills the first slot and the text
		// field fills the third.
		return new String[] { item.get("name"), null, item.get("text") };
	}
}
