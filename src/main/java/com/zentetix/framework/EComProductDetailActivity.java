package com.zentetix.framework;

/**
 * Detail of an e-commerce product: a product (table app_products) kept in the favorites under the
 * type "ecommerce_product".
 */
public class EComProductDetailActivity extends ProductDetailActivity {

	@Override
	String favoriteType() {
		return "ecommerce_product";
	}
}
