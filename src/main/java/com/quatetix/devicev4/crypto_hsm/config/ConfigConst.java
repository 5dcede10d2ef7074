package com.quatetix.devicev4.crypto_hsm.config;

/**
 * Configuration defaults.
 */
public class ConfigConst {

	/**
	 * Log file name, placed in the directory of swsds.ini when [ErrorLog] names no file.
	 */
	public static final String DEFAULT_LOG_PATH = "swsds.log";
}
