/*
 * Computes HMACs on the device, either with a key the device holds at an index or with a raw key
 * passed by the caller. Both paths validate their arguments, open a session and pick a native call
 * sequence based on the inherited isCard flag. They then trim a 128-byte output buffer to the
 * length the device reports and close the session in finally. The CMAC, GMAC and encrypted-key
 * variants only raise CryptoException.
 */
package com.quatetix.devicev4.crypto_hsm.sds.lib;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto009Mac;
import com.quatetix.devicev4.crypto_hsm.sds.lib.jni.SDFInterface;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.devicev4.util.HashUtil;
import com.quatetix.net.log.logging.Level;

import java.util.Arrays;

public abstract class LIBCrypto009Mac extends LIBCrypto008Hash
	implements ISDSCrypto009Mac {

	@Override
	public byte[] generateHMAC(int algId, int keyIndex, byte[] input)
			throws CryptoException {
		logger.info("-> LIBCrypto.generateHMAC()...");
		if(logger.isLoggable(Level.FINE)){
			logger.fine("algId:" + algId);
			logger.fine("keyIndex:" + keyIndex);
			logger.fine("input:" + BytesUtil.bytes2hex(input));
		}

		// As in the hash layer, each check receives the rejecting condition; here an algorithm
		// rejected by isRightHmacAlg is reported in 8-digit hex.
		checkArgument(!HashUtil.isRightHmacAlg(algId), "Illegal hash alg: %08x", algId);
		// This is a bound check with a minimum of 1 and no maximum, so keyIndex 0 or any negative
		// value is refused.
		checkArgument(keyIndex, Integer.valueOf(1), null, "KeyIndex should be more than 0");
		checkArgument(input == null || input.length == 0, "Input operation data is null.");
		final long pSessionHandle = openSession();
		byte[] pucDataOutput;
		try{
			pucDataOutput = new byte[128];
			final int[] puiOutputLength = new int[1];
			int code;
			// On a card the HMAC runs as an init, update and final sequence keyed by index, with
			// an empty byte array and length 0 passed as the last two init arguments.
			if(isCard){
				code = SDFInterface.SDF_HMAC_Init(pSessionHandle, algId, keyIndex,
						new byte[0], 0);
				checkSuccess(code, "SDF_HMAC_Init");
				code = SDFInterface.SDF_HMAC_Update(pSessionHandle, input, input.length);
				checkSuccess(code, "SDF_HMAC_Update");
				code = SDFInterface.SDF_HMAC_Final(pSessionHandle, pucDataOutput, puiOutputLength);
				checkSuccess(code, "SDF_HMAC_Final");
			}else{
				// Without a card, the stored key is first resolved to a handle by index, and the
				// single SDF_HMAC call then does the whole computation.
				final long[] phKeyHandle = new long[1];
				code = SDFInterface.SDF_GetSymmKeyHandle(pSessionHandle, keyIndex, phKeyHandle);
				checkSuccess(code, "SDF_GetSymmKeyHandle");
				code = SDFInterface.SDF_HMAC(pSessionHandle, phKeyHandle[0], algId, input,
						input.length, pucDataOutput, puiOutputLength);
				checkSuccess(code, "SDF_HMAC");
			}
			// Both branches share this trim; for example, a reported length of 32 cuts the
			// 128-byte buffer down to 32 bytes.
			pucDataOutput = Arrays.copyOfRange(pucDataOutput, 0, puiOutputLength[0]);
		}finally{
			// Closing in finally frees the session even if any native step fails.
			closeSession(pSessionHandle);
		}
		if(logger.isLoggable(Level.FINE)){
			logger.fine("pucDataOutput:" + BytesUtil.bytes2hex(pucDataOutput));
		}
		logger.info("-> LIBCrypto.generateHMAC() end.");
		return pucDataOutput;
	}

	@Override
	public byte[] generateCMAC(int algId, int keyIndex, byte[] input)
			throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] generateHMAC(int algId, byte[] key, byte[] input)
			throws CryptoException {
		logger.info("-> LIBCrypto.generateHMAC()...");
		if(logger.isLoggable(Level.FINE)){
			logger.fine("algId:" + algId);
			// Only the key length is logged, never the key bytes, while the input is still dumped
			// in hex.
			logger.fine("key length:" + (key == null ? 0 : key.length));
			logger.fine("input:" + BytesUtil.bytes2hex(input));
		}

		checkArgument(!HashUtil.isRightHmacAlg(algId), "Illegal hash alg: %08x", algId);
		checkArgument(key, Integer.valueOf(1), null, "Key is null");
		checkArgument(input == null || input.length == 0, "Input operation data is null.");
		final long pSessionHandle = openSession();
		byte[] pucDataOutput;
		try{
			pucDataOutput = new byte[128];
			final int[] puiOutputLength = new int[1];
			int code;
			// On a card the raw key goes straight into one SDF_CalculateHMAC call, with no key
			// handle involved.
			if(isCard){
				code = SDFInterface.SDF_CalculateHMAC(pSessionHandle, algId, key, key.length, input,
						input.length, pucDataOutput, puiOutputLength);
				checkSuccess(code, "SDF_CalculateHMAC");
			}else{
				// Without a card, the raw key is imported to obtain a handle, and that handle is
				// passed to SDF_HMAC just as in the key-index overload.
				final long[] phKeyHandle = new long[1];
				code = SDFInterface.SDF_ImportKey(pSessionHandle, key, key.length, phKeyHandle);
				checkSuccess(code, "SDF_ImportKey");
				code = SDFInterface.SDF_HMAC(pSessionHandle, phKeyHandle[0], algId, input,
						input.length, pucDataOutput, puiOutputLength);
				checkSuccess(code, "SDF_HMAC");
			}
			// Trimming here follows the same rule as the key-index overload: the result is exactly
			// puiOutputLength[0] bytes.
			pucDataOutput = Arrays.copyOfRange(pucDataOutput, 0, puiOutputLength[0]);
		}finally{
			closeSession(pSessionHandle);
		}
		if(logger.isLoggable(Level.FINE)){
			logger.fine("pucDataOutput:" + BytesUtil.bytes2hex(pucDataOutput));
		}
		logger.info("-> LIBCrypto.generateHMAC() end.");
		return pucDataOutput;
	}

	@Override
	public byte[] generateCMAC(int algId, byte[] key, byte[] input)
			throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] generateGMAC(int algId, byte[] key, byte[] iv, byte[] aad)
			throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] generateGMAC(int algId, int keyIndex, byte[] iv, byte[] aad)
			throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] generateHMACWithEncryptedKey(int algId,byte[] encryptedKey,
			byte[] input) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}
}
