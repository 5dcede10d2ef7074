/*
 * Opening a device gives a handle, and that handle opens one or more sessions. Every function
 * after SDF_OpenSession takes the session handle. Sessions are closed before the device. Symmetric
 * work needs a key handle from SDF_GenerateKeyWithIPK_ECC, SDF_ImportKeyWithISK_ECC or
 * SDF_ImportKey; SDF_Encrypt and SDF_Decrypt use it, and SDF_DestroyKey frees it. A non-zero
 * result is a code that GBErrorCode_SDR names, e.g. 0x01000008 as SDR_KEYNOTEXIST.
 */
package com.quatetix.devicev4.crypto_hsm.sds.lib_jna.jna;

import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * JNA binding to a GM/T 0018 device library, loaded from the configured libjna0018path. JNA maps
 * each method by name to the exported function and looks it up on first call, so a library that
 * lacks a vendor extension (SWCSM_*, the _Ex forms) fails only when that call is made. Handles of
 * the device, session and keys are Pointers; a PointerByReference receives a new handle and an
 * IntByReference an output length. Each C struct is passed as a byte[] in the layout of the gb
 * struct classes. Every function returns the device's error code, 0 on success.
 */
public interface SDFInterface extends Library {

	// device and session

	int SDF_OpenDevice(PointerByReference phDeviceHandle);

	/**
	 * Close every session opened on this handle with SDF_CloseSession first; the handle is not
	 * usable after this call.
	 */
	int SDF_CloseDevice(Pointer hDeviceHandle);

	int SDF_OpenSession(Pointer hDeviceHandle, PointerByReference phSessionHandle);

	int SDF_CloseSession(Pointer hSessionHandle);

	/**
	 * JNA copies the array to native memory and back after the call. Pass exactly the 100 bytes of
	 * the DEVICEINFO layout, since DeviceInfo.decode accepts no other length.
	 */
	int SDF_GetDeviceInfo(Pointer hSessionHandle, byte[] pstDeviceInfo);

	/**
	 * pucRandom must already hold uiLength bytes, because the native side writes into a copy of
	 * the array and cannot enlarge it.
	 */
	int SDF_GenerateRandom(Pointer hSessionHandle, int uiLength, byte[] pucRandom);

	// files

	int SDF_CreateFile(Pointer hSessionHandle, byte[] pucFileName, int uiNameLen, int uiFileSize);

	/**
	 * puiFileLength carries in the number of bytes to read from uiOffset and carries out the
	 * number actually read. pucBuffer must be that large, and uiNameLen is the byte length of
	 * pucFileName.
	 */
	int SDF_ReadFile(Pointer hSessionHandle, byte[] pucFileName, int uiNameLen, int uiOffset,
			IntByReference puiFileLength, byte[] pucBuffer);

	/**
	 * The file's size was fixed by uiFileSize in SDF_CreateFile, so uiOffset plus uiFileLength
	 * must stay within it.
	 */
	int SDF_WriteFile(Pointer hSessionHandle, byte[] pucFileName, int uiNameLen, int uiOffset,
			int uiFileLength, byte[] pucBuffer);

	int SDF_DeleteFile(Pointer hSessionHandle, byte[] pucFileName, int uiNameLen);

	// RSA

	int SDF_ExportSignPublicKey_RSA(Pointer hSessionHandle, int uiKeyIndex, byte[] pucPublicKey);

	int SDF_ExportEncPublicKey_RSA(Pointer hSessionHandle, int uiKeyIndex, byte[] pucPublicKey);

	/**
	 * Takes the same arguments as the form without Ex; pucPublicKey must be sized for the key
	 * structure layout this form writes.
	 */
	int SDF_ExportSignPublicKey_RSAEx(Pointer hSessionHandle, int uiKeyIndex, byte[] pucPublicKey);

	int SDF_ExportEncPublicKey_RSAEx(Pointer hSessionHandle, int uiKeyIndex, byte[] pucPublicKey);

	int SDF_GenerateKeyPair_RSA(Pointer hSessionHandle, int uiKeyBits, byte[] pucPublicKey, byte[] pucPrivateKey);

	int SDF_GenerateKeyPair_RSAEx(Pointer hSessionHandle, int uiKeyBits, byte[] pucPublicKey, byte[] pucPrivateKey);

	int SDF_ExternalPublicKeyOperation_RSA(Pointer hSessionHandle, byte[] pucPublicKey, byte[] pucDataInput,
			int uiInputLength, byte[] pucDataOutput, IntByReference puiOutputLength);

	int SDF_ExternalPublicKeyOperation_RSAEx(Pointer hSessionHandle, byte[] pucPublicKey, byte[] pucDataInput,
			int uiInputLength, byte[] pucDataOutput, IntByReference puiOutputLength);

	int SDF_ExternalPrivateKeyOperation_RSA(Pointer hSessionHandle, byte[] pucPrivateKey, byte[] pucDataInput,
			int uiInputLength, byte[] pucDataOutput, IntByReference puiOutputLength);

	int SDF_ExternalPrivateKeyOperation_RSAEx(Pointer hSessionHandle, byte[] pucPrivateKey, byte[] pucDataInput,
			int uiInputLength, byte[] pucDataOutput, IntByReference puiOutputLength);

	/**
	 * uiKeyUsage picks the pair stored at uiKeyIndex: 1 is the sign pair and 2 the encrypt pair,
	 * as GBKeyConst names them.
	 */
	int SDF_InternalPublicKeyOperation_RSA(Pointer hSessionHandle, int uiKeyIndex, int uiKeyUsage,
			byte[] pucDataInput, int uiInputLength, byte[] pucDataOutput, IntByReference puiOutputLength);

	int SDF_InternalPublicKeyOperation_RSA_Ex(Pointer hSessionHandle, int uiKeyIndex, int uiKeyUsage,
			byte[] pucDataInput, int uiInputLength, byte[] pucDataOutput, IntByReference puiOutputLength);

	int SDF_InternalPrivateKeyOperation_RSA(Pointer hSessionHandle, int uiKeyIndex, int uiKeyUsage,
			byte[] pucDataInput, int uiInputLength, byte[] pucDataOutput, IntByReference puiOutputLength);

	int SDF_InternalPrivateKeyOperation_RSA_Ex(Pointer hSessionHandle, int uiKeyIndex, int uiKeyUsage,
			byte[] pucDataInput, int uiInputLength, byte[] pucDataOutput, IntByReference puiOutputLength);

	int SWCSM_GenerateRSAKeyPair(Pointer hSessionHandle, int uiKeyNumber, int uiKeyBits);

	int SWCSM_InputRSAKeyPair(Pointer hSessionHandle, int uiKeyNumber, byte[] pucPublicKey, byte[] pucPrivateKey);

	int SWCSM_InputRSAKeyPair_Ex(Pointer hSessionHandle, int uiKeyNumber, byte[] pucPublicKey, byte[] pucPrivateKey);

	int SWCSM_DestroyRSAKeyPair(Pointer hSessionHandle, int uiKeyNumber);

	// SM2 (ECC)

	int SDF_ExportSignPublicKey_ECC(Pointer hSessionHandle, int uiKeyIndex, byte[] pucPublicKey);

	int SDF_ExportEncPublicKey_ECC(Pointer hSessionHandle, int uiKeyIndex, byte[] pucPublicKey);

	/**
	 * uiAlgID names the algorithm as GBAlgorithmID_SGD does, with 0x20000 being SGD_SM2. Both
	 * output arrays receive encoded key structures and must be sized for them.
	 */
	int SDF_GenerateKeyPair_ECC(Pointer hSessionHandle, int uiAlgID, int uiKeyBits, byte[] pucPublicKey,
			byte[] pucPrivateKey);

	int SDF_InternalEncrypt_ECC(Pointer hSessionHandle, int uiKeyIndex, int uiAlgID, byte[] pucData,
			int uiDataLength, byte[] pucEncData);

	/**
	 * No input length is passed, because the cipher structure in pucEncData carries its own
	 * ciphertext length. puiDataLength receives the plaintext length.
	 */
	int SDF_InternalDecrypt_ECC(Pointer hSessionHandle, int uiKeyIndex, int uiAlgID, byte[] pucEncData,
			byte[] pucData, IntByReference puiDataLength);

	int SDF_ExternalEncrypt_ECC(Pointer hSessionHandle, int uiAlgID, byte[] pucPublicKey, byte[] pucData,
			int uiDataLength, byte[] pucEncData);

	int SDF_ExternalDecrypt_ECC(Pointer hSessionHandle, int uiAlgID, byte[] pucPrivateKey, byte[] pucEncData,
			byte[] pucData, IntByReference puiDataLength);

	/**
	 * pucSignature receives an r and s signature structure laid out as in AbstractRSSignature.
	 */
	int SDF_InternalSign_ECC_Ex(Pointer hSessionHandle, int uiKeyIndex, int uiAlgID, byte[] pucData,
			int uiDataLength, byte[] pucSignature);

	/**
	 * A result of 0 means the signature verifies; a mismatch comes back as a non-zero code rather
	 * than a separate flag.
	 */
	int SDF_InternalVerify_ECC_Ex(Pointer hSessionHandle, int uiKeyIndex, int uiAlgID, byte[] pucData,
			int uiDataLength, byte[] pucSignature);

	int SDF_ExternalSign_ECC(Pointer hSessionHandle, int uiAlgID, byte[] pucPrivateKey, byte[] pucData,
			int uiDataLength, byte[] pucSignature);

	int SDF_ExternalVerify_ECC(Pointer hSessionHandle, int uiAlgID, byte[] pucPublicKey, byte[] pucData,
			int uiDataLength, byte[] pucSignature);

	int SWCSM_GenerateECCKeyPair(Pointer hSessionHandle, int uiKeyNumber);

	int SWCSM_ImportECCKeyPair(Pointer hSessionHandle, int uiKeyNumber, byte[] pucPublicKey, byte[] pucPrivateKey);

	int SWCSM_DestroyECCKeyPair(Pointer hSessionHandle, int uiKeyNumber);

	// session keys and symmetric

	int SDF_GenerateKeyWithIPK_ECC(Pointer hSessionHandle, int uiIPKIndex, int uiKeyBits, byte[] pucKey,
			PointerByReference phKeyHandle);

	/**
	 * The handle placed in phKeyHandle stays valid until SDF_DestroyKey is called with it.
	 */
	int SDF_ImportKeyWithISK_ECC(Pointer hSessionHandle, int uiISKIndex, byte[] pucKey,
			PointerByReference phKeyHandle);

	int SDF_ImportKey(Pointer hSessionHandle, byte[] pucKey, int uiKeyLength, PointerByReference phKeyHandle);

	/**
	 * Each handle from the three key functions needs one such call and must not be used again
	 * afterwards.
	 */
	int SDF_DestroyKey(Pointer hSessionHandle, Pointer hKeyHandle);

	/**
	 * uiAlgID carries algorithm and mode, e.g. 0x2002 for SM4 in CBC mode per GBAlgorithmID_SGD.
	 * JNA copies pucIV back after the call, so any IV the device writes for chaining shows up in
	 * the Java array.
	 */
	int SDF_Encrypt(Pointer hSessionHandle, Pointer hKeyHandle, int uiAlgID, byte[] pucIV, byte[] pucData,
			int uiDataLength, byte[] pucEncData, IntByReference puiEncDataLength);

	/**
	 * pucData is written through the array copy, so it must be sized before the call;
	 * puiDataLength receives the plaintext length.
	 */
	int SDF_Decrypt(Pointer hSessionHandle, Pointer hKeyHandle, int uiAlgID, byte[] pucIV, byte[] pucEncData,
			int uiEncDataLength, byte[] pucData, IntByReference puiDataLength);
}
