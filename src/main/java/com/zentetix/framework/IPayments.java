package com.zentetix.framework;

/**
 * Payment keys. DEF_CURRENCY is the key of the default currency in a product "prices" object.
 */
public interface IPayments {
	String DEF_CURRENCY = "EUR";
}
