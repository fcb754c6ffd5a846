package com.zentetix.framework.exceptions;

/** A squid expression could not be evaluated; names the expression. */
public class MIASquidException extends Exception {

	private static final long serialVersionUID = 1L;

	public MIASquidException(String expression, String message) {
		super(expression + ": " + message);
	}
}
