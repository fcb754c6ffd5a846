/*
 * Supplies the hooks FavoriteDetailActivity calls for a news item: favorites key, local table, web
 * service name and three text blocks.
 */
package com.zentetix.framework;

import java.util.Map;

/**
 * Detail of a news item (table app_news, favorites type "news").
 */
public class NewsDetailActivity extends FavoriteDetailActivity {

	@Override
	String favoriteType() {
		return "news";
	}

	@Override
	String table() {
		// The table constant is trimmed here, unlike the product screen's.
		return TABLE_NEWS.trim();
	}

	@Override
	String service() {
		return "getnews";
	}

	@Override
	String[] texts(Map<String, String> item) {
		return new String[] { item.get("title"), FavoriteRowsAdapter.join(item.get("date"), item.get("subtitle")), item.get("text") };
	}
}
