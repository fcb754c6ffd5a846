/*
 * Gives FavoriteRowsAdapter three separate text lines for each product row, with no fields joined,
 * unlike the news rows.
 */
package com.zentetix.framework;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Rows of products (app_products, plain and e-commerce): title, subtitle and price.
 */
public class ProductsArrayAdapter extends FavoriteRowsAdapter {

	public ProductsArrayAdapter(Context context, int rowLayout, CopyOnWriteArrayList<ConcurrentHashMap<String, String>> rows) {
		super(context, rowLayout, rows);
	}

	@Override
	String[] texts(Map<String, String> item) {
		return new String[] { item.get("title"), item.get("subtitle"), item.get("price") };
	}
}
