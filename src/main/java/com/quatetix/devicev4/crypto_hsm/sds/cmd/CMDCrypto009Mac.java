/*
 * Computes HMAC, CMAC and GMAC values on the cipher device through the inherited hsmCmd, one
 * method per algorithm family and key source. Each method first checks its arguments with the
 * inherited checkArgument, then forwards them to the matching hsmCmd call. A key is given either
 * as an index for a key held in the device, with a null key array, or as raw bytes, with index 0.
 * Any CryptoException from the device is rethrown with a prefix naming the key source and MAC
 * type, keeping the original as its cause.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto009Mac;
import com.quatetix.devicev4.util.HashUtil;

/**
 * sds密码机HMAC、CMAC及GMAC命令实现
 */
public abstract class CMDCrypto009Mac extends CMDCrypto008Hash implements ISDSCrypto009Mac {

	@Override
	public byte[] generateHMAC(int algId, int keyIndex, byte[] data)
			throws CryptoException {

		// The algorithm test is negated because checkArgument fails when its first argument is
		// true, so an id that HashUtil rejects stops here before any device call.
		checkArgument(
				!HashUtil.isRightHmacAlg(algId),
				"Illegal hash alg: %08x", algId);
		checkArgument(keyIndex, Integer.valueOf(1), null,
				"Illegal keyIndex parameter(%s)", keyIndex);
		
		// An empty array is rejected the same as null, so a zero-length message never reaches the
		// device.
		checkArgument(data == null || data.length == 0, "Input operation data is null.");

		try {
			// Wrapping turns a device failure with text such as "bad key" into "Internal key
			// generate HMAC error:bad key".
			return hsmCmd.generateHMAC(algId, keyIndex, null, data);
		} catch (CryptoException ex) {
			throw new CryptoException("Internal key generate HMAC error:"
					+ ex.getMessage(), ex);
		}
	}

	@Override
	public byte[] generateHMAC(int algId, byte[] key, byte[] data)
			throws CryptoException {
		checkArgument(
				!HashUtil.isRightHmacAlg(algId),
				"Illegal hash alg: %08x", algId);
		checkArgument(key, Integer.valueOf(1), null,
				"Key is null");
		
		checkArgument(data == null || data.length == 0, "Input operation data is null.");

		try {
			// Index 0 with real key bytes mirrors the internal call above, which passes the index
			// with a null key.
			return hsmCmd.generateHMAC(algId, 0, key, data);
		} catch (CryptoException ex) {
			throw new CryptoException("External key generate HMAC error:"
					+ ex.getMessage(), ex);
		}
	}

	@Override
	public byte[] generateCMAC(int algId, int keyIndex, byte[] data)
			throws CryptoException {
		// CMAC checks its algorithm with isRightCmacAlg, though the message still says hash alg.
		checkArgument(
				!HashUtil.isRightCmacAlg(algId),
				"Illegal hash alg: %08x", algId);
		checkArgument(keyIndex, Integer.valueOf(1), null,
				"Illegal keyIndex parameter(%s)", keyIndex);
		checkArgument(data == null || data.length == 0, "Input operation data is null.");

		try {
			return hsmCmd.generateCMAC(algId, keyIndex, null, data);
		} catch (CryptoException ex) {
			throw new CryptoException("Internal key generate CMAC error:"
					+ ex.getMessage(), ex);
		}
	}

	@Override
	public byte[] generateCMAC(int algId, byte[] key, byte[] data)
			throws CryptoException {
		checkArgument(
				!HashUtil.isRightCmacAlg(algId),
				"Illegal hash alg: %08x", algId);
		checkArgument(key, Integer.valueOf(1), null,
				"Key is null");
		checkArgument(data == null || data.length == 0, "Input operation data is null.");
		
		try {
			return hsmCmd.generateCMAC(algId, 0, key, data);
		} catch (CryptoException ex) {
			throw new CryptoException("External key generate CMAC error:"
					+ ex.getMessage(), ex);
		}
	}

	@Override
	public byte[] generateGMAC(int algId, byte[] key, byte[] iv, byte[] aad)
			throws CryptoException {
		checkArgument(
				!HashUtil.isRightGmacAlg(algId),
				"Illegal hash alg: %08x", algId);
		checkArgument(key, Integer.valueOf(1), null,
				"Key is null");
		checkArgument(iv, Integer.valueOf(1), null,
				"iv is null.");
		// The aad argument is forwarded without any check, so null or empty aad reaches the device
		// as given.
		try {
			return hsmCmd.generateGMAC(algId, 0, key, iv, aad);
		} catch (CryptoException ex) {
			throw new CryptoException("External key generate GMAC error:"
					+ ex.getMessage(), ex);
		}
	}

	@Override
	public byte[] generateGMAC(int algId, int keyIndex, byte[] iv, byte[] aad)
			throws CryptoException {
		checkArgument(
				!HashUtil.isRightGmacAlg(algId),
				"Illegal hash alg: %08x", algId);
		checkArgument(keyIndex, Integer.valueOf(1), null,
				"Illegal keyIndex parameter(%s)", keyIndex);
		checkArgument(iv, Integer.valueOf(1), null,
				"iv is null.");
		try {
			return hsmCmd.generateGMAC(algId, keyIndex, null, iv, aad);
		} catch (CryptoException ex) {
			throw new CryptoException("Internal key generate GMAC error:"
					+ ex.getMessage(), ex);
		}
	}

	@Override
	public byte[] generateHMACWithEncryptedKey(int algId, byte[] encryptedKey,
			byte[] data) throws CryptoException {
		checkArgument(
				!HashUtil.isRightHmacAlg(algId),
				"Illegal hash alg: %08x", algId);
		checkArgument(encryptedKey, Integer.valueOf(1), null,
				"encryptedKey is null");
		
		checkArgument(data == null || data.length == 0, "Input operation data is null.");

		try {
			// The encrypted key goes to the device unchanged and without a key index, yet failures
			// are labelled as external key errors.
			return hsmCmd.generateHMACWithEncryptedKey(algId, encryptedKey, data);
		} catch (CryptoException ex) {
			throw new CryptoException("External key generate HMAC with encryptedKey error:"
					+ ex.getMessage(), ex);
		}

	}

}
