/*
 * Contract for obtaining an initialised device, where the getInstance overloads differ only in
 * where the configuration comes from: no argument, a named file, an INI stream, API-supplied
 * passwords with or without a file, or one or a list of HSM descriptions with a pool size.
 */
package com.quatetix.devicev4.api;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.bean.HSMInfo;

import java.io.InputStream;
import java.util.List;

/**
 * Builds an initialised device from a configuration; SwxaDeviceFactory loads an implementation by
 * class name.
 */
public interface ISDSCryptoFactory {

	ISDSCrypto getInstance() throws CryptoException;

	ISDSCrypto getInstance(String userConfigFile) throws CryptoException;

	ISDSCrypto getInstance(InputStream iniInputStream) throws CryptoException;

	ISDSCrypto getInstance(String loginPass, String keyStorePass, String trustStorePass) throws CryptoException;

	ISDSCrypto getInstance(String userConfigFile, String loginPass, String keyStorePass, String trustStorePass)
			throws CryptoException;

	ISDSCrypto getInstance(HSMInfo hsmInfo, int poolSize) throws CryptoException;

	ISDSCrypto getInstance(List<HSMInfo> hsmInfoList, int poolSize) throws CryptoException;
}
