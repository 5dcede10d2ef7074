package com.quatetix.devicev4.api;

/**
 * Imports ECC key material into a device slot, either as a plain key pair or in enveloped form.
 */
public interface ISDSCrypto016JiDaAnXin {
	/**
	 * 导入密钥对
	 * @param uiKeyType
	 * @param uiKeyIdx
	 * @param uiKeyLen
	 * @param pucKeyPair
	 * @throws CryptoException
	 */
	void importKeyPair_ECC(int uiKeyType, int uiKeyIdx
			, int uiKeyLen, byte[] pucKeyPair) throws CryptoException;
	/**
	 * 导入密钥信封类型的用户密钥
	 * @param uiKeyIndex
	 * @param szKey
	 * @throws CryptoException
	 */
	void importEncKeyPair_ECC(int uiKeyIndex, byte[] szKey) throws CryptoException;
	
}
