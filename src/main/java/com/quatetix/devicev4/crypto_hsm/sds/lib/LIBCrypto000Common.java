/*
 * Each supported call opens a session through the subclass's openSession, makes one SDF native
 * call, checks its return code and closes the session in a finally block, so a failing call still
 * hands the session back. Calls for several HSMs, HSM file storage, run status and certificates
 * throw instead of reaching the device. isKeyExisting builds on getKeyStatus, and both read the
 * isCard flag: it changes how a status list is unpacked and which key types are folded onto a
 * shared list.
 */
package com.quatetix.devicev4.crypto_hsm.sds.lib;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.CryptoRuntimeException;
import com.quatetix.devicev4.api.HSMStateListener;
import com.quatetix.devicev4.api.HSMStatus;
import com.quatetix.devicev4.api.ISDSCrypto000Common;
import com.quatetix.devicev4.crypto_hsm.config.Config;
import com.quatetix.devicev4.crypto_hsm.config.ConfigException;
import com.quatetix.devicev4.crypto_hsm.sds.AbstractCrypto;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.bean.HSMInfo;
import com.quatetix.devicev4.crypto_hsm.sds.lib.jni.SDFInterface;
import com.quatetix.devicev4.gb.struct.DeviceInfo;
import com.quatetix.devicev4.gb.struct.DeviceRunStatus;
import com.quatetix.devicev4.log.CryptoLogger;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Level;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Common device calls of the LIB device: one device through the SDF native calls and no
 * multi-HSM management. The hsmIP overloads ignore the address. Sessions are opened and handed
 * back by the final class.
 */
public abstract class LIBCrypto000Common extends AbstractCrypto implements ISDSCrypto000Common {

	/**
	 * Read by setLog here and by subclasses when they choose a struct layout; getConfig returns
	 * this same object.
	 */
	protected Config config;

	/**
	 * False unless something sets it; when true, getKeyStatus unpacks type 1 status bytes and
	 * isKeyExisting leaves key types 10 to 13 as given.
	 */
	protected boolean isCard = false;

	/**
	 * The calling thread's session on the device.
	 */
	protected abstract long openSession() throws CryptoException;

	/**
	 * Called from a finally block after each openSession in this file, so it runs whether or not
	 * the native call succeeded.
	 */
	protected abstract void closeSession(long pSessionHandle);

	@Override
	public Config getConfig() {
		return config;
	}

	@Override
	public List<HSMInfo> getHsmInfoList() throws CryptoException {
		// This backend manages no HSM list, so each of these management calls throws the checked
		// CryptoException with a fixed message.
		throw new CryptoException("Not support this function!");
	}

	@Override
	public List<String> getHsmList() throws CryptoException {
		throw new CryptoException("Not support this function!");
	}

	@Override
	public void addHsm(HSMInfo hsmInfo) throws CryptoException {
		throw new CryptoException("Not support this function!");
	}

	@Override
	public void setHsm(HSMInfo hsmInfo) throws CryptoException {
		throw new CryptoException("Not support this function!");
	}

	@Override
	public void delHsm(int index) throws CryptoException {
		throw new CryptoException("Not support this function!");
	}

	@Override
	public void setHsmMaintenance(int index, boolean maintenance) throws CryptoException {
		throw new CryptoException("Not support this function!");
	}

	@Override
	public void setLog(int level, String logFile, int maxSize, int count) throws CryptoException {
		try {
			// The config is updated first because initLogger builds the logger from it; a
			// ConfigException from either step is rethrown as a CryptoException.
			config.setLogInfo(level, logFile, maxSize, count);
			CryptoLogger.initLogger(config);
		} catch (ConfigException e) {
			throw new CryptoException("Fail to set log HSM", e);
		}
	}

	@Override
	public void setPackageSize(int type) throws CryptoException {
		throw new CryptoException("Not support this function!");
	}

	@Override
	public DeviceInfo getDeviceInfo() throws CryptoException {
		logger.info("-> LIBCrypto.getDeviceInfo()...");

		DeviceInfo pstDeviceInfo = new DeviceInfo();
		long pSessionHandleHandle = openSession();
		try {
			// The buffer is sized by DeviceInfo.size(), and decode parses it only after
			// checkSuccess has been given the native return code.
			byte[] deviceInfo = new byte[pstDeviceInfo.size()];

			int code = SDFInterface.SDF_GetDeviceInfo(pSessionHandleHandle, deviceInfo);

			checkSuccess(code, "SDF_GetDeviceInfo");
			pstDeviceInfo.decode(deviceInfo);
		} finally {
			closeSession(pSessionHandleHandle);
		}

		logger.info("-> LIBCrypto.getDeviceInfo() end.");
		return pstDeviceInfo;
	}

	@Override
	public DeviceInfo getDeviceInfo(String hsmIP) throws CryptoException {
		return getDeviceInfo();
	}

	@Override
	public DeviceRunStatus getDeviceRunStatus() throws CryptoException {
		// Not implemented here; setHsmStateListener below declares no checked exception, so it
		// throws the runtime variant instead.
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public Map<String, HSMStatus> getDeviceStatus() throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public void setHsmStateListener(HSMStateListener hsmStateListener, int listenerSleepTime) {
		throw new CryptoRuntimeException("LIBCrypto unrealized method...");
	}

	@Override
	public int[] getKeyStatus(int keyType) throws CryptoException {
		logger.info("-> LIBCrypto.getKeyStatus()...");
		logger.fine("keyType:" + keyType);

		// Only these key type codes are accepted, and every type that isKeyExisting folds codes
		// onto (3, 4, 6, 7, 8, 9, 10) is among them.
		int[] keyTypes = { 1, 4, 3, 6, 7, 8, 9, 10, 12, 11, 13 };

		checkArgument(keyType, keyTypes, "Illegal keyType parameter(%s)", keyType);

		long pSessionHandle = openSession();

		int[] puiKeyStatus;
		try {
			// The native call fills a fixed 10000-entry buffer and reports in puiKeyMax how many
			// leading entries it used.
			puiKeyStatus = new int[10000];
			int[] puiKeyMax = new int[1];
			int code = SDFInterface.SDF_GetKeyStatus(pSessionHandle, keyType, puiKeyStatus, puiKeyMax);
			checkSuccess(code, "SDF_GetKeyStatus");

			int length = puiKeyMax[0];
			logger.fine("returnLength:" + length);
			// the card packs four key states into each returned int
			if (isCard && keyType == 1) {
				// Example: a reported length of 2 gives 8 entries; the four bytes of entry 0, in
				// the order BytesUtil.int2bytes yields them, become entries 0 to 3, and those of
				// entry 1 become entries 4 to 7.
				int[] tmp = new int[length * 4];
				for (int index = 0; index < length; index++) {
					byte[] statusBytes = BytesUtil.int2bytes(puiKeyStatus[index]);
					for (int index2 = 0; index2 < 4; index2++) {
						tmp[index * 4 + index2] = statusBytes[index2];
					}
				}
				puiKeyStatus = tmp;
			} else {
				// In every other case the buffer is cut to the reported count, giving one entry
				// per key position.
				puiKeyStatus = Arrays.copyOfRange(puiKeyStatus, 0, length);
			}

		} finally {
			closeSession(pSessionHandle);
		}
		logger.info("-> LIBCrypto.getKeyStatus() end.");

		return puiKeyStatus;
	}

	@Override
	public int[] getKeyStatus(int keyType, String hsmIP) throws CryptoException {
		return getKeyStatus(keyType);
	}

	@Override
	public boolean isKeyExisting(int keyIndex, int keyType) throws CryptoException {
		// paired key types share one status list: first key at odd, second at even positions
		switch (keyType) {
		// Example on a non-card device: keyType 10 with keyIndex 3 reads position 5 of the type 9
		// list, and keyType 12 with keyIndex 3 reads position 6 of the same list.
		case 10:
			if (!isCard) {
				keyIndex = keyIndex * 2 - 1;
				keyType = 9;
			}
			break;
		case 11:
			if (!isCard) {
				keyIndex = keyIndex * 2 - 1;
				keyType = 10;
			}
			break;
		case 12:
			if (!isCard) {
				keyIndex = keyIndex * 2;
				keyType = 9;
			}
			break;
		case 13:
			if (!isCard) {
				keyIndex = keyIndex * 2;
				keyType = 10;
			}
			break;

		// Unlike types 10 to 13, these codes are remapped on both device kinds; for example, 65792
		// with keyIndex 3 reads position 5 of the type 4 list, and 66048 with keyIndex 3 reads
		// position 6.
		case 65792:
			keyIndex = keyIndex * 2 - 1;
			keyType = 4;
			break;
		case 66048:
			keyIndex = keyIndex * 2;
			keyType = 4;
			break;
		case 131328:
			keyIndex = keyIndex * 2 - 1;
			keyType = 3;
			break;
		case 132096:
			keyIndex = keyIndex * 2;
			keyType = 3;
			break;
		case 262400:
			keyIndex = keyIndex * 2 - 1;
			keyType = 6;
			break;
		case 262656:
			keyIndex = keyIndex * 2;
			keyType = 6;
			break;
		case 524544:
			keyIndex = keyIndex * 2 - 1;
			keyType = 7;
			break;
		case 524800:
			keyIndex = keyIndex * 2;
			keyType = 7;
			break;
		case 2097664:
			keyIndex = keyIndex * 2 - 1;
			keyType = 8;
			break;
		case 2098176:
			keyIndex = keyIndex * 2;
			keyType = 8;
			break;
		}

		// A keyType that matches no case goes to getKeyStatus unchanged, and getKeyStatus refuses
		// it unless it is in its allowed list.
		int[] status = getKeyStatus(keyType);
		// Positions are 1-based, so position n is array entry n-1; an index past the end of the
		// list returns false.
		if ((status.length >= keyIndex) && (status[keyIndex - 1] != 0)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isKeyExisting(int keyIndex, int keyType, String hsmIP) throws CryptoException {
		return isKeyExisting(keyIndex, keyType);
	}

	@Override
	public byte[] generateRandom(int randomLength) throws CryptoException {
		logger.info("-> LIBCrypto.generateRandom()...");
		logger.fine("randomLength:" + randomLength);

		// Only a lower bound of 1 is given, so a zero or negative length is refused before any
		// session is opened.
		checkArgument(randomLength, 1, (Integer) null, "Illegal Random Length.");
		byte[] random = null;

		long pSessionHandle = openSession();
		try {
			random = new byte[randomLength];

			int code = SDFInterface.SDF_GenerateRandom(pSessionHandle, randomLength, random);

			checkSuccess(code, "SDF_GenerateRandom");
		} finally {
			closeSession(pSessionHandle);
		}

		// The hex string is built only when FINE logging is enabled, which avoids converting a
		// long random buffer for nothing.
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("random:" + BytesUtil.bytes2hex(random));
		}
		logger.info("-> LIBCrypto.generateRandom() end.");
		return random;
	}

	@Override
	public byte[] generateRandom(int randomLength, String hsmIP) throws CryptoException {
		return generateRandom(randomLength);
	}

	@Override
	public int hsmCreateFile(String fileName, int maxLength) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] hsmReadFile(String fileName, int startPosition, int readLength) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public int hsmWriteFile(String fileName, int startPosition, byte[] data) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public int hsmDeleteFile(String fileName) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] getCertificate(String keyLabel, boolean sign) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}
}
