package com.zentetix.framework;

import java.util.Map;

/**
 * Detail of an e-commerce product (table app_products, favorites type "ecommerce_product").
 */
public class EComProductDetailActivity extends FavoriteDetailActivity {

	@Override
	String favoriteType() {
		return "ecommerce_product";
	}

	@Override
	String table() {
		return TABLE_PRODUCT;
	}

	@Override
	String service() {
		return "getproducts";
	}

	@Override
	String[] texts(Map<String, String> item) {
		return new String[] { item.get("title"), FavoriteRowsAdapter.join(item.get("subtitle"), item.get("price")), item.get("text") };
	}
}
