/*
 * Opens one device through a native SDF library loaded with JNA from the configured path, and
 * closes it again; the four SM2 cipher-key methods throw rather than run. initCrypto fills the
 * inherited sdfInterface, hDeviceHandle and config under a lock on the class and sets ready last,
 * so later calls skip the lock once it is true. destroyCrypto closes the handle and clears ready,
 * after which initCrypto opens the device again. Init may also start a config-file watch dog and
 * set isCard from the device name.
 */
package com.quatetix.devicev4.crypto_hsm.sds;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCryptoInternal;
import com.quatetix.devicev4.crypto_hsm.config.Config;
import com.quatetix.devicev4.crypto_hsm.config.ConfigFileWatchDog;
import com.quatetix.devicev4.crypto_hsm.sds.lib_jna.LIBJNA0018Crypto019EncryptedKey;
import com.quatetix.devicev4.crypto_hsm.sds.lib_jna.jna.SDFInterface;
import com.quatetix.devicev4.gb.struct.DeviceInfo;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refSignature;
import com.sun.jna.Native;
import com.sun.jna.ptr.PointerByReference;

import java.nio.charset.StandardCharsets;

public final class LIBJNA0018Crypto extends LIBJNA0018Crypto019EncryptedKey
		implements ISDSCryptoInternal {
	private ConfigFileWatchDog watchDog;
	/**
	 * Volatile so that a thread reading true sees the handle that was set before it and can skip
	 * the lock.
	 */
	private volatile boolean ready;

	@Override
	public void initCrypto(Config config) throws CryptoException {
		logger.info("-> LIBJNA0018Crypto.initCrypto()...");

		if (!ready) {

			synchronized (LIBJNA0018Crypto.class) {
				if (sdfInterface == null) {
					String lib = config.getLibJNA0018Path();
					// A blank or missing path returns quietly with ready still false, so nothing
					// is opened and a later call tries again.
					if (lib == null || lib.trim().length() == 0) {
						return;
					}
					sdfInterface = Native.loadLibrary(lib,
							SDFInterface.class);
				}

				if (hDeviceHandle == null) {
					logger.fine("DeviceType.LIB_JNA_0018");
					PointerByReference phDeviceHandle = new PointerByReference();
					int code = sdfInterface.SDF_OpenDevice(phDeviceHandle);
					checkSuccess(code, "SDF_OpenDevice");
					hDeviceHandle = phDeviceHandle.getValue();

					String configFilePath = config.getConfigFilePath();
					if (configFilePath != null) { // 创建 watch dog
						long delay = 5000;
						long period = 30000;
						watchDog = new ConfigFileWatchDog(this, configFilePath,
								delay, period, null, null, null);
						watchDog.startWatch();
					}
					this.config = config;
					
					DeviceInfo deviceInfo = getDeviceInfo();
					String deviceName = new String(deviceInfo.deviceName, StandardCharsets.UTF_8);
					// Device names starting with SC or SJK set isCard.
					if (deviceName.startsWith("SC") || deviceName.startsWith("SJK")) {
						isCard = true;
					}
					ready = true;
				}
			}
		}
		logger.info("<- LIBJNA0018Crypto.initCrypto() end.");
	}

	@Override
	public void destroyCrypto() throws CryptoException {
		// Only a non-null handle and watch dog are released, and both are cleared afterwards, so a
		// second call only clears ready and requests garbage collection.
		if (hDeviceHandle != null) {
			sdfInterface.SDF_CloseDevice(hDeviceHandle);
			hDeviceHandle = null;
		}
		ready = false;
		if (watchDog != null) {
			watchDog.releaseWatch();
			watchDog = null;
		}
		System.gc();
	}

	@Override
	public SM2refSignature SM2SignWithCipherKey(int unKeyIndex, int unKeyUsage, byte[] EncprivKey, byte[] pucInData)
			throws CryptoException {
		// Each of these four overrides throws CryptoException on every call.
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	@Override
	public SM2refSignature SM2SignWithCipherKey(int unKeyIndex, int unKeyUsage, byte[] EncprivKey, byte[] pucInData,
			String hsmIP) throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	@Override
	public byte[] SM2DecryptWithCipherKey(int unKeyIndex, int unKeyUsage, byte[] EncprivKey, byte[] pucInData)
			throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	@Override
	public byte[] SM2DecryptWithCipherKey(int unKeyIndex, int unKeyUsage, byte[] EncprivKey, byte[] pucInData,
			String hsmIP) throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

}
