/*
 * Binds the crypto operations inherited from LIBCrypto019EncryptedKey to a device opened through
 * SDFInterface. initCrypto opens the device once under a class-wide lock, optionally starts a
 * ConfigFileWatchDog on the config file, and sets isCard from the device name. openSession then
 * lazily opens one session per thread on that device handle, so initCrypto must run first.
 * destroyCrypto closes the device, drops the per-thread sessions and stops the watchdog. The four
 * SM2 cipher-key methods always throw CryptoException.
 */
package com.quatetix.devicev4.crypto_hsm.sds;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCryptoInternal;
import com.quatetix.devicev4.crypto_hsm.config.Config;
import com.quatetix.devicev4.crypto_hsm.config.ConfigFileWatchDog;
import com.quatetix.devicev4.crypto_hsm.sds.lib.LIBCrypto019EncryptedKey;
import com.quatetix.devicev4.crypto_hsm.sds.lib.jni.SDFInterface;
import com.quatetix.devicev4.gb.struct.DeviceInfo;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refSignature;
import com.quatetix.devicev4.log.CryptoLogger;
import com.quatetix.net.log.logging.Logger;

import java.nio.charset.StandardCharsets;

public final class LIBCrypto extends LIBCrypto019EncryptedKey implements ISDSCryptoInternal {

	private final Logger logger = CryptoLogger.logger;

	/**
	 * Owns one session handle and closes it through SDF_CloseSession when the holder is finalized;
	 * since closeSession is empty, this is the only place sessions are closed.
	 */
	class SessionHandleObject {

		long sessionHandle;

		public SessionHandleObject(long sessionHandle) {
			super();
			this.sessionHandle = sessionHandle;
		}

		@Override
		protected void finalize() throws Throwable {
			super.finalize();
			// A zero handle means no session was opened, so there is nothing to close.
			if (sessionHandle != 0) {
				SDFInterface.SDF_CloseSession(sessionHandle);
			}
		}

	}

	private volatile long hDeviceHandle = 0;

	/**
	 * Volatile so the unlocked check in initCrypto sees the value written inside the lock.
	 */
	private volatile boolean initialized = false;

	private ConfigFileWatchDog watchDog;

	// one session per thread, closed when its holder is finalized
	private ThreadLocal<SessionHandleObject> handleObjectThreadLocal = new ThreadLocal<SessionHandleObject>();

	@Override
	public void initCrypto(Config config) throws CryptoException {
		logger.info("-> LIBCrypto.initCrypto()...");
		// Double-checked locking: only the first caller opens the device, and initialized is set
		// last so other threads never see a half-built setup.
		if (!initialized) {
			synchronized (LIBCrypto.class) {
				if (!initialized) {
					logger.fine("DeviceType.LIB");
					logger.info("LIB ConfigFile use lib's default read path.");
					long[] phDeviceHandle = new long[1];
					int code = SDFInterface.SDF_OpenDevice(phDeviceHandle);
					checkSuccess(code, "SDF_OpenDevice");
					hDeviceHandle = phDeviceHandle[0];
					String configFilePath = config.getConfigFilePath();
					if (configFilePath != null) {
						long delay = 5000L;
						long period = 30000L;
						watchDog = new ConfigFileWatchDog(this, configFilePath, delay, period, null, null, null);
						watchDog.startWatch();
					}
					this.config = config;
					
					DeviceInfo deviceInfo = getDeviceInfo();
					String deviceName = new String(deviceInfo.deviceName, StandardCharsets.UTF_8);
					// The device name bytes are decoded as UTF-8; names starting with "SC" or
					// "SJK" mark the device as a card.
					if(deviceName.startsWith("SC") || deviceName.startsWith("SJK")) {
						isCard = true;
					}
					initialized = true;
				}
			}
		}
		logger.info("<- LIBCrypto.initCrypto() end.");
	}

	@Override
	protected long openSession() throws CryptoException {
		logger.info("-> LIBCrypto.openSession()...");
		// The first call on a thread opens a session on hDeviceHandle and caches it; later calls
		// on that thread return the same handle.
		SessionHandleObject sessionHandleObject = handleObjectThreadLocal.get();
		if (sessionHandleObject == null) {
			long[] ppSessionHandle = new long[1];
			int openFlag = SDFInterface.SDF_OpenSession(hDeviceHandle, ppSessionHandle);
			checkSuccess(openFlag, "SDF_OpenSession");

			sessionHandleObject = new SessionHandleObject(ppSessionHandle[0]);
			handleObjectThreadLocal.set(sessionHandleObject);
		}

		return sessionHandleObject.sessionHandle;
	}

	// sessions are kept per thread, so nothing is closed here
	@Override
	protected void closeSession(long pSessionHandle) {
	}

	@Override
	public void destroyCrypto() throws CryptoException {
		// The zero check makes a repeated destroyCrypto skip closing the device again.
		if (this.hDeviceHandle != 0) {
			SDFInterface.SDF_CloseDevice(this.hDeviceHandle);
			this.hDeviceHandle = 0;
		}
		initialized = false;
		// A fresh ThreadLocal stops this object from referencing the old holders, so their
		// sessions close when they are finalized, which System.gc below asks the runtime to do.
		handleObjectThreadLocal = new ThreadLocal<SessionHandleObject>();
		// 停止监视线程
		if (watchDog != null) {
			watchDog.releaseWatch();
			watchDog = null;
		}
		System.gc();
	}

    @Override
    public SM2refSignature SM2SignWithCipherKey(int unKeyIndex, int unKeyUsage, byte[] EncprivKey, byte[] pucInData)
            throws CryptoException {
        // Encrypted-key SM2 signing is not supported by this device type.
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public SM2refSignature SM2SignWithCipherKey(int unKeyIndex, int unKeyUsage, byte[] EncprivKey, byte[] pucInData,
            String hsmIP) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public byte[] SM2DecryptWithCipherKey(int unKeyIndex, int unKeyUsage, byte[] EncprivKey, byte[] pucInData)
            throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public byte[] SM2DecryptWithCipherKey(int unKeyIndex, int unKeyUsage, byte[] EncprivKey, byte[] pucInData,
            String hsmIP) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }
}
