package com.quatetix.net;

/**
 * A socket that cannot connect or log in to its device.
 */
public class SocketException extends Exception {

	private static final long serialVersionUID = 1L;

	public SocketException(String message) {
		super(message);
	}

	public SocketException(String message, Throwable cause) {
		super(message, cause);
	}
}
