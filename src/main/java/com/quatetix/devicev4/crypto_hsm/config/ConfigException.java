package com.quatetix.devicev4.crypto_hsm.config;

/**
 * A configuration that cannot be read or applied.
 */
public class ConfigException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConfigException(String message) {
		super(message);
	}

	public ConfigException(String message, Throwable cause) {
		super(message, cause);
	}
}
