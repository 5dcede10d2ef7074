package com.quatetix.devicev4.crypto_hsm.config;

import com.quatetix.devicev4.crypto_hsm.sds.CMDCrypto;

/**
 * Cloud VSM side of a CMD device ([Device] vsm=1): created before the pool opens and released with
 * the device. The tree shows no other duty, so it only holds the device and its configuration for
 * that lifetime; the pool-size and maintenance handling of a cloud VSM live in CMDCrypto and
 * ConfigFileWatchDog.
 */
public class CloudVsmManagement {

	private CMDCrypto crypto;
	private Config config;

	public CloudVsmManagement(CMDCrypto crypto, Config config) throws ConfigException {
		if (!config.isCloudVSM()) {
			throw new ConfigException("The configuration is not a cloud VSM");
		}
		this.crypto = crypto;
		this.config = config;
	}

	public void release() {
		crypto = null;
		config = null;
	}
}
