package com.quatetix.net;

/**
 * Unchecked error of a pool or session that cannot serve a call, such as a closed pool or an
 * unavailable device.
 */
public class NetRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NetRuntimeException(String message) {
		super(message);
	}

	public NetRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
