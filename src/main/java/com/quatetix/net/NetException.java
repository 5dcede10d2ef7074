package com.quatetix.net;

/**
 * A pool that cannot be opened, for example because no device can be reached.
 */
public class NetException extends Exception {

	private static final long serialVersionUID = 1L;

	public NetException(String message) {
		super(message);
	}

	public NetException(String message, Throwable cause) {
		super(message, cause);
	}
}
