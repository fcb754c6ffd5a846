// Stand-in for the Facebook SDK 3.x build's com.facebook.exceptions.FacebookException (sign-in service).
package com.facebook.exceptions;

public class FacebookException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FacebookException(String message) {
		super(message);
	}
}
