/*
 * Each method checks its arguments before opening a session, makes one native call inside
 * try/finally and returns 0 once checkSuccess has been given the code. Generate and import write
 * the new handle into the caller's 8-byte array with BytesUtil.longToBytes, and destroy, encrypt
 * and decrypt read it back with bytes2Long. config.isGm0018() chooses the ECC cipher struct layout
 * for both decode and encode.
 */
package com.quatetix.devicev4.crypto_hsm.sds.lib;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto011GMT0018;
import com.quatetix.devicev4.crypto_hsm.sds.lib.jni.SDFInterface;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.devicev4.util.SymmetryUtil;
import com.quatetix.net.log.logging.Level;

/**
 * GM/T 0018 session key functions (generate, import, destroy, encrypt, decrypt) of the LIB device.
 * A key handle travels as the 8 bytes of the native handle.
 */
public abstract class LIBCrypto011GMT0018 extends LIBCrypto010PostQuantum implements ISDSCrypto011GMT0018
{

	@Override
	public int SDF_GenerateKeyWithIPK_ECC(int keyIndex, int uiKeyBits, SM2refCipher keyCipher, byte[] keyHandle) throws CryptoException
	{
		logger.info("-> LIBCrypto.SDF_GenerateKeyWithIPK_ECC()...");

		if (logger.isLoggable(Level.FINE))
		{
			logger.fine("keyIndex:" + keyIndex);
			logger.fine("uiKeyBits:" + uiKeyBits);
			logger.fine("keyCipher:" + keyCipher);
			logger.fine("keyHandle:" + BytesUtil.bytes2hex(keyHandle));
		}

		// 1.checkArgument
		checkArgument(keyIndex, 1, (Integer) null, "Illegal key index( " + keyIndex + " )");
		// Only these four key sizes are accepted; the same value also sizes the cipher buffer
		// below.
		checkArgument(uiKeyBits, new int[]{64, 128, 192, 256}, "Key bits should be 64 or 128 or 192 or 256,but is " + uiKeyBits);
		checkArgument(keyCipher == null, "Key cipher should not be null");
		// The caller supplies the 8-byte array that receives the new handle; this method does not
		// allocate it.
		checkArgument(keyHandle == null || keyHandle.length != 8, "Key handle size should be 8");

		long pSessionHandle = openSession();

		try
		{

			// The buffer size depends on both the layout flag and the key bits, and decode below
			// uses the same flag, so both sides read the same layout.
			byte[] cipher = new byte[keyCipher.size(config.isGm0018(), uiKeyBits)];
			long[] ppKeyHandle = new long[1];

			int code = SDFInterface.SDF_GenerateKeyWithIPK_ECC(pSessionHandle, keyIndex, uiKeyBits, cipher, ppKeyHandle);
			checkSuccess(code, "SDF_GenerateKeyWithIPK_ECC");

			keyCipher.decode(cipher, config.isGm0018());
			// The native long handle is written into the caller's array, to be passed to destroy,
			// encrypt or decrypt later.
			System.arraycopy(BytesUtil.longToBytes(ppKeyHandle[0]), 0, keyHandle, 0, 8);

		} finally
		{
			closeSession(pSessionHandle);
		}

		logger.info("-> LIBCrypto.SDF_GenerateKeyWithIPK_ECC() end.");

		// The result is a constant 0; the device's own code is seen only by checkSuccess.
		return 0;
	}

	@Override
	public int SDF_ImportKeyWithISK_ECC(int keyIndex, SM2refCipher keyCipher, byte[] keyHandle) throws CryptoException
	{
		logger.info("-> LIBCrypto.SDF_ImportKeyWithISK_ECC()...");

		if (logger.isLoggable(Level.FINE))
		{
			logger.fine("keyIndex:" + keyIndex);
			logger.fine("keyCipher:" + keyCipher);
			logger.fine("keyHandle:" + BytesUtil.bytes2hex(keyHandle));
		}

		// 1.checkArgument
		checkArgument(keyIndex, 1, (Integer) null, "Illegal key index( " + keyIndex + " )");
		checkArgument(keyCipher == null, "Key cipher should not be null");
		checkArgument(keyHandle == null || keyHandle.length != 8, "Key handle size should be 8");

		long pSessionHandle = openSession();

		try
		{

			// The caller's cipher is encoded with the same isGm0018 layout that the generate
			// method decodes with.
			byte[] cipher = keyCipher.encode(config.isGm0018());
			long[] ppKeyHandle = new long[1];

			int code = SDFInterface.SDF_ImportKeyWithISK_ECC(pSessionHandle, keyIndex, cipher, ppKeyHandle);
			checkSuccess(code, "SDF_ImportKeyWithISK_ECC");

			System.arraycopy(BytesUtil.longToBytes(ppKeyHandle[0]), 0, keyHandle, 0, 8);

		} finally
		{
			closeSession(pSessionHandle);
		}

		logger.info("-> LIBCrypto.SDF_ImportKeyWithISK_ECC() end.");

		return 0;
	}

	@Override
	public int SDF_DestroyKey(byte[] keyHandle) throws CryptoException
	{
		logger.info("-> LIBCrypto.SDF_DestroyKey()...");

		if (logger.isLoggable(Level.FINE))
		{
			logger.fine("keyHandle:" + BytesUtil.bytes2hex(keyHandle));
		}

		// 1.checkArgument
		checkArgument(keyHandle == null || keyHandle.length != 8, "Key handle size should be 8");

		long pSessionHandle = openSession();

		try
		{

			// The array is turned back into the native handle with bytes2Long, the inverse of the
			// longToBytes used when the handle was stored.
			long hKeyHandle = BytesUtil.bytes2Long(keyHandle);
			int code = SDFInterface.SDF_DestroyKey(pSessionHandle, hKeyHandle);
			checkSuccess(code, "SDF_DestroyKey");

		} finally
		{
			closeSession(pSessionHandle);
		}

		logger.info("-> LIBCrypto.SDF_DestroyKey() end.");

		return 0;
	}

	@Override
	public int SDF_Encrypt(byte[] keyHandle, int uiAlgID, byte[] iv, byte[] data, byte[] encData) throws CryptoException
	{
		logger.info("-> LIBCrypto.SDF_Encrypt()...");

		if (logger.isLoggable(Level.FINE))
		{
			logger.fine("keyHandle:" + BytesUtil.bytes2hex(keyHandle));
			logger.fine("uiAlgID:" + uiAlgID);
			logger.fine("iv:" + BytesUtil.bytes2hex(iv));
			logger.fine("data:" + BytesUtil.bytes2hex(data));
			logger.fine("encData:" + BytesUtil.bytes2hex(encData));
		}

		// 1.checkArgument
		checkArgument(keyHandle == null || keyHandle.length != 8, "Key handle size should be 8");
		// Algorithm, IV and input length are all checked by SymmetryUtil before any session is
		// opened.
		checkArgument(!SymmetryUtil.isRightAlg(uiAlgID), "Illegal GBAlgorithmID_SGD:" + Integer.toHexString(uiAlgID));
		checkArgument(!SymmetryUtil.isRightIV(uiAlgID, iv), "IV data length error.");
		checkArgument(!SymmetryUtil.isRightInput(uiAlgID, data), "Input data length error.");
		// The ciphertext goes into the caller's preallocated array, so it must have exactly data's
		// length; the length the device reports in puiOutputLength is not read.
		checkArgument(encData == null || encData.length != data.length, "The encData's length should be equals the data's length");

		long pSessionHandle = openSession();

		try
		{

			int[] puiOutputLength = new int[1];
			long hKeyHandle = BytesUtil.bytes2Long(keyHandle);
			// The length passed is data.length, the same length isRightInput accepted for this
			// algorithm.
			int code = SDFInterface.SDF_Encrypt(pSessionHandle, hKeyHandle, uiAlgID, iv, data, data.length, encData, puiOutputLength);
			checkSuccess(code, "SDF_Encrypt");

		} finally
		{
			closeSession(pSessionHandle);
		}

		logger.info("-> LIBCrypto.SDF_Encrypt() end.");

		return 0;
	}

	@Override
	public int SDF_Decrypt(byte[] keyHandle, int uiAlgID, byte[] iv, byte[] encData, byte[] data) throws CryptoException
	{
		logger.info("-> LIBCrypto.SDF_Decrypt()...");

		if (logger.isLoggable(Level.FINE))
		{
			logger.fine("keyHandle:" + BytesUtil.bytes2hex(keyHandle));
			logger.fine("uiAlgID:" + uiAlgID);
			logger.fine("iv:" + BytesUtil.bytes2hex(iv));
			logger.fine("data:" + BytesUtil.bytes2hex(data));
			logger.fine("encData:" + BytesUtil.bytes2hex(encData));
		}

		// 1.checkArgument
		checkArgument(keyHandle == null || keyHandle.length != 8, "Key handle size should be 8");
		checkArgument(!SymmetryUtil.isRightAlg(uiAlgID), "Illegal GBAlgorithmID_SGD:" + Integer.toHexString(uiAlgID));
		checkArgument(!SymmetryUtil.isRightIV(uiAlgID, iv), "IV data length error.");
		checkArgument(!SymmetryUtil.isRightInput(uiAlgID, encData), "Input data length error.");
		// Decryption writes into the caller's data array, which must match encData's length.
		checkArgument(data == null || encData.length != data.length, "The encData's length should be equals the data's length");

		long pSessionHandle = openSession();

		try
		{

			int[] puiOutputLength = new int[1];
			long hKeyHandle = BytesUtil.bytes2Long(keyHandle);
			// The length passed is encData.length, the length isRightInput accepted for this
			// algorithm.
			int code = SDFInterface.SDF_Decrypt(pSessionHandle, hKeyHandle, uiAlgID, iv, encData, encData.length, data, puiOutputLength);
			checkSuccess(code, "SDF_Decrypt");

		} finally
		{
			closeSession(pSessionHandle);
		}

		logger.info("-> LIBCrypto.SDF_Decrypt() end.");

		return 0;
	}
}
