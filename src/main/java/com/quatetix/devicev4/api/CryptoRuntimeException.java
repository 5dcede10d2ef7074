package com.quatetix.devicev4.api;

/**
 * Unchecked form of {@link CryptoException}, for calls a device does not realise and for paths
 * that cannot declare a checked exception.
 */
public class CryptoRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public CryptoRuntimeException(String message) {
		super(message);
	}

	public CryptoRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	public CryptoRuntimeException(Throwable cause) {
		super(cause);
	}
}
