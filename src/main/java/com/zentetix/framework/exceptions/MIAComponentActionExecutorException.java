package com.zentetix.framework.exceptions;

/** A component action could not be launched; names the component and the action. */
public class MIAComponentActionExecutorException extends Exception {

	private static final long serialVersionUID = 1L;

	public MIAComponentActionExecutorException(String componentUid, String name, String message) {
		super(componentUid + " [" + name + "]: " + message);
	}
}
