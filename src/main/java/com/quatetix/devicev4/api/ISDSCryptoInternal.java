package com.quatetix.devicev4.api;

import com.quatetix.devicev4.crypto_hsm.config.Config;

/**
 * What the factory needs of a device class besides the API: open it with a Config and release it.
 */
public interface ISDSCryptoInternal extends ISDSCrypto {

	void initCrypto(Config config) throws CryptoException;

	void destroyCrypto() throws CryptoException;
}
