/*
 * Turns a configuration into a working device: every getInstance form obtains a Config from
 * ConfigFactory, wraps any ConfigException in CryptoException and hands the Config to create.
 * create maps the Config's device number to CMDCrypto, LIBCrypto or LIBJNA0018Crypto, or
 * SKFCrypto, then initialises the object before returning it. The no-argument and file-only forms
 * chain into the password forms with null passwords.
 */
package com.quatetix.devicev4.crypto_hsm;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.api.ISDSCryptoFactory;
import com.quatetix.devicev4.api.ISDSCryptoInternal;
import com.quatetix.devicev4.crypto_hsm.config.Config;
import com.quatetix.devicev4.crypto_hsm.config.ConfigException;
import com.quatetix.devicev4.crypto_hsm.config.ConfigFactory;
import com.quatetix.devicev4.crypto_hsm.sds.CMDCrypto;
import com.quatetix.devicev4.crypto_hsm.sds.LIBCrypto;
import com.quatetix.devicev4.crypto_hsm.sds.LIBJNA0018Crypto;
import com.quatetix.devicev4.crypto_hsm.sds.SKFCrypto;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.bean.HSMInfo;

import java.io.InputStream;
import java.util.List;

/**
 * The default device factory: reads the configuration through ConfigFactory, creates the device
 * class for its [Device] type and initialises it. An HSMInfo describes a network HSM, so the
 * HSMInfo forms always give the CMD device.
 */
public class SDSCryptoFactory implements ISDSCryptoFactory {

	/** [Device] device=CMD or HSM. */
	private static final int DEVICE_CMD = 1;
	/** [Device] device=LIB or CARD. */
	private static final int DEVICE_LIB = 2;
	/** [Device] device=SKF. */
	private static final int DEVICE_SKF = 3;

	@Override
	public ISDSCrypto getInstance() throws CryptoException {
		// Chains with null for all three passwords, so this form differs from the file-only one
		// only in which ConfigFactory.getConfig overload builds the Config.
		return getInstance(null, null, null);
	}

	@Override
	public ISDSCrypto getInstance(String userConfigFile) throws CryptoException {
		return getInstance(userConfigFile, null, null, null);
	}

	@Override
	public ISDSCrypto getInstance(InputStream iniInputStream) throws CryptoException {
		try {
			return create(ConfigFactory.getConfig(iniInputStream, null, null, null));
		} catch (ConfigException e) {
			throw new CryptoException(e);
		}
	}

	@Override
	public ISDSCrypto getInstance(String loginPass, String keyStorePass, String trustStorePass)
			throws CryptoException {
		try {
			return create(ConfigFactory.getConfig(loginPass, keyStorePass, trustStorePass));
		} catch (ConfigException e) {
			throw new CryptoException(e);
		}
	}

	@Override
	public ISDSCrypto getInstance(String userConfigFile, String loginPass, String keyStorePass,
			String trustStorePass) throws CryptoException {
		try {
			return create(ConfigFactory.getConfig(userConfigFile, loginPass, keyStorePass, trustStorePass));
		} catch (ConfigException e) {
			throw new CryptoException(e);
		}
	}

	@Override
	public ISDSCrypto getInstance(HSMInfo hsmInfo, int poolSize) throws CryptoException {
		try {
			Config config = ConfigFactory.getConfig(hsmInfo, poolSize);
			// Set after getConfig and before create, so create's switch takes the DEVICE_CMD
			// branch whatever device number ConfigFactory stored.
			config.setDevice(DEVICE_CMD);
			return create(config);
		} catch (ConfigException e) {
			throw new CryptoException(e);
		}
	}

	@Override
	public ISDSCrypto getInstance(List<HSMInfo> hsmInfoList, int poolSize) throws CryptoException {
		try {
			Config config = ConfigFactory.getConfig(hsmInfoList, poolSize);
			config.setDevice(DEVICE_CMD);
			return create(config);
		} catch (ConfigException e) {
			throw new CryptoException(e);
		}
	}

	/**
	 * Returns a device only after its initCrypto has run; if initCrypto throws, the new object is
	 * dropped and the CryptoException reaches the caller.
	 */
	private ISDSCrypto create(Config config) throws CryptoException {
		ISDSCryptoInternal crypto;
		switch (config.getDevice()) {
		case DEVICE_CMD:
			crypto = new CMDCrypto();
			break;
		case DEVICE_LIB:
			// a GM/T 0018 library named by libjna0018path is used through JNA, else the JNI one
			String lib = config.getLibJNA0018Path();
			// Null or whitespace-only paths count as absent: a value of three spaces trims to
			// length 0 and yields LIBCrypto.
			if (lib == null || lib.trim().length() == 0) {
				crypto = new LIBCrypto();
			} else {
				crypto = new LIBJNA0018Crypto();
			}
			break;
		case DEVICE_SKF:
			crypto = new SKFCrypto();
			break;
		default:
			// Any other number fails here, including 0, which Config lists as SOF and which is
			// also the int field's default.
			throw new CryptoException("Device type " + config.getDevice() + " is not supported");
		}
		crypto.initCrypto(config);
		return crypto;
	}
}
