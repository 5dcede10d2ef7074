package com.quatetix.devicev4.api;

/**
 * Checked exception of every device call: a bad argument, a device error code or a lost
 * connection.
 */
public class CryptoException extends Exception {

	private static final long serialVersionUID = 1L;

	public CryptoException(String message) {
		super(message);
	}

	public CryptoException(String message, Throwable cause) {
		super(message, cause);
	}

	public CryptoException(Throwable cause) {
		super(cause);
	}
}
