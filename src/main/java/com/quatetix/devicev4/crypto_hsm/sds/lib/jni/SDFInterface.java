/*
 * Static native entry points that the lib classes call directly, with no instance and no Java
 * state of their own. LIBCrypto011GMT0018 opens a session for each operation, passes that session
 * long as the first argument, hands the returned code to checkSuccess and closes the session in
 * finally. Output arrays are allocated by the Java caller before the call and read after it, so
 * each size must match what the native side writes. Key handles come back through a long[1], reach
 * the caller as 8 bytes, and are turned back into a long with bytes2Long when passed to
 * SDF_DestroyKey, SDF_Encrypt or SDF_Decrypt.
 */
package com.quatetix.devicev4.crypto_hsm.sds.lib.jni;

/**
 * JNI binding to the vendor's SDF device library, used by LIBCrypto and the lib chain. The library
 * is loaded when this class is first used, by its name from the system property
 * QUATETIX.SDF.LIBRARY (default "sdf", i.e. libsdf.so or sdf.dll on java.library.path); it reads
 * its own device settings from its default path. The library must export these functions for this
 * class name (Java_com_quatetix_devicev4_crypto_1hsm_sds_lib_jni_SDFInterface_...). Handles of the
 * device, sessions and keys are longs; a long[] or int[] of length 1 receives a handle or a
 * length, and each C struct is a byte[] in the layout of the gb struct classes. Every function
 * returns the device's error code, 0 on success.
 */
public class SDFInterface {

	static {
		// This runs once, when the class is first initialized, so the library property must be set
		// before any SDFInterface method is touched. If the library cannot be found, loadLibrary
		// throws UnsatisfiedLinkError; inside a static initializer the first use then fails with
		// ExceptionInInitializerError, and later uses fail with NoClassDefFoundError rather than
		// retrying the load.
		System.loadLibrary(System.getProperty("QUATETIX.SDF.LIBRARY", "sdf"));
	}

	// device, session and common
	public static native int SDF_OpenDevice(long[] phDeviceHandle);
	public static native int SDF_CloseDevice(long hDeviceHandle);
	/**
	 * LIBCrypto011GMT0018 creates a key handle in one session and later passes it to
	 * SDF_DestroyKey, SDF_Encrypt or SDF_Decrypt under a different session. Handles written to ph1
	 * are therefore used as if keys do not depend on the session that made them.
	 */
	public static native int SDF_OpenSession(long hDeviceHandle, long[] ph1);
	public static native int SDF_CloseSession(long hSessionHandle);
	public static native int SDF_GetDeviceInfo(long hSessionHandle, byte[] puc1);
	public static native int SDF_GetKeyStatus(long hSessionHandle, int ui1, int[] pui2, int[] pui3);
	public static native int SDF_GenerateRandom(long hSessionHandle, int ui1, byte[] puc2);

	// GM/T 0018 session keys
	public static native int SDF_GenerateKeyWithIPK_ECC(long hSessionHandle, int ui1, int ui2, byte[] puc3,
			long[] ph4);
	/**
	 * puc2 is the cipher produced by SM2refCipher.encode under the configured GM0018 flag. ph3[0]
	 * receives the imported key's handle, which is converted to 8 bytes just as after generation.
	 */
	public static native int SDF_ImportKeyWithISK_ECC(long hSessionHandle, int ui1, byte[] puc2, long[] ph3);

	// RSA
	public static native int SDF_ExportSignPublicKey_RSA(long hSessionHandle, int ui1, byte[] puc2);
	/**
	 * The JNA chain calls functions of the same names through an sdfInterface object, with a
	 * Pointer session instead of a long. On a card it repeats an export with the RSAEx variant
	 * when the first decode reports more than 2048 bits.
	 */
	public static native int SDF_ExportEncPublicKey_RSA(long hSessionHandle, int ui1, byte[] puc2);
	public static native int SDF_ExportSignPublicKey_RSAEx(long hSessionHandle, int ui1, byte[] puc2);
	public static native int SDF_ExportEncPublicKey_RSAEx(long hSessionHandle, int ui1, byte[] puc2);
	/**
	 * ui1 is the key size, puc2 receives the public key and puc3 the private key, in that order.
	 * The JNA chain sizes both buffers from the Lite layouts up to 2048 bits and from the Ex
	 * layouts above that.
	 */
	public static native int SDF_GenerateKeyPair_RSA(long hSessionHandle, int ui1, byte[] puc2, byte[] puc3);
	public static native int SDF_GenerateKeyPair_RSAEx(long hSessionHandle, int ui1, byte[] puc2,
			byte[] puc3);
	/**
	 * puc1 is an encoded public key, puc2 the input, ui3 its length, puc4 the output buffer and
	 * pui5 the output length. The JNA caller allocates puc4 at the input length and does not read
	 * pui5.
	 */
	public static native int SDF_ExternalPublicKeyOperation_RSA(long hSessionHandle, byte[] puc1,
			byte[] puc2, int ui3, byte[] puc4, int[] pui5);
	public static native int SDF_ExternalPublicKeyOperation_RSAEx(long hSessionHandle, byte[] puc1,
			byte[] puc2, int ui3, byte[] puc4, int[] pui5);
	public static native int SDF_ExternalPrivateKeyOperation_RSA(long hSessionHandle, byte[] puc1,
			byte[] puc2, int ui3, byte[] puc4, int[] pui5);
	public static native int SDF_ExternalPrivateKeyOperation_RSAEx(long hSessionHandle, byte[] puc1,
			byte[] puc2, int ui3, byte[] puc4, int[] pui5);
	/**
	 * ui1 is the key index and ui2 the key type after the JNA caller converts 1 or 2 into the
	 * device's usage value. puc3 and ui4 are the input and its length, puc5 is the output and pui6
	 * the output length.
	 */
	public static native int SDF_InternalPublicKeyOperation_RSA(long hSessionHandle, int ui1, int ui2,
			byte[] puc3, int ui4, byte[] puc5, int[] pui6);
	/**
	 * The signature is identical to the plain variant. The JNA chain picks this entry only when
	 * config.isGm0018() is true, so the flag changes the function called but not the arguments.
	 */
	public static native int SDF_InternalPublicKeyOperation_RSA_Ex(long hSessionHandle, int ui1, int ui2,
			byte[] puc3, int ui4, byte[] puc5, int[] pui6);
	public static native int SDF_InternalPrivateKeyOperation_RSA(long hSessionHandle, int ui1, int ui2,
			byte[] puc3, int ui4, byte[] puc5, int[] pui6);
	public static native int SDF_InternalPrivateKeyOperation_RSA_Ex(long hSessionHandle, int ui1, int ui2,
			byte[] puc3, int ui4, byte[] puc5, int[] pui6);
	/**
	 * ui1 is a slot number from getKeyNum, which folds key index and key type together, and ui2 is
	 * the key size in the range 1024 to 4096 in steps of 128. The JNA chain rejects this on a
	 * non-card device before calling.
	 */
	public static native int SWCSM_GenerateRSAKeyPair(long hSessionHandle, int ui1, int ui2);
	/**
	 * puc2 and puc3 are the encoded public and private keys. The JNA chain uses this entry when
	 * the private key has 2048 bits or fewer, and the _Ex entry below otherwise, reporting either
	 * failure under this name.
	 */
	public static native int SWCSM_InputRSAKeyPair(long hSessionHandle, int ui1, byte[] puc2, byte[] puc3);
	public static native int SWCSM_InputRSAKeyPair_Ex(long hSessionHandle, int ui1, byte[] puc2, byte[] puc3);
	/**
	 * The slot must come from the same getKeyNum mapping used for generation and import, or a
	 * different key pair would be destroyed.
	 */
	public static native int SWCSM_DestroyRSAKeyPair(long hSessionHandle, int ui1);

	// SM2 (ECC)
	public static native int SDF_ExportSignPublicKey_ECC(long hSessionHandle, int ui1, byte[] puc2);
	public static native int SDF_ExportEncPublicKey_ECC(long hSessionHandle, int ui1, byte[] puc2);
	public static native int SDF_GenerateKeyPair_ECC(long hSessionHandle, int ui1, int ui2, byte[] puc3,
			byte[] puc4);
	public static native int SDF_InternalEncrypt_ECC(long hSessionHandle, int ui1, int ui2, byte[] puc3,
			int ui4, byte[] puc5);
	public static native int SDF_InternalDecrypt_ECC(long hSessionHandle, int ui1, int ui2, byte[] puc3,
			byte[] puc4, int[] pui5);
	public static native int SDF_ExternalEncrypt_ECC(long hSessionHandle, int ui1, byte[] puc2, byte[] puc3,
			int ui4, byte[] puc5);
	public static native int SDF_ExternalDecrypt_ECC(long hSessionHandle, int ui1, byte[] puc2, byte[] puc3,
			byte[] puc4, int[] pui5);
	public static native int SDF_InternalSign_ECC_Ex(long hSessionHandle, int ui1, int ui2, byte[] puc3,
			int ui4, byte[] puc5);
	public static native int SDF_InternalVerify_ECC_Ex(long hSessionHandle, int ui1, int ui2, byte[] puc3,
			int ui4, byte[] puc5);
	public static native int SDF_ExternalSign_ECC(long hSessionHandle, int ui1, byte[] puc2, byte[] puc3,
			int ui4, byte[] puc5);
	public static native int SDF_ExternalVerify_ECC(long hSessionHandle, int ui1, byte[] puc2, byte[] puc3,
			int ui4, byte[] puc5);
	public static native int SWCSM_GenerateECCKeyPair(long hSessionHandle, int ui1);
	public static native int SWCSM_ImportECCKeyPair(long hSessionHandle, int ui1, byte[] puc2, byte[] puc3);
	public static native int SWCSM_DestroyECCKeyPair(long hSessionHandle, int ui1);

	// ECDSA, ChangHong and blockchain curves
	public static native int SDF_ExportSignPublicKey_ECDSA(long hSessionHandle, int ui1, byte[] puc2);
	public static native int SDF_ExportEncPublicKey_ECDSA(long hSessionHandle, int ui1, byte[] puc2);
	public static native int SDF_GenerateKeyPair_ECDSA(long hSessionHandle, int ui1, int ui2, int ui3,
			byte[] puc4, byte[] puc5);
	/**
	 * Java allows this overload only because its parameter list differs. Each overloaded native
	 * method, here and for SDF_ExternalSign_ECDSA and SDF_ExternalVerify_ECDSA, needs its own
	 * exported function under the long JNI name, which adds the mangled argument signature after a
	 * double underscore.
	 */
	public static native int SDF_GenerateKeyPair_ECDSA(long hSessionHandle, int ui1, int ui2, byte[] puc3,
			byte[] puc4, byte[] puc5);
	public static native int SDF_InternalEncrypt_ECDSA(long hSessionHandle, int ui1, int ui2, byte[] puc3,
			int ui4, byte[] puc5, int[] pui6);
	public static native int SDF_InternalDecrypt_ECDSA(long hSessionHandle, int ui1, int ui2, byte[] puc3,
			int ui4, byte[] puc5, int[] pui6);
	public static native int SDF_ExternalEncrypt_ECDSA(long hSessionHandle, int ui1, byte[] puc2,
			byte[] puc3, int ui4, byte[] puc5, int[] pui6);
	public static native int SDF_ExternalDecrypt_ECDSA(long hSessionHandle, int ui1, byte[] puc2,
			byte[] puc3, int ui4, byte[] puc5, int[] pui6);
	public static native int SDF_InternalSign_ECDSA(long hSessionHandle, int ui1, int ui2, byte[] puc3,
			int ui4, byte[] puc5, int[] pui6);
	public static native int SDF_InternalVerify_ECDSA(long hSessionHandle, int ui1, int ui2, byte[] puc3,
			int ui4, byte[] puc5, int ui6);
	public static native int SDF_ExternalSign_ECDSA(long hSessionHandle, int ui1, byte[] puc2, byte[] puc3,
			int ui4, byte[] puc5, int[] pui6);
	public static native int SDF_ExternalSign_ECDSA(long hSessionHandle, int ui1, byte[] puc2, byte[] puc3,
			int ui4, byte[] puc5);
	public static native int SDF_ExternalVerify_ECDSA(long hSessionHandle, int ui1, byte[] puc2, byte[] puc3,
			int ui4, byte[] puc5, int ui6);
	public static native int SDF_ExternalVerify_ECDSA(long hSessionHandle, int ui1, byte[] puc2, byte[] puc3,
			int ui4, byte[] puc5);
	public static native int SDF_InternalSign_ECDSA_Ex(long hSessionHandle, int ui1, int ui2, byte[] puc3,
			int ui4, byte[] puc5);
	public static native int SDF_InternalVerify_ECDSA_Ex(long hSessionHandle, int ui1, int ui2, byte[] puc3,
			int ui4, byte[] puc5);
	public static native int SDF_InitECC_Secp256k1(long hSessionHandle);
	public static native int SWCSM_GenerateECCKeyPair_ECDSA(long hSessionHandle, int ui1, byte[] puc2);

	// SM9
	public static native int SDF_GenerateSignMasterPrivateKey_SM9_STD(long hSessionHandle, int ui1,
			byte[] puc2, byte[] puc3, byte[] puc4, int[] pui5);
	public static native int SDF_GenerateEncMasterPrivateKey_SM9(long hSessionHandle, int ui1, byte[] puc2,
			byte[] puc3, byte[] puc4, int[] pui5);
	public static native int SDF_ExportSignMasterPublicKey_SM9_STD(long hSessionHandle, int ui1, byte[] puc2);
	public static native int SDF_ExportEncMasterPublicKey_SM9(long hSessionHandle, int ui1, byte[] puc2);
	public static native int SDF_ExportSignMasterKeyPairG_SM9(long hSessionHandle, int ui1, byte[] puc2,
			int[] pui3);
	public static native int SDF_ExportEncMasterKeyPairG_SM9(long hSessionHandle, int ui1, byte[] puc2,
			int[] pui3);
	public static native int SDF_GenerateSignUserPrivateKeyEx_SM9(long hSessionHandle, int ui1, byte[] puc2,
			byte uc3, byte[] puc4, int ui5, byte[] puc6);
	public static native int SDF_GenerateEncUserPrivateKeyEx_SM9_STD(long hSessionHandle, int ui1,
			byte[] puc2, byte uc3, byte[] puc4, int ui5, byte[] puc6);
	public static native int SWCSM_ImportSignUserPrivateKey_SM9_STD(long hSessionHandle, int ui1,
			byte[] puc2, byte[] puc3, int ui4, byte uc5, byte[] puc6);
	public static native int SWCSM_ImportEncUserPrivateKey_SM9_STD(long hSessionHandle, int ui1, byte[] puc2,
			byte[] puc3, int ui4, byte uc5, byte[] puc6);
	public static native int SDF_ImportUserSignPrivateKey_SM9(long hSessionHandle, int ui1, byte[] puc2);
	public static native int SDF_ImportUserEncPrivateKey_SM9(long hSessionHandle, int ui1, byte[] puc2);
	public static native int SDF_Sign_SM9_STD(long hSessionHandle, int ui1, byte[] puc2, byte[] puc3,
			byte[] puc4, int ui5, byte[] puc6);
	public static native int SDF_SignEx_SM9_STD(long hSessionHandle, int ui1, byte[] puc2, byte[] puc3,
			byte[] puc4, int ui5, byte[] puc6, int ui7, byte[] puc8);
	public static native int SDF_Verify_SM9_STD(long hSessionHandle, byte uc1, byte[] puc2, int ui3,
			byte[] puc4, byte[] puc5, int ui6, byte[] puc7);
	public static native int SDF_VerifyEx_SM9_STD(long hSessionHandle, byte uc1, byte[] puc2, int ui3,
			byte[] puc4, byte[] puc5, int ui6, byte[] puc7, int ui8, byte[] puc9);
	public static native int SDF_Encrypt_SM9(long hSessionHandle, int ui1, byte uc2, byte[] puc3, int ui4,
			byte[] puc5, byte[] puc6, int ui7, byte[] puc8);
	public static native int SDF_EncryptEx_SM9(long hSessionHandle, int ui1, byte uc2, byte[] puc3, int ui4,
			byte[] puc5, byte[] puc6, int ui7, byte[] puc8, int ui9, byte[] puc10);
	public static native int SDF_Decrypt_SM9_STD(long hSessionHandle, int ui1, byte[] puc2, int ui3, int ui4,
			byte[] puc5, byte[] puc6, byte[] puc7, int[] pui8);

	// symmetric keys and ciphers
	public static native int SDF_ImportKey(long hSessionHandle, byte[] puc1, int ui2, long[] ph3);
	public static native int SDF_GetSymmKeyHandle(long hSessionHandle, int ui1, long[] ph2);
	public static native int SDF_GetSymmKeyHandle_Ex(long hSessionHandle, int ui1, int ui2, long[] ph3);
	/**
	 * h1 is the long from bytes2Long on the 8-byte handle, so it matches the value that generation
	 * or import wrote into the long[1].
	 */
	public static native int SDF_DestroyKey(long hSessionHandle, long h1);
	/**
	 * h1 is the key handle, ui2 the algorithm ID, puc3 the IV, puc4 the input and ui5 its length.
	 * puc6 receives the output, which LIBCrypto011GMT0018 requires to be exactly as long as the
	 * input; for example, 16 bytes of input need a 16-byte puc6. pui7 is filled but not read by
	 * that caller.
	 */
	public static native int SDF_Encrypt(long hSessionHandle, long h1, int ui2, byte[] puc3, byte[] puc4,
			int ui5, byte[] puc6, int[] pui7);
	/**
	 * The roles mirror SDF_Encrypt: puc4 holds the ciphertext with length ui5, and the plaintext
	 * is written into puc6, which the caller sizes to the ciphertext length.
	 */
	public static native int SDF_Decrypt(long hSessionHandle, long h1, int ui2, byte[] puc3, byte[] puc4,
			int ui5, byte[] puc6, int[] pui7);
	public static native int SDF_AuthEnc(long hSessionHandle, long h1, int ui2, byte[] puc3, int ui4,
			byte[] puc5, int ui6, byte[] puc7, int ui8, byte[] puc9, long[] ph10, byte[] puc11, long[] ph12);
	public static native int SDF_AuthDec(long hSessionHandle, long h1, int ui2, byte[] puc3, int ui4,
			byte[] puc5, int ui6, byte[] puc7, int ui8, byte[] puc9, int ui10, byte[] puc11, long[] ph12);
	public static native int SWMF_GenerateKEK(long hSessionHandle, int ui1, int ui2);
	public static native int SWMF_InputKEK(long hSessionHandle, int ui1, byte[] puc2, int ui3);
	public static native int SWMF_DeleteKEK(long hSessionHandle, int ui1);

	// hash and MAC
	public static native int SDF_HashInit(long hSessionHandle, int ui1, byte[] puc2, byte[] puc3, int ui4);
	public static native int SDF_HashUpdate(long hSessionHandle, byte[] puc1, int ui2);
	public static native int SDF_HashFinal(long hSessionHandle, byte[] puc1, int[] pui2);
	/**
	 * The HMAC Init, Update and Final trio is linked only by the session handle, the same as the
	 * hash trio.
	 */
	public static native int SDF_HMAC_Init(long hSessionHandle, int ui1, int ui2, byte[] puc3, int ui4);
	public static native int SDF_HMAC_Update(long hSessionHandle, byte[] puc1, int ui2);
	public static native int SDF_HMAC_Final(long hSessionHandle, byte[] puc1, int[] pui2);
	public static native int SDF_HMAC(long hSessionHandle, long h1, int ui2, byte[] puc3, int ui4,
			byte[] puc5, int[] pui6);
	public static native int SDF_CalculateHMAC(long hSessionHandle, int ui1, byte[] puc2, int ui3,
			byte[] puc4, int ui5, byte[] puc6, int[] pui7);
	/**
	 * The DecAndCalculateMAC Init, Update and Final calls carry no context of their own either, so
	 * the whole sequence has to share one session.
	 */
	public static native int SDF_DecAndCalculateMAC_Init(long hSessionHandle, int ui1, int ui2);
	public static native int SDF_DecAndCalculateMAC_Update(long hSessionHandle, byte[] puc1, int ui2);
	public static native int SDF_DecAndCalculateMAC_Final(long hSessionHandle, byte[] puc1, int[] pui2);
	public static native int SDF_DecAndCalculateMAC(long hSessionHandle, int ui1, byte[] puc2, int ui3,
			int ui4, byte[] puc5, int[] pui6);

	// SM2 point arithmetic
	public static native int SDF_ECCMultAdd(long hSessionHandle, int ui1, byte[] puc2, byte[] puc3,
			byte[] puc4, byte[] puc5);
	public static native int SDF_ECCModMultAdd(long hSessionHandle, byte[] puc1, byte[] puc2, byte[] puc3,
			byte[] puc4);
	public static native int SDF_ECCMultAdd2(long hSessionHandle, byte[] puc1, byte[] puc2, byte[] puc3,
			byte[] puc4, byte[] puc5, byte[] puc6);
}
