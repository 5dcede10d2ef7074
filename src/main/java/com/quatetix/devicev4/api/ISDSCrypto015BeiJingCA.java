package com.quatetix.devicev4.api;

import java.util.List;

/**
 * 特殊定制接口
 */
public interface ISDSCrypto015BeiJingCA {
	/**
	 * 密钥信封类型的用户密钥(非对称)生成
	 * @param uiKeyType
	 * @param uiKEKIndex
	 * @param uiKEKAlgor        这里还包括block mode和padding两个
	 * @param uiKeyAlgor
	 * @return
	 * @throws CryptoException
	 */
	List<byte[]> SDF_GenerateEncKeyPairWithKEK(int uiKeyType, int uiKEKIndex, int uiKEKAlgor, int uiKeyAlgor) throws CryptoException;
	
	/**
	 * 密钥信封类型的签名
	 * @param uiKeyType
	 * @param uiDigestAlgor
	 * @param uiFlag
	 * @param uiEncKeyLen
	 * @param pucData
	 * @param pucEncKey
	 * @return
	 * @throws CryptoException
	 */
	byte[] SDF_SignWithEncPrivateKey(int uiKeyType, int uiDigestAlgor
                                      , int uiFlag, int uiEncKeyLen
                                      , byte[] pucData, byte[] pucEncKey) throws CryptoException;
	
	/**
	 * 对称密钥类型的信封生成
	 * @param uiKEKIndex
	 * @param uiKeyIndex
	 * @param uiKeyBits
	 * @return
	 * @throws CryptoException
	 */
	byte[] SDF_GeneratSymEncKey(int uiKEKIndex, int uiKeyIndex, int uiKeyBits) throws CryptoException;
	
	/**
	 * 对称加密
	 * @param uiKeyIndex
	 * @param pucIV
	 * @param uiKeyType
	 * @param pucInputData
	 * @param uiFlag
	 * @param uiPadding
	 * @param pucEncKey
	 * @return
	 * @throws CryptoException
	 */
	byte[] SDF_SymEncryptWithEncKey(int uiKeyIndex, byte[] pucIV
			, int uiKeyType, byte[] pucInputData, int uiFlag, int uiPadding
			, byte[] pucEncKey) throws CryptoException;
	
	/**
	 * 对称解密
	 * @param uiKeyIndex
	 * @param pucIV
	 * @param uiKeyType
	 * @param pucInputData
	 * @param uiFlag
	 * @param uiPadding
	 * @param pucEncKey
	 * @return
	 * @throws CryptoException
	 */
	byte[] SDF_SymDecryptWithEncKey(int uiKeyIndex, byte[] pucIV
			, int uiKeyType, byte[] pucInputData, int uiFlag, int uiPadding
			, byte[] pucEncKey) throws CryptoException;
	
	/**
	 * PKCS12 生成MAC
	 * @param puiKEKIndex
	 * @param uiKeyType
	 * @param pucInputData
	 * @return
	 * @throws CryptoException
	 */
	byte[] SDF_HMACWithKEK(int puiKEKIndex, int uiKeyType, byte[] pucInputData) throws CryptoException;
	
	/**
	 * 非对称解密
	 * @param uiKeyType
	 * @param uiFlag
	 * @param pucData
	 * @param pucEncKey
	 * @param uiEncKeyLen
	 * @return
	 * @throws CryptoException
	 */
	byte[] SDF_DecryptWithEncPrivateKey(int uiKeyType
                                         , int uiFlag, byte[] pucData
                                         , byte[] pucEncKey, int uiEncKeyLen) throws CryptoException;
	
	/**
	 * 对称密钥类型的加密
	 * @param pucKEKIndex
	 * @param uiKeyIndex
	 * @param puiKeyBits
	 * @param uiPadding
	 * @param pucData
	 * @return
	 * @throws CryptoException
	 */
	byte[] SDF_SymEncryptWithKek(int pucKEKIndex, int uiKeyIndex
			, byte[] puiKeyBits, int uiPadding, byte[] pucData) throws CryptoException;
	
	/**
	 * 对称密钥类型的解密
	 * @param pucKEKIndex
	 * @param uiKeyIndex
	 * @param puiKeyBits
	 * @param uiPadding
	 * @param pucData
	 * @return
	 * @throws CryptoException
	 */
	byte[] SDF_SymDecryptWithKek(int pucKEKIndex, int uiKeyIndex
			, byte[] puiKeyBits, int uiPadding, byte[] pucData) throws CryptoException;
}
