/*
 * Shared helpers for the device crypto classes: checks that turn a failed condition, an
 * out-of-range number or a wrong-length byte array into an exception, a return-code check for
 * device calls, an algorithm-id translation used when the configuration marks a GM/T 0018 library,
 * decoders that build key objects from C-struct byte arrays, and logging helpers that format only
 * when the level is enabled. Every check throws when the bad case holds and returns quietly
 * otherwise, so callers write the failure condition, not the success one. No instance state is
 * kept; the only field is the shared static logger.
 */
package com.quatetix.devicev4.crypto_hsm.sds;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCryptoInternal;
import com.quatetix.devicev4.crypto_hsm.config.Config;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.bean.HSMInfo;
import com.quatetix.devicev4.gb.GBErrorCode_SDR;
import com.quatetix.devicev4.gb.struct.key.IDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.IDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.IRSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.IRSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefPrivateKeyEx;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefPrivateKeyLite;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefPublicKeyEx;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefPublicKeyLite;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefPrivateKeyEx;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefPrivateKeyLite;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefPublicKeyEx;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefPublicKeyLite;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.devicev4.log.CryptoLogger;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Level;
import com.quatetix.net.log.logging.Logger;

import java.util.List;

/**
 * 密码功能实现
 * 
 */
public abstract class AbstractCrypto implements ISDSCryptoInternal {

	/**
	 * Shared static logger that checkSuccess writes to; the log helpers below take a logger
	 * argument instead.
	 */
	public static final Logger logger = CryptoLogger.logger;

	/**
	 * 校验状态
	 * 
	 * @param condition
	 * @param msg
	 * @throws IllegalStateException
	 */
	public void checkState(boolean condition, String msg) {
		// Throws the unchecked IllegalStateException when condition is true, so checkState(len ==
		// 0, ...) fails on a zero length and passes otherwise.
		if (condition) {
			throw new IllegalStateException(msg);
		}
	}

	// === 参数检查逻辑 ===//

	public void checkArgument(boolean condition, String msg)
			throws CryptoException {
		// Same inverted sense as checkState, but throws the checked CryptoException with msg as
		// given.
		if (condition) {
			throw new CryptoException(msg);
		}
	}

	/**
	 * The template is formatted only when the check fails.
	 */
	public void checkArgument(boolean condition, String errorMessageTemplate,
			Object... errorMessageArgs) throws CryptoException {
		if (condition) {
			throw new CryptoException(
					String.format(errorMessageTemplate, errorMessageArgs));
		}
	}

	/**
	 * Bounds are inclusive and a null bound is skipped: with min 16 and max 32, 16 and 32 pass
	 * while 15 and 33 throw, and min null with max 32 accepts any value up to 32.
	 */
	public void checkArgument(int argument, Integer min, Integer max,
			String errorMessageTemplate, Object... errorMessageArgs)
			throws CryptoException {
		if ((min != null && argument < min) || (max != null && argument > max)) {
			throw new CryptoException(
					String.format(errorMessageTemplate, errorMessageArgs));
		}
	}

	// Fixed-arity forms of the min/max checks: a call such as checkArgument(x, 1, null, "...")
	// fits both a min/max overload and an exact-length overload, and these settle it for min/max.
	public void checkArgument(int argument, Integer min, Integer max, String errorMessage)
			throws CryptoException {
		// The explicit empty array routes this to the variable-arity min/max form with no format
		// arguments.
		checkArgument(argument, min, max, errorMessage, new Object[0]);
	}

	public void checkArgument(int argument, Integer min, Integer max, String errorMessageTemplate,
			Object errorMessageArg) throws CryptoException {
		// Wrapping the one argument keeps it a single format argument, even when it is itself an
		// array.
		checkArgument(argument, min, max, errorMessageTemplate, new Object[] { errorMessageArg });
	}

	public void checkArgument(byte[] argument, Integer min, Integer max, String errorMessage)
			throws CryptoException {
		checkArgument(argument, min, max, errorMessage, new Object[0]);
	}

	public void checkArgument(byte[] argument, Integer min, Integer max, String errorMessageTemplate,
			Object errorMessageArg) throws CryptoException {
		checkArgument(argument, min, max, errorMessageTemplate, new Object[] { errorMessageArg });
	}

	/**
	 * All three tests apply together: with min 16, max 64 and blockLength 16, 32 passes while 20
	 * throws because 20 % 16 is 4; a zero blockLength makes % throw ArithmeticException instead.
	 */
	public void checkArgument(int argument, Integer min, Integer max,
			Integer blockLength, String errorMessageTemplate,
			Object... errorMessageArgs) throws CryptoException {
		if ((min != null && argument < min) || (max != null && argument > max)
				|| (blockLength != null && argument % blockLength != 0)) {
			throw new CryptoException(
					String.format(errorMessageTemplate, errorMessageArgs));
		}
	}

	/**
	 * Needs an exact match, so any value other than blockLength, larger or smaller, throws.
	 */
	public void checkArgument(int argument, int blockLength, String errorMessageTemplate,
			Object... errorMessageArgs) throws CryptoException {
		if (argument != blockLength) {
			throw new CryptoException(
					String.format(errorMessageTemplate, errorMessageArgs));
		}
	}
	
	/**
	 * Passes on the first listed size equal to argument; an empty blockLengths array rejects every
	 * value.
	 */
	public void checkArgument(int argument, int[] blockLengths, String errorMessageTemplate,
			Object... errorMessageArgs) throws CryptoException {
		for (int size : blockLengths) {
			if (argument == size) {
				return;
			}
		}
		throw new CryptoException(
				String.format(errorMessageTemplate, errorMessageArgs));
	}

	/**
	 * A null array fails before its length is read; the length must equal blockLength exactly, and
	 * since blockLength is unboxed, a null blockLength with a non-null array throws
	 * NullPointerException.
	 */
	public void checkArgument(byte[] argument, Integer blockLength,
			String errorMessageTemplate, Object... errorMessageArgs)
					throws CryptoException {
		if (argument == null || argument.length != blockLength) {
			throw new CryptoException(
					String.format(errorMessageTemplate, errorMessageArgs));
		}
	}

	/**
	 * A null array fails first; the length bounds then work as in the int form, inclusive and
	 * skipped when null.
	 */
	public void checkArgument(byte[] argument, Integer min, Integer max,
			String errorMessageTemplate, Object... errorMessageArgs)
					throws CryptoException {
		if ((argument == null) || (min != null && argument.length < min) || (max != null
				&& argument.length > max)) {
			throw new CryptoException(
					String.format(errorMessageTemplate, errorMessageArgs));
		}
	}

	/**
	 * A null array fails before the lengths are scanned, and an empty blockLengths array rejects
	 * every input.
	 */
	public void checkArgument(byte[] argument, int[] blockLengths,
			String errorMessageTemplate, Object... errorMessageArgs)
					throws CryptoException {
		if (argument == null) {
			throw new CryptoException(String.format(errorMessageTemplate, errorMessageArgs));
		}
		for (int size : blockLengths) {
			if (argument.length == size) {
				return;
			}
		}
		throw new CryptoException(
				String.format(errorMessageTemplate, errorMessageArgs));
	}

	/**
	 * Throws when a device call returned a non-zero code, naming the call and the error.
	 */
	public void checkSuccess(int code, String msg) throws CryptoException {
		// Zero is the only success code; any other value is turned into text by GBErrorCode_SDR
		// and appended to msg.
		if (code != 0) {
			String errorMsg = msg + " return error [" + GBErrorCode_SDR.toErrorInfo(code) + "]";
			// The info log is written only when enabled, but the exception is thrown either way.
			if (logger.isLoggable(Level.INFO)) {
				logger.info(errorMsg);
			}
			throw new CryptoException(errorMsg);
		}
	}

	/**
	 * The algorithm id a GM/T 0018 library expects for one of ours.
	 */
	public int swAlgId2gmAlgId(Config config, int srcAlgId) {
		// Without the GM/T 0018 flag, ids pass through unchanged.
		if (!config.isGm0018()) {
			return srcAlgId;
		}

		// The first two groups are inverse pairs, so one call turns 0x402 into 0x2002 and another
		// turns 0x2002 back into 0x402; either direction is accepted.
		switch (srcAlgId) {
		case 0x401:
			return 0x2001;
		case 0x402:
			return 0x2002;
		case 0x404:
			return 0x2004;
		case 0x408:
			return 0x2008;
		case 0x410:
			return 0x2010;
		case 0x420:
			return 0x2020;
		case 0x440:
			return 0x2040;
		case 0x4A0:
			return 0x20A0;
		case 0x4C0:
			return 0x20C0;

		case 0x2001:
			return 0x401;
		case 0x2002:
			return 0x402;
		case 0x2004:
			return 0x404;
		case 0x2008:
			return 0x408;
		case 0x2010:
			return 0x410;
		case 0x2020:
			return 0x420;
		case 0x2040:
			return 0x440;
		case 0x20A0:
			return 0x4A0;
		case 0x20C0:
			return 0x4C0;

		// This group is not paired: each id moves one step up, so 0x20000 gives 0x20100 and
		// 0x20100 gives 0x20200, while 0x20800 has no case and passes through unchanged.
		case 0x20000:
			return 0x20100;
		case 0x20100:
			return 0x20200;
		case 0x20200:
			return 0x20400;
		case 0x20400:
			return 0x20800;
		default:
			return srcAlgId;
		}
	}

	/**
	 * The authenticated-encryption form, which also names the device kind. The mapping itself
	 * does not depend on it, so this gives the same id as the two-argument form.
	 */
	public int swAlgId2gmAlgId(Config config, int srcAlgId, boolean isCard) {
		return swAlgId2gmAlgId(config, srcAlgId);
	}

	// === 辅助方法 ===//

	/**
	 * 将RSA公钥数据转换成JAVA可以使用的格式，根据长度自动选择Lite或Ex结构.
	 * 
	 * @param pubKeyData
	 *            对应C语言的结构的Byte数组
	 */
	public IRSArefPublicKey decodeRSAPublicKey(byte[] pubKeyData)
			throws CryptoException {
		// Lite is chosen only when the length equals its struct size exactly; any other length,
		// shorter or longer, is decoded as Ex, and a null array throws NullPointerException on the
		// length read.
		IRSArefPublicKey publicKey = (pubKeyData.length == RSArefPublicKeyLite
				.sizeof()) ? new RSArefPublicKeyLite() : new RSArefPublicKeyEx();
		publicKey.decode(pubKeyData);
		return publicKey;
	}

	/**
	 * 将RSA私钥数据转换成JAVA可以使用的格式，根据长度自动选择Lite或Ex结构
	 * 
	 * @param priKeyData
	 *            对应C语言的结构的Byte数组
	 */
	public IRSArefPrivateKey decodeRSAPrivateKey(byte[] priKeyData)
			throws CryptoException {
		// Private keys follow the same exact-size rule, compared against the Lite private-key
		// struct size.
		IRSArefPrivateKey privateKey = (priKeyData.length == RSArefPrivateKeyLite
				.sizeof()) ? new RSArefPrivateKeyLite() : new RSArefPrivateKeyEx();
		privateKey.decode(priKeyData);
		return privateKey;
	}

	/**
	 * SM2, ECDSA and EdDSA keys have one struct each, so these decoders hand the bytes straight to
	 * decode without a size test.
	 */
	public SM2refPublicKey decodeSM2PublicKey(byte[] pubKeyData)
			throws CryptoException {
		SM2refPublicKey refPublicKey = new SM2refPublicKey();
		refPublicKey.decode(pubKeyData);
		return refPublicKey;
	}

	public SM2refPrivateKey decodeSM2PrivateKey(byte[] priKeyData)
			throws CryptoException {
		SM2refPrivateKey privateKey = new SM2refPrivateKey();
		privateKey.decode(priKeyData);
		return privateKey;
	}

	public ECDSArefPublicKey decodeECDSAPublicKey(byte[] pubKeyData)
			throws CryptoException {
		ECDSArefPublicKey publicKey = new ECDSArefPublicKey();
		publicKey.decode(pubKeyData);
		return publicKey;
	}

	public ECDSArefPrivateKey decodeECDSAPrivateKey(byte[] priKeyData)
			throws CryptoException {
		ECDSArefPrivateKey privateKey = new ECDSArefPrivateKey();
		privateKey.decode(priKeyData);
		return privateKey;
	}

	/**
	 * DSA keys use the same rule as RSA: the Lite struct only on an exact size match, Ex for every
	 * other length.
	 */
	public IDSArefPublicKey decodeDSAPublicKey(byte[] pubKeyData) throws CryptoException {
		IDSArefPublicKey publicKey = (pubKeyData.length == DSArefPublicKeyLite
				.sizeof()) ? new DSArefPublicKeyLite() : new DSArefPublicKeyEx();
		publicKey.decode(pubKeyData);
		return publicKey;
	}

	public IDSArefPrivateKey decodeDSAPrivateKey(byte[] priKeyData) throws CryptoException {
		IDSArefPrivateKey privateKey = (priKeyData.length == DSArefPrivateKeyLite
				.sizeof()) ? new DSArefPrivateKeyLite() : new DSArefPrivateKeyEx();
		privateKey.decode(priKeyData);
		return privateKey;
	}
	
	public EdDSArefPublicKey decodeEdDSAPublicKey(byte[] pubKeyData)
			throws CryptoException {
		EdDSArefPublicKey publicKey = new EdDSArefPublicKey();
		publicKey.decode(pubKeyData);
		return publicKey;
	}

	public EdDSArefPrivateKey decodeEdDSAPrivateKey(byte[] priKeyData)
			throws CryptoException {
		EdDSArefPrivateKey privateKey = new EdDSArefPrivateKey();
		privateKey.decode(priKeyData);
		return privateKey;
	}

	/**
	 * Matches the IP case-insensitively and skips null entries; an empty list always throws, and
	 * ipAddress must be non-null once the list holds a non-null entry, since equalsIgnoreCase is
	 * called on it.
	 */
	public void checkContains(List<HSMInfo> hsmList, String ipAddress)
			throws CryptoException {
		boolean contain = false;
		for (HSMInfo hsm : hsmList) {
			if (hsm != null && ipAddress.equalsIgnoreCase(hsm.getIp())) {
				contain = true;
				break;
			}
		}
		if (!contain) {
			throw new CryptoException("IpAddress must be in swsds.ini");
		}
	}

	public void logMsg(Logger logger, Level level, String msg) {
		// Checking the level first skips building the message when it would be dropped; the other
		// helpers do the same.
		if (logger.isLoggable(level)) {
			logger.log(level, msg);
		}
	}

	public void logInteger(Logger logger, Level level, String msg, int data) {
		if (logger.isLoggable(level)) {
			logger.log(level, msg + data);
		}
	}

	public void logIntegerHex(Logger logger, Level level, String msg, int data) {
		if (logger.isLoggable(level)) {
			// Hex text is unsigned and unpadded: 255 logs as ff, and -1 logs as ffffffff.
			logger.log(level, msg + Integer.toHexString(data));
		}
	}

	public void logBytes(Logger logger, Level level, String msg, byte[] data) {
		if (logger.isLoggable(level)) {
			// A null array logs as the text null instead of being passed to the encoder.
			logger.log(level, msg + (data == null ? "null" : BytesUtil.hexEncode(data)));
		}
	}
	
	/**
	 * Each key index takes two numbers: keyType 1 gets the odd one, 2*keyIndex-1, and any other
	 * type gets the even one, so index 3 gives 5 for type 1 and 6 otherwise.
	 */
	public int getKeyNum(int keyIndex, int keyType) {
		int keyNum = keyIndex * 2;
		if (keyType == 1) {
			keyNum--;
		}
		return keyNum;
	}
}
