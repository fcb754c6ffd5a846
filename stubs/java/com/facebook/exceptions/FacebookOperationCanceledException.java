// Stand-in for the Facebook SDK 3.x build's com.facebook.exceptions.FacebookOperationCanceledException.
package com.facebook.exceptions;

public class FacebookOperationCanceledException extends FacebookException {
	private static final long serialVersionUID = 1L;

	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
