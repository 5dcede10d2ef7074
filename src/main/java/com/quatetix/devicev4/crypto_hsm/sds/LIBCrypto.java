package com.quatetix.devicev4.crypto_hsm.sds;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.CryptoRuntimeException;
import com.quatetix.devicev4.api.HSMStateListener;
import com.quatetix.devicev4.api.HSMStatus;
import com.quatetix.devicev4.crypto_hsm.config.Config;
import com.quatetix.devicev4.crypto_hsm.config.ConfigException;
import com.quatetix.devicev4.crypto_hsm.config.ConfigFileWatchDog;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.bean.HSMInfo;
import com.quatetix.devicev4.crypto_hsm.sds.lib.jni.SDFInterface;
import com.quatetix.devicev4.gb.GBErrorCode_SDR;
import com.quatetix.devicev4.gb.struct.DeviceInfo;
import com.quatetix.devicev4.gb.struct.DeviceRunStatus;
import com.quatetix.devicev4.gb.struct.key.IRSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.IRSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefPrivateKeyEx;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefPrivateKeyLite;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefPublicKeyEx;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefPublicKeyLite;
import com.quatetix.devicev4.log.CryptoLogger;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Level;
import com.quatetix.net.log.logging.Logger;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Device backend driven through the SDF native calls. It holds one device handle and one session
 * per thread, and has no multi-HSM management.
 */
public final class LIBCrypto extends AbstractCrypto {

	private final Logger logger = CryptoLogger.logger;

	/**
	 * Closes the wrapped session only when the garbage collector finalizes this holder. A handle
	 * of 0 is treated as "no session".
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
			if (sessionHandle != 0) {
				SDFInterface.SDF_CloseSession(sessionHandle);
			}
		}

	}

	private long hDeviceHandle = 0;

	private ConfigFileWatchDog watchDog;

	private Config config;

	private boolean isCard = false;

	// one session per thread, closed when its holder is finalized
	private ThreadLocal<SessionHandleObject> handleObjectThreadLocal = new ThreadLocal<SessionHandleObject>();

	@Override
	public void initCrypto(Config config) throws CryptoException {
		logger.info("-> LIBCrypto.initCrypto()...");
		// The device is opened once under the class lock. Later calls skip the whole block, so a
		// second config passed here is ignored.
		if (hDeviceHandle == 0) {
			synchronized (LIBCrypto.class) {
				if (hDeviceHandle == 0) {
					logger.fine("DeviceType.LIB");
					logger.info("LIB ConfigFile use lib's default read path.");
					long[] phDeviceHandle = new long[1];
					int code = SDFInterface.SDF_OpenDevice(phDeviceHandle);
					checkSuccess(code, "SDF_OpenDevice");
					// This must be assigned before getDeviceInfo below, because openSession opens
					// sessions on this handle.
					hDeviceHandle = phDeviceHandle[0];
					String configFilePath = config.getConfigFilePath();
					if (configFilePath != null) {
						long delay = 5000L;
						long period = 30000L;
						watchDog = new ConfigFileWatchDog(this, configFilePath, delay, period, null, null, null);
						watchDog.startWatch();
					}
					// Set before getDeviceInfo. Any call that reaches swAlgId2gmAlgId or
					// rsaPublicKeyOperation reads config.isGm0018().
					this.config = config;
					
					DeviceInfo deviceInfo = getDeviceInfo();
					String deviceName = new String(deviceInfo.deviceName, StandardCharsets.UTF_8);
					// The device name prefix decides isCard. Key status unpacking, RSA export for
					// keys over 2048 bits, and indexed key generation all branch on it.
					if(deviceName.startsWith("SC") || deviceName.startsWith("SJK")) {
						isCard = true;
					}
				}
			}
		}
		logger.info("<- LIBCrypto.initCrypto() end.");
	}

	private long openSession() throws CryptoException {
		logger.info("-> LIBCrypto.openSession()...");
		// Each thread opens its own session on first use and then reuses it. It is never closed
		// explicitly.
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
	private void closeSession(long pSessionHandle) {
	}

	/**
	 * Any nonzero return code counts as failure. The decoded error text is logged at INFO and
	 * carried in the exception.
	 */
	private int swAlgId2gmAlgId(int srcAlgId) {
		return swAlgId2gmAlgId(config, srcAlgId);
	}

	@Override
	public void destroyCrypto() throws CryptoException {
		if (this.hDeviceHandle != 0) {
			SDFInterface.SDF_CloseDevice(this.hDeviceHandle);
		}
		// 停止监视线程
		if (watchDog != null) {
			watchDog.releaseWatch();
			watchDog = null;
		}
		// Prompts finalization of the per-thread session holders, which is the only place their
		// sessions get closed.
		System.gc();
	}

	@Override
	public Config getConfig() {
		return config;
	}

	@Override
	public List<HSMInfo> getHsmInfoList() throws CryptoException {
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
			// The buffer is sized from the structure so the native call fills exactly what decode
			// expects.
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
	public DeviceRunStatus getDeviceRunStatus() throws CryptoException {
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

		int[] keyTypes = { 1, 4, 3, 6, 7, 8, 10, 12, 11, 13 };

		checkArgument(keyType, keyTypes, "Illegal keyType parameter(%s)", keyType);

		long pSessionHandle = openSession();

		int[] puiKeyStatus;
		try {
			// The native call fills up to this fixed capacity and reports the used count in
			// puiKeyMax. Only that many entries are kept.
			puiKeyStatus = new int[10000];
			int[] puiKeyMax = new int[1];
			int code = SDFInterface.SDF_GetKeyStatus(pSessionHandle, keyType, puiKeyStatus, puiKeyMax);
			checkSuccess(code, "SDF_GetKeyStatus");

			int length = puiKeyMax[0];
			logger.fine("returnLength:" + length);
			// the card packs four key states into each returned int
			if (isCard && keyType == 1) {
				// The output is four times longer, e.g. 3 returned ints become 12 states. Each
				// state is a signed byte widened to int, in the order BytesUtil.int2bytes yields.
				int[] tmp = new int[length * 4];
				for (int index = 0; index < length; index++) {
					byte[] statusBytes = BytesUtil.int2bytes(puiKeyStatus[index]);
					for (int index2 = 0; index2 < 4; index2++) {
						tmp[index * 4 + index2] = statusBytes[index2];
					}
				}
				puiKeyStatus = tmp;
			} else {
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
		// Example off a card: index 3 of type 10 becomes position 5 of type 9, and index 3 of type
		// 12 becomes position 6 of type 9. On a card, types 10 to 13 are looked up as given.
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

		// These codes map onto the same odd/even layout. 65792 and 66048 are also the codes
		// rsaPublicKeyOperation passes for sign and encrypt keys.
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

		int[] status = getKeyStatus(keyType);
		// Positions are 1-based, so position p is read from status[p - 1]. A short status list
		// counts as "not existing" rather than an error.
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
	public IRSArefPublicKey getRSAPublicKey(int keyIndex, int keyType) throws CryptoException {
		logger.info("-> LIBCrypto.getRSAPublicKey()...");
		logger.fine("keyIndex:" + keyIndex);
		logger.fine("keyType:" + keyType);

		checkArgument(keyIndex, 1, (Integer) null, "KeyIndex should be more than 0");
		checkArgument(keyType, new int[] { 1, 2 },
				"Illegal key type(KEY_TYPE_SIGN|KEY_TYPE_ENC):%s", keyType);

		long pSessionHandle = openSession();

		RSArefPublicKeyEx pRsaPubKey;
		try {
			pRsaPubKey = new RSArefPublicKeyEx();
			int code = 0;
			// The buffer has the Ex structure's size, so it is large enough for both the plain and
			// the Ex export calls below.
			byte[] pubKey = new byte[pRsaPubKey.size()];

			if (keyType == 2) {
				code = SDFInterface.SDF_ExportEncPublicKey_RSA(pSessionHandle, keyIndex, pubKey);
				checkSuccess(code, "SDF_ExportEncPublicKey_RSA");
			} else {
				code = SDFInterface.SDF_ExportSignPublicKey_RSA(pSessionHandle, keyIndex, pubKey);
				checkSuccess(code, "SDF_ExportSignPublicKey_RSA");
			}
			pRsaPubKey.decode(pubKey);
			// On a card the plain export cannot carry keys over 2048 bits. The key is exported
			// again with the Ex call into the same buffer and decoded again.
			if (isCard && pRsaPubKey.getBits() > 2048) {
				if (keyType == 2) {
					code = SDFInterface.SDF_ExportEncPublicKey_RSAEx(pSessionHandle, keyIndex, pubKey);
					checkSuccess(code, "SDF_ExportEncPublicKey_RSAEx");
				} else {
					code = SDFInterface.SDF_ExportSignPublicKey_RSAEx(pSessionHandle, keyIndex, pubKey);
					checkSuccess(code, "SDF_ExportSignPublicKey_RSAEx");
				}
				pRsaPubKey.decode(pubKey);
			}
		} finally {
			closeSession(pSessionHandle);
		}

		IRSArefPublicKey publicKey = null;
		// Keys up to 2048 bits are returned in the Lite form, built from the first and second
		// 256-byte parts of M. Larger keys keep the Ex form.
		if (pRsaPubKey.getBits() <= 2048) {
			publicKey = new RSArefPublicKeyLite(pRsaPubKey.getBits(), BytesUtil.subbytes(pRsaPubKey.getM(), 0, 256),
					BytesUtil.subbytes(pRsaPubKey.getM(), 256, 256));
		} else {
			publicKey = new RSArefPublicKeyEx(pRsaPubKey.getBits(), pRsaPubKey.getM(), pRsaPubKey.getE());
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("publicKey:" + publicKey);
		}
		logger.info("-> LIBCrypto.getRSAPublicKey() end.");
		return publicKey;
	}

	@Override
	public IRSArefPublicKey getRSAPublicKey(int keyIndex, int keyType, String hsmIP) throws CryptoException {
		return getRSAPublicKey(keyIndex, keyType);
	}

	@Override
	public RSArefKeyPair generateRSAKeyPair(int keySize) throws CryptoException {
		logger.info("-> LIBCrypto.generateRSAKeyPair()...");
		logger.fine("keySize:" + keySize);

		checkArgument(keySize, 1024, 4096, 128, "Illegal key length:" + keySize + ".");

		long pSessionHandle = openSession();

		IRSArefPublicKey pRsaPubKey;
		IRSArefPrivateKey pRsaPriKey;
		try {
			// Lite or Ex buffers are chosen by key size, so each buffer matches the structure that
			// decodes it.
			if (keySize <= 2048) {
				pRsaPubKey = new RSArefPublicKeyLite();
				pRsaPriKey = new RSArefPrivateKeyLite();
			} else {
				pRsaPubKey = new RSArefPublicKeyEx();
				pRsaPriKey = new RSArefPrivateKeyEx();
			}

			byte[] priKey = new byte[pRsaPriKey.size()];
			byte[] pubKey = new byte[pRsaPubKey.size()];

			int code;
			// Only cards use the Ex call for keys over 2048 bits. The error text names the plain
			// call in both cases.
			if (isCard && keySize > 2048) {
				code = SDFInterface.SDF_GenerateKeyPair_RSAEx(pSessionHandle, keySize, pubKey, priKey);
			} else {
				code = SDFInterface.SDF_GenerateKeyPair_RSA(pSessionHandle, keySize, pubKey, priKey);
			}
			checkSuccess(code, "SDF_GenerateKeyPair_RSA");

			pRsaPriKey.decode(priKey);
			pRsaPubKey.decode(pubKey);
		} finally {
			closeSession(pSessionHandle);
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("pRsaPubKey:" + pRsaPubKey);
		}
		logger.info("-> LIBCrypto.generateRSAKeyPair() end.");
		return new RSArefKeyPair(pRsaPubKey, pRsaPriKey);
	}

	@Override
	public RSArefKeyPair generateRSAKeyPair(int keySize, String hsmIP) throws CryptoException {
		return generateRSAKeyPair(keySize);
	}

	@Override
	public RSArefKeyPair generateRSAKeyPair(int keySize, int exponent) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public RSArefKeyPair generateRSAKeyPair(int keySize, int exponent, String hsmIP) throws CryptoException {
		return generateRSAKeyPair(keySize, exponent);
	}

	@Override
	public void generateRSAKeyPair(int keyIndex, int keyType, int keySize) throws CryptoException {
		logger.info("-> LIBCrypto.generateRSAKeyPair()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("keyIndex:" + keyIndex);
			logger.fine("keyType:" + keyType);
			logger.fine("keySize:" + keySize);
		}

		checkArgument(keyIndex, 1, (Integer) null, "KeyIndex should be more than 0,but is " + keyIndex);

		checkArgument(keyType, new int[] { 1, 2 },
				"Illegal key type(KEY_TYPE_SIGN|KEY_TYPE_ENC):" + keyType);

		checkArgument(keySize, 1024, 4096, 128, "Illegal key length:" + keySize + ".");
		long pSessionHandle = openSession();

		int code = 0;
		try {
			// Only cards can generate into a key index. On other devices this throws after a
			// session has been opened, which the finally block tolerates.
			if (!isCard) {
				throw new CryptoException("Not support this function when device is hsm");
			}

			int keyNum = getKeyNum(keyIndex, keyType);
			code = SDFInterface.SWCSM_GenerateRSAKeyPair(pSessionHandle, keyNum, keySize);
			checkSuccess(code, "SWCSM_GenerateRSAKeyPair");
		} finally {
			closeSession(pSessionHandle);
		}

		logger.info("-> LIBCrypto.generateRSAKeyPair() end.");
	}

	@Override
	public void generateRSAKeyPair(int keyIndex, int keyType, int keySize, String hsmIP) throws CryptoException {
		generateRSAKeyPair(keyIndex, keyType, keySize);
	}

	@Override
	public byte[] rsaPublicKeyOperation(int keyIndex, int keyType, byte[] input) throws CryptoException {
		logger.info("-> LIBCrypto.rsaPublicKeyOperation()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("keyIndex:" + keyIndex);
			logger.fine("keyType:" + keyType);
			logger.fine("input:" + BytesUtil.bytes2hex(input));
		}

		checkArgument(keyIndex, 1, (Integer) null, "KeyIndex should be more than 0,but is " + keyIndex);
		checkArgument(keyType, new int[] { 1, 2 },
				"Illegal key type(KEY_TYPE_SIGN|KEY_TYPE_ENC):" + keyType);
		checkArgument(input, 1, (Integer) null, "The input data is null.");

		long pSessionHandle = openSession();

		byte[] pucDataOutput;
		try {
			// The output buffer is as long as the input, and puiOutputLength is not applied. The
			// returned array always has input.length bytes.
			pucDataOutput = new byte[input.length];
			int[] puiOutputLength = new int[1];
			// 公钥别名解析
			keyType = (keyType == 1) ? 65792 : 66048;

			int code;
			// With the GM0018 setting the Ex variant is called. Both variants receive the
			// translated key type code.
			if (config.isGm0018()) {
				code = SDFInterface.SDF_InternalPublicKeyOperation_RSA_Ex(pSessionHandle, keyIndex, keyType, input,
						input.length, pucDataOutput, puiOutputLength);
			} else {
				code = SDFInterface.SDF_InternalPublicKeyOperation_RSA(pSessionHandle, keyIndex, keyType, input,
						input.length, pucDataOutput, puiOutputLength);
			}

			checkSuccess(code, "SDF_InternalPublicKeyOperation_RSA");
		} finally {
			closeSession(pSessionHandle);
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("pucDataOutput:" + BytesUtil.bytes2hex(pucDataOutput));
		}
		logger.info("-> LIBCrypto.rsaPublicKeyOperation() end.");
		return pucDataOutput;
	}

	@Override
	public byte[] rsaPublicKeyOperation(int keyIndex, int keyType, byte[] input, String hsmIP) throws CryptoException {
		return rsaPublicKeyOperation(keyIndex, keyType, input);
	}

}
