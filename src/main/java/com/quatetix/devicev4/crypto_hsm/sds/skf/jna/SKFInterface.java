/*
 * Declares JNA bindings to a native library of device, application, file, container, key, digest
 * and MAC functions, each returning an int status code. Callers receive opaque handles through
 * PointerByReference out-parameters and pass them back as Pointer arguments. The device handle
 * comes from SKF_ConnectDev, the application handle from SKF_CreateApplication or
 * SKF_OpenApplication, and the container handle from SKF_CreateContainer or SKF_OpenContainer, so
 * handles flow from device to application to container. Variable-length results are written into
 * caller-supplied byte arrays, and their lengths travel in IntByReference parameters that the
 * native side can both read and write.
 */
package com.quatetix.devicev4.crypto_hsm.sds.skf.jna;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public interface SKFInterface extends Library {
	/**
	 * Built once, when the interface is first initialized, as a JNA proxy over the named native
	 * library on the library path. If that library cannot be loaded, initialization throws and no
	 * method here can be called.
	 */
	public final static SKFInterface instanseLib = Native.load("splitskf", SKFInterface.class);

	/**
	 * szDevName receives a device name, pulDevNameLen carries its length by reference, and
	 * pulEvent receives an event code. The int return is only the call status.
	 */
	int SKF_WaitForDevEvent(final byte[] szDevName, final IntByReference pulDevNameLen, final IntByReference pulEvent);
	
	int SKF_CancelWaitForDevEvent();
	
	/**
	 * bPresent is passed as an int flag. pulSize is passed by reference, so the native side can
	 * read the caller's value and write a length back for the names placed in szNameList.
	 */
	int SKF_EnumDev(final int bPresent, final byte[] szNameList, final IntByReference pulSize);
	
	/**
	 * JNA converts String arguments to NUL-terminated native strings. The device handle is read
	 * from phDev.getValue() and is the Pointer expected by SKF_DisConnectDev and every other hDev
	 * parameter.
	 */
	int SKF_ConnectDev(final String szName, final PointerByReference phDev);
	
	int SKF_DisConnectDev(final Pointer hDev);

	int SKF_GetDevState(final String szDevName, final IntByReference pulDevState);
	
	int SKF_SetLabel(final Pointer hDev, final String szLabel);
	
	int SKF_GetDevInfo(final Pointer hDev, final byte[] pDevInfo);
	
	int SKF_LockDev(final Pointer hDev, final int nTimeOut);
	
	int SKF_UnlockDev(final Pointer hDev);
	
	/**
	 * Sends ulCommandLen bytes of pbCommand. The reply goes into pbData, and its length travels
	 * through pulDataLen.
	 */
	int SKF_Transmit(final Pointer hDev, final byte[] pbCommand, final int ulCommandLen, final byte[] pbData, final IntByReference pulDataLen);
	
	int SKF_ChangeDevAuthKey(final Pointer hDev, final byte[] pbKeyValue, final int ulKeyLen);
	
	int SKF_DevAuth(final Pointer hDev, final byte[] pbAuthData, final int ulLen);
	
	/**
	 * ulPINType selects which PIN the call acts on, and a retry count is written back through
	 * pulRetryCount.
	 */
	int SKF_ChangePIN(final Pointer hApplication, final int ulPINType, final String szOldPin, final String szNewPin, final IntByReference pulRetryCount);

	int SKF_GetPINInfo(final Pointer hApplication, final int ulPINType, final IntByReference pulMaxRetryCount, final IntByReference pulRemainRetryCount, final IntByReference pbDefaultPin);
	
	int SKF_VerifyPIN(final Pointer hApplication, final int ulPINType, 
			final String szPIN_Base64, final IntByReference pbtryCount);
	
	int SKF_ClearSecureState(final Pointer hApplication);
	
	/**
	 * Creates an application with two PINs and their retry counts and returns its handle in
	 * phApplication. That handle, or one from SKF_OpenApplication, is the hApplication taken by
	 * the PIN, file and container calls.
	 */
	int SKF_CreateApplication(final Pointer hDev, final String szAppName,
			final String szAdminPin, final int dwAdminPinRetryCount, final String szUserPin,
			final int dwUserPinRetryCount, final int dwCreateFileRights, final PointerByReference phApplication);
	
	int SKF_EnumApplication(final Pointer hDev, final byte[] szAppNameList, final IntByReference pulSize);
	
	int SKF_DeleteApplication(final Pointer hDev, final String szAppName);
	
	int SKF_OpenApplication(final Pointer hDev, final String szAppName, final PointerByReference phApplication);
	
	int SKF_CloseApplication(final Pointer phApplication);
	
	int SKF_CreateFile(final Pointer happlication, final String szFileName, final int ulFileSize, final int ulReadRights, final int ulWriteRights);
	
	int SKF_DeleteFile(final Pointer hApplication, final String szFileName);
	
	int SKF_EnumFiles(final Pointer hApplication, final byte[] szFileList, final IntByReference pullFileListLen);
	
	int SKF_GetFileInfo(final Pointer hApplication, final String szFileName, final byte[] pFileInfo);
	
	/**
	 * Reads ulSize bytes from ulOffset into pbOutData. JNA gives the native side only as much
	 * memory as the array holds, so pbOutData must be at least ulSize bytes.
	 */
	int SKF_ReadFile(final Pointer hApplication, final String szFileName, final int ulOffset, final int ulSize, final byte[] pbOutData, final IntByReference pulOutLen);

	int SKF_WriteFile(final Pointer hApplication, final String szFileName, final int ulOffset, final byte[] pbData, final int ulSize);
	
	int SKF_CreateContainer(final Pointer hApplication, final String szContainerName, final PointerByReference phContainer);
	
	int SKF_DeleteContainer(final Pointer hApplication, final String szContainerName);
	
	int SKF_OpenContainer(final Pointer hApplication, final String szContainerName, final PointerByReference phContainer);
	
	int SKF_CloseContainer(final Pointer hContainer);
	
	int SKF_EnumContainer(final Pointer hApplication, final byte[] szContainerList, final IntByReference pulContainerLen);
	
	int SKF_GetContainerType(final Pointer hContainer, final IntByReference pulContainerType);
	
	/**
	 * bSignFlag is passed as an int flag. The same flag appears on SKF_ExportCertificate and
	 * SKF_ExportPublicKey.
	 */
	int SKF_ImportCertificate(final Pointer hContainer, final int bSignFlag, final byte[] pbCert, final int ulCertLen);
	
	int SKF_ExportCertificate(final Pointer hContainer, final int bSignFlag, final byte[] pbCert, final IntByReference pulCertLen);
	
	int SKF_GenRandom(final Pointer hDev, final byte[] pbRandom, final int ulRandomLen);
	
	/**
	 * pBlob has no length parameter, so the caller must size it for the full blob the native side
	 * writes. The same holds for SKF_GenRSAKeyPair and SKF_GenECCKeyPair.
	 */
	int SKF_GenExtRSAKey(final Pointer hDev, final int bitsLen, final byte[] pBlob);
	
	int SKF_GenRSAKeyPair(final Pointer hContainer, final int ulBitsLen, final byte[] pBlob);
	
	int SKF_ImportRSAKeyPair(final Pointer hContainer, final int ulSymAlgId, final byte[] pbWrappedKey, 
			final int  ulWrappedKeyLen, final byte[] pbEncryptedData, final int ulEncryptedDataLen);

	int SKF_RSASignData(final Pointer hContainer, final byte[] pbData, final int ulDataLen,
			 final byte[] pbSignature, final IntByReference pulSignature);	
	
	int SKF_RSAVerify(final Pointer pDev, final byte[] pRSAPubKeyBlob, final byte[] pbData, final int ulDataLen,
			final byte[] pbSignature, final int ulSignLen);
	
	int SKF_RSAExportSessionKey(final Pointer hContainer, final int ulAlgID, final byte[] pPubKey,
			final byte[] pbData, final IntByReference pulDataLen, final PointerByReference phSessionKey);

	int SKF_ExtRSAPubKeyOperation(final Pointer hDev, final byte[] pRSAPubKeyBlob, final byte[] pbInput, 
		final int ulInputLen, final byte[] pbOutput, final IntByReference pulOutputLen);

	int SKF_ExtRSAPriKeyOperation(final Pointer hDev, final byte[] pRSAPriKeyBlob, final byte[] pbInput, 
		final int ulInputLen, final byte[] pbOutput, final IntByReference pulOutputLen);
	
	int SKF_GenECCKeyPair(final Pointer hContainer, final int ulAlgId, final byte[] pBlob);
	
	int SKF_ImportECCKeyPair(final Pointer hContainer, final byte[] pbEncryptedData);
	
	/**
	 * pbSignature has no length parameter either, so its size must match the fixed signature
	 * structure the native side writes.
	 */
	int SKF_ECCSignData(final Pointer hContainer, final byte[] pbData, final int ulDataLen, 
		final byte[] pbSignature);
	
	int SKF_ECCVerify(final Pointer hDev, final byte[] pECCPubKeyBlob, final byte[] pbData, final int ulDataLen,
			final byte[] pbSignature);
	
	int SKF_ECCExportSessionKey(final Pointer hContainer, final int ulAlgID, final byte[] pPubKey, 
			final byte[] pbData, final PointerByReference phSessionKey);

	int SKF_ExtECCEncrypt(final Pointer hDev, final byte[] pECCPubKeyBlob, final byte[] pbPlainText, 
			final int ulPlainTextLen, final byte[] pbCipherText);

	int SKF_ExtECCDecrypt(final Pointer hDev, final byte[] pECCPriKeyBlob, final byte[] pbCipherText, 
			final byte[] pbPlainText, final IntByReference pulPlainTextLen);

	int SKF_ExtECCSign(final Pointer hDev, final byte[] pECCPriKeyBlob, final byte[] pbData, final int ulDataLen, 
			final byte[] pbSignature);

	int SKF_ExtECCVerify(final Pointer hDev,final byte[] pECCPubKeyBlob, final byte[] pbData, 
			final int ulDataLen, final byte[] pbSignature);

	/**
	 * The agreement handle returned in phAgreementHandle is the hAgreementHandle that
	 * SKF_GenerateKeyWithECC later consumes to return a key handle.
	 */
	int SKF_GenerateAgreementDataWithECC(final Pointer hContainer, final int ulAlgId, final byte[] pTempECCPubKey, 
			final byte[] pbID, final int ulIDLen, final PointerByReference phAgreementHandle);

	int SKF_GenerateAgreementDataAndKeyWithECC(final Pointer hContainer, final int ulAlgId,
			final byte[] pSponsorECCPublicKeyBlob, final byte[] pSponsorTempECCPublicKeyBlob,
			final byte[] pTempECCPublicKeyBlob, final byte[] pbID, final int ulIDLen, final byte[] pbSponsorID, final int ulSponsorIDLen,
			final PointerByReference phKeyHandle);
	
	int SKF_GenerateKeyWithECC(final Pointer hAgreementHandle,
			final byte[] pECCPubKeyBlob, final byte[] pTempECCPubKeyBlob,
			final byte[] pbID, final int ulIDLen, final PointerByReference phKeyHandle);
	
	int SKF_ExportPublicKey(final Pointer hContainer, final int bSignFlag, final byte[] pbBlob, final IntByReference pulBlobLen);
	
	int SKF_ImportSessionKey(final Pointer hContainer, final int ulAlgId, final byte[] pbWrappedData,
			final int ulWrappedLen, final PointerByReference phKey);
	
	/**
	 * Key handles come back through PointerByReference from this call, from SKF_ImportSessionKey,
	 * from the two export-session-key calls and from the ECC agreement calls. Those handles are
	 * the hKey used by the encrypt, decrypt and MAC initialization calls.
	 */
	int SKF_SetSymmKey(final Pointer hDev, final byte[] pbKey, final int ulAlgID, final  PointerByReference phKey);
	
	/**
	 * encryptParam is passed as raw bytes, so its layout must match the native parameter
	 * structure. SKF_Encrypt, SKF_EncryptUpdate and SKF_EncryptFinal then take the same hKey.
	 */
	int SKF_EncryptInit(final Pointer hKey, final byte[] encryptParam);

	int SKF_Encrypt(final Pointer hKey, final byte[] pbData, final int ulDataLen, 
			final byte[] pbEncryptedData, final IntByReference pulEncryptedDataLen);

	int SKF_EncryptUpdate(final Pointer hKey, final byte[] pbData, final int ulDataLen, 
			final byte[] pbEncryptedData, final IntByReference pulEncryptedLen);

	int SKF_EncryptFinal(final Pointer hKey, final byte[] pbEncryptedData, final IntByReference pulEncryptedDataLen);

	int SKF_DecryptInit(final Pointer hKey, final byte[] decryptParam);

	int SKF_Decrypt(final Pointer hKey, final byte[] pbEncryptedData, final int ulEncryptedLen, 
			final byte[] pbData, final IntByReference pulDataLen);

	int SKF_DecryptUpdate(final Pointer hKey, final byte[] pbEncryptedData, final int ulEncryptedLen, 
			final byte[] pbData, final IntByReference pulDataLen);

	int SKF_DecryptFinal(final Pointer hKey, final byte[] pbData,final IntByReference pulDataLen);
	
	/**
	 * Returns a hash handle in phHash. That handle is then used either by SKF_Digest or by
	 * SKF_DigestUpdate followed by SKF_DigestFinal.
	 */
	int SKF_DigestInit(final Pointer hDev, final int ulAlgID, final byte[] pPubKey, 
			final byte[] pbID, final int ulIDLen, final PointerByReference phHash);

	int SKF_Digest(final Pointer hHash, final byte[] pbData, final int ulDataLen,
	final byte[] pbHashData, final IntByReference pulHashLen);

	int SKF_DigestUpdate(final Pointer hHash, final byte[] pbData, final int ulDataLen);

	int SKF_DigestFinal(final Pointer hHash,
	final byte[] pHashData, final IntByReference pulHashLen);
	
	/**
	 * The MAC parameters go in as raw bytes in pbData, and the MAC handle comes back in phMac for
	 * SKF_Mac or for SKF_MacUpdate and SKF_MacFinal.
	 */
	int SKF_MacInit(final Pointer hKey, final  byte[] pbData, final PointerByReference phMac);
	
	int SKF_Mac(final Pointer hMac, final byte[] pbData, final int ulDataLen, 
			final byte[] pbMacData, final IntByReference pulMacDataLen);
	
	int SKF_MacUpdate(final Pointer hMac, final byte[] pbInput, final int pulInputLen);

	int SKF_MacFinal(final Pointer hMac, final byte[] pbMacData, final IntByReference pulMacDataLen);

	int SKF_CloseHandle(final Pointer h);
	
	int SKF_ECCDecrypt(final Pointer hContainer, final int  nTypeOfKey, final byte[] pIntPut, 
							final byte[] b_key, final IntByReference keyLen);
	
	int SKF_RSADecrypt(final Pointer hContainer, final int  nTypeOfKey, final byte[] pCipherText, 
							final int ulCipherTextLen, final byte[] pbOutput, final IntByReference pulOutputLen);

	/**
	 * Declared to return String, so JNA reads the returned native char pointer as a NUL-terminated
	 * string in its default encoding.
	 */
	String SKF_GetVersion();

	/**
	 * Has the same signature as the method in PQCInterface but is resolved against this
	 * interface's library. A call succeeds only if that library exports the symbol.
	 */
	int swpqcrystals_kyber_keypair(byte[] pk, IntByReference pkLen, byte[] sk, IntByReference skLen, int nLevel);
}
