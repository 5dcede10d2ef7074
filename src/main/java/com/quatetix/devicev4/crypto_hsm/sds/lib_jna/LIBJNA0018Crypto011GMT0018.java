/*
 * Provides GM/T 0018 session-key operations and symmetric operations on a native SDF library
 * reached through JNA, adding them to the post-quantum class it extends. Each method logs and
 * validates its arguments, then opens a session, calls the matching sdfInterface function, checks
 * the status code and closes the session in a finally block. Key handles cross into Java as 8-byte
 * arrays that hold a native pointer value. The generate and import methods fill these arrays, and
 * the destroy, encrypt and decrypt methods turn them back into a Pointer.
 */
package com.quatetix.devicev4.crypto_hsm.sds.lib_jna;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto011GMT0018;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.devicev4.util.SymmetryUtil;
import com.quatetix.net.log.logging.Level;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * <pre>
 * GMT0018接口
 * </pre>
 *
 */
public abstract class LIBJNA0018Crypto011GMT0018 extends LIBJNA0018Crypto010PostQuantum implements ISDSCrypto011GMT0018 {

	/**
	 * <pre>
	 * 生成会话密钥并用内部ECC公钥加密输出
	 * </pre>
	 *
	 */
	@Override
	public int SDF_GenerateKeyWithIPK_ECC(int keyIndex, int uiKeyBits, SM2refCipher keyCipher, byte[] keyHandle) throws CryptoException {
		logger.info("-> LIBJNA0018Crypto.SDF_GenerateKeyWithIPK_ECC()...");
		// Hex strings of the arguments are built only when FINE is enabled, so normal log levels
		// skip the conversion cost.
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("keyIndex:" + keyIndex);
			logger.fine("uiKeyBits:" + uiKeyBits);
			logger.fine("keyCipher:" + keyCipher);
			logger.fine("keyHandle:" + BytesUtil.bytes2hex(keyHandle));
		}
		checkArgument(keyIndex, 1, null, "Illegal key index( " + keyIndex + " )");
		// Only the four listed sizes pass; a value such as 100 is rejected before any session is
		// opened.
		checkArgument(uiKeyBits, new int[] { 64, 128, 192, 256 }, "Key bits should be 64 or 128 or 192 or 256,but is " + uiKeyBits);
		// Each boolean check passes the condition under which the call is rejected; keyCipher must
		// be non-null because it receives the decoded result.
		checkArgument(keyCipher == null, "Key cipher should not be null");
		// keyHandle is an output buffer the caller allocates, and it must be exactly 8 bytes
		// because the handle's address is written into it as a long.
		checkArgument(keyHandle == null || keyHandle.length != 8, "Key handle size should be 8");
		// Each call opens its own session, and the finally block closes it even when a check or
		// the native call throws.
		Pointer pSessionHandle = openSession();
		try {
			// The buffer length comes from the cipher structure for the configured layout and key
			// size, so the native side can write the whole block; decode reads it back with the
			// same layout flag.
			byte[] cipher = new byte[keyCipher.size(config.isGm0018(), uiKeyBits)];
			PointerByReference ppKeyHandle = new PointerByReference();
			int code = sdfInterface.SDF_GenerateKeyWithIPK_ECC(pSessionHandle, keyIndex, uiKeyBits, cipher, ppKeyHandle);
			checkSuccess(code, "SDF_GenerateKeyWithIPK_ECC");
			// Decoding runs only after checkSuccess, so keyCipher is left untouched when the
			// device reports an error.
			keyCipher.decode(cipher, config.isGm0018());
			// The native handle address becomes 8 bytes in the caller's array; the other methods
			// in this class rebuild the Pointer from these bytes with bytes2Long.
			System.arraycopy(BytesUtil.longToBytes(Pointer.nativeValue(ppKeyHandle.getValue())), 0, keyHandle, 0, 8);
		} finally {
			closeSession(pSessionHandle);
		}
		logger.info("-> LIBJNA0018Crypto.SDF_GenerateKeyWithIPK_ECC() end.");
		// Results come back through keyCipher and keyHandle, and the return value on this path is
		// the constant 0.
		return 0;
	}

	/**
	 * <pre>
	 * 导入会话密钥并用内部ECC私钥解密
	 * </pre>
	 *
	 */
	@Override
	public int SDF_ImportKeyWithISK_ECC(int keyIndex, SM2refCipher keyCipher, byte[] keyHandle) throws CryptoException {
		logger.info("-> LIBJNA0018Crypto.SDF_ImportKeyWithISK_ECC()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("keyIndex:" + keyIndex);
			logger.fine("keyCipher:" + keyCipher);
			logger.fine("keyHandle:" + BytesUtil.bytes2hex(keyHandle));
		}
		checkArgument(keyIndex, 1, null, "Illegal key index( " + keyIndex + " )");
		checkArgument(keyCipher == null, "Key cipher should not be null");
		checkArgument(keyHandle == null || keyHandle.length != 8, "Key handle size should be 8");
		Pointer pSessionHandle = openSession();
		try {
			// The caller's cipher structure is serialized in the layout chosen by the same
			// configuration flag that generation uses when decoding.
			byte[] cipher = keyCipher.encode(config.isGm0018());
			PointerByReference ppKeyHandle = new PointerByReference();
			int code = sdfInterface.SDF_ImportKeyWithISK_ECC(pSessionHandle, keyIndex, cipher, ppKeyHandle);
			checkSuccess(code, "SDF_ImportKeyWithISK_ECC");
			// Uses the same 8-byte handle encoding as SDF_GenerateKeyWithIPK_ECC, so the result
			// can go straight to SDF_Encrypt, SDF_Decrypt or SDF_DestroyKey.
			System.arraycopy(BytesUtil.longToBytes(Pointer.nativeValue(ppKeyHandle.getValue())), 0, keyHandle, 0, 8);
		} finally {
			closeSession(pSessionHandle);
		}
		logger.info("-> LIBJNA0018Crypto.SDF_ImportKeyWithISK_ECC() end.");
		return 0;
	}

	/**
	 * <pre>
	 * 销毁密钥句柄
	 * </pre>
	 *
	 */
	@Override
	public int SDF_DestroyKey(byte[] keyHandle) throws CryptoException {
		logger.info("-> LIBJNA0018Crypto.SDF_DestroyKey()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("keyHandle:" + BytesUtil.bytes2hex(keyHandle));
		}
		checkArgument(keyHandle == null || keyHandle.length != 8, "Key handle size should be 8");
		Pointer pSessionHandle = openSession();
		try {
			// Rebuilds the native pointer from the 8 bytes produced by the generate or import
			// method, inside a session opened just for this call.
			Pointer hKeyHandle = new Pointer(BytesUtil.bytes2Long(keyHandle));
			int code = sdfInterface.SDF_DestroyKey(pSessionHandle, hKeyHandle);
			checkSuccess(code, "SDF_DestroyKey");
		} finally {
			closeSession(pSessionHandle);
		}
		logger.info("-> LIBJNA0018Crypto.SDF_DestroyKey() end.");
		return 0;
	}

	/**
	 * <pre>
	 * 对称算法加密
	 * </pre>
	 *
	 */
	@Override
	public int SDF_Encrypt(byte[] keyHandle, int uiAlgID, byte[] iv, byte[] data, byte[] encData) throws CryptoException {
		logger.info("-> LIBJNA0018Crypto.SDF_Encrypt()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("keyHandle:" + BytesUtil.bytes2hex(keyHandle));
			logger.fine("uiAlgID:" + uiAlgID);
			logger.fine("iv:" + BytesUtil.bytes2hex(iv));
			logger.fine("data:" + BytesUtil.bytes2hex(data));
			logger.fine("encData:" + BytesUtil.bytes2hex(encData));
		}
		checkArgument(keyHandle == null || keyHandle.length != 8, "Key handle size should be 8");
		checkArgument(!SymmetryUtil.isRightAlg(uiAlgID), "Illegal GBAlgorithmID_SGD:" + Integer.toHexString(uiAlgID));
		checkArgument(!SymmetryUtil.isRightIV(uiAlgID, iv), "IV data length error.");
		// The next check reads data.length, so it depends on data having already passed
		// isRightInput.
		checkArgument(!SymmetryUtil.isRightInput(uiAlgID, data), "Input data length error.");
		// The output buffer must match the input length exactly; 32 bytes of data need a 32-byte
		// encData, which the native call fills in place.
		checkArgument(encData == null || encData.length != data.length, "The encData's length should be equals the data's length");
		Pointer pSessionHandle = openSession();
		try {
			IntByReference puiOutputLength = new IntByReference();
			Pointer hKeyHandle = new Pointer(BytesUtil.bytes2Long(keyHandle));
			int code = sdfInterface.SDF_Encrypt(pSessionHandle, hKeyHandle, uiAlgID, iv, data, data.length, encData, puiOutputLength);
			checkSuccess(code, "SDF_Encrypt");
		} finally {
			closeSession(pSessionHandle);
		}
		logger.info("-> LIBJNA0018Crypto.SDF_Encrypt() end.");
		return 0;
	}

	/**
	 * <pre>
	 * 对称算法解密
	 * </pre>
	 *
	 */
	@Override
	public int SDF_Decrypt(byte[] keyHandle, int uiAlgID, byte[] iv, byte[] encData, byte[] data) throws CryptoException {
		logger.info("-> LIBJNA0018Crypto.SDF_Decrypt()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("keyHandle:" + BytesUtil.bytes2hex(keyHandle));
			logger.fine("uiAlgID:" + uiAlgID);
			logger.fine("iv:" + BytesUtil.bytes2hex(iv));
			logger.fine("data:" + BytesUtil.bytes2hex(data));
			logger.fine("encData:" + BytesUtil.bytes2hex(encData));
		}
		checkArgument(keyHandle == null || keyHandle.length != 8, "Key handle size should be 8");
		checkArgument(!SymmetryUtil.isRightAlg(uiAlgID), "Illegal GBAlgorithmID_SGD:" + Integer.toHexString(uiAlgID));
		checkArgument(!SymmetryUtil.isRightIV(uiAlgID, iv), "IV data length error.");
		// Decryption validates encData as the input, as SDF_Encrypt does with the two buffers'
		// roles swapped.
		checkArgument(!SymmetryUtil.isRightInput(uiAlgID, encData), "Input data length error.");
		// data is the output buffer here and must be as long as encData; for example, 16
		// ciphertext bytes need a 16-byte data array.
		checkArgument(data == null || encData.length != data.length, "The encData's length should be equals the data's length");
		Pointer pSessionHandle = openSession();
		try {
			IntByReference puiOutputLength = new IntByReference();
			Pointer hKeyHandle = new Pointer(BytesUtil.bytes2Long(keyHandle));
			int code = sdfInterface.SDF_Decrypt(pSessionHandle, hKeyHandle, uiAlgID, iv, encData, encData.length, data, puiOutputLength);
			checkSuccess(code, "SDF_Decrypt");
		} finally {
			closeSession(pSessionHandle);
		}
		logger.info("-> LIBJNA0018Crypto.SDF_Decrypt() end.");
		return 0;
	}

}
