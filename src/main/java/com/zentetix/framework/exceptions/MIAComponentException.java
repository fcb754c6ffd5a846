package com.zentetix.framework.exceptions;

/** A component could not do its work; names the component's uid. */
public class MIAComponentException extends Exception {

	private static final long serialVersionUID = 1L;

	public MIAComponentException(String componentUid, String message) {
		super(componentUid + ": " + message);
	}
}
