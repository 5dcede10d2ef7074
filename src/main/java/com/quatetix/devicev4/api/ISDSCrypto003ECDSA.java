package com.quatetix.devicev4.api;

import com.quatetix.devicev4.gb.struct.key.SyncInfoDataSt;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefSignature;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECIESrefCipher;

/**
 * ECDSA operations. Unlike RSA, generateECDSAKeyPair with two ints means keyType and keyIndex, and
 * it returns the pair. The four-int form takes keyType, keyIndex, keyBits and curveType and
 * returns nothing. So a two-int call means different things across these interfaces. Encryption
 * yields an ECIESrefCipher, which is the type the decrypt methods take. Signing yields an
 * ECDSArefSignature, which is the type the verify methods take. Each operation has a form
 * addressed by keyType and keyIndex and a form taking key objects, each with an hsmName variant.
 * ecdhAgreement has no hsmName variant. Its key-object form takes both the private key and the
 * peer public key as plain byte arrays rather than as ECDSAref structures, and it returns raw
 * bytes. ecdsaSyncImportKeyPair is declared only with hsmName and returns a SyncInfoDataSt.
 */
public interface ISDSCrypto003ECDSA {

	/**创建ECDSA密钥对
	 * @param keyType
	 * @param keyIndex
	 * @param keyBits
	 * @param curveType
	 * @throws CryptoException
	 */
	public abstract void generateECDSAKeyPair(int keyType, int keyIndex, int keyBits, int curveType) throws CryptoException;

	/**指定HSM设备，创建ECDSA密钥对
	 * @param keyType
	 * @param keyIndex
	 * @param keyBits
	 * @param curveType
	 * @param hsmName
	 * @throws CryptoException
	 */
	public abstract void generateECDSAKeyPair(int keyType, int keyIndex, int keyBits, int curveType, String hsmName) throws CryptoException;

	/**导入ECDSA密钥对
	 * @param keyType
	 * @param keyIndex
	 * @param publicKey
	 * @param privateKey
	 * @throws CryptoException
	 */
	public abstract void ecdsaImportKeyPair(int keyType, int keyIndex, ECDSArefPublicKey publicKey, ECDSArefPrivateKey privateKey) throws CryptoException;

	/**指定HSM设备，导入ECDSA密钥对
	 * @param keyType
	 * @param keyIndex
	 * @param publicKey
	 * @param privateKey
	 * @param hsmName
	 * @throws CryptoException
	 */
	public abstract void ecdsaImportKeyPair(int keyType, int keyIndex, ECDSArefPublicKey publicKey, ECDSArefPrivateKey privateKey, String hsmName)
			throws CryptoException;

	/**创建ECDSA密钥对
	 * @param keyType
	 * @param keyIndex
	 * @return
	 * @throws CryptoException
	 */
	public abstract ECDSArefKeyPair generateECDSAKeyPair(int keyType, int keyIndex) throws CryptoException;

	/**指定HSM设备，创建ECDSA密钥对
	 * @param keyType
	 * @param keyIndex
	 * @param hsmName
	 * @return
	 * @throws CryptoException
	 */
	public abstract ECDSArefKeyPair generateECDSAKeyPair(int keyType, int keyIndex, String hsmName) throws CryptoException;

	/**获取指定类型密钥公钥
	 * @param keyType
	 * @param keyIndex
	 * @return
	 * @throws CryptoException
	 */
	public abstract ECDSArefPublicKey getECDSAPublicKey(int keyType, int keyIndex) throws CryptoException;

	/**指定HSM设备，获取指定类型密钥公钥
	 * @param keyType
	 * @param keyIndex
	 * @param hsmName
	 * @return
	 * @throws CryptoException
	 */
	public abstract ECDSArefPublicKey getECDSAPublicKey(int keyType, int keyIndex, String hsmName) throws CryptoException;

	/**删除指定类型、指定索引值密钥
	 * @param keyType
	 * @param keyIndex
	 * @throws CryptoException
	 */
	public abstract void deleteECDSAKeyPair(int keyType, int keyIndex) throws CryptoException;

	/**指定HSM设备，删除指定类型、指定索引值密钥
	 * @param keyType
	 * @param keyIndex
	 * @param hsmName
	 * @throws CryptoException
	 */
	public abstract void deleteECDSAKeyPair(int keyType, int keyIndex, String hsmName) throws CryptoException;

	/**使用指定类型、指定索引值的ECDSA公钥加密数据
	 * @param keyType
	 * @param keyIndex
	 * @param input
	 * @return
	 * @throws CryptoException
	 */
	public abstract ECIESrefCipher ecdsaEncrypt(int keyType, int keyIndex, byte[] input) throws CryptoException;

	/**指定HSM设备，使用指定的ECDSA密钥加密数据
	 * @param keyType
	 * @param keyIndex
	 * @param input
	 * @param hsmName
	 * @return
	 * @throws CryptoException
	 */
	public abstract ECIESrefCipher ecdsaEncrypt(int keyType, int keyIndex, byte[] input, String hsmName) throws CryptoException;

	/**使用指定的ECDSA公钥加密数据
	 * @param encuripublicKey
	 * @param input
	 * @return
	 * @throws CryptoException
	 */
	public abstract ECIESrefCipher ecdsaEncrypt(ECDSArefPublicKey encuripublicKey, byte[] input) throws CryptoException;

	/**指定HSM设备，使用指定的ECDSA公钥加密数据
	 * @param encuripublicKey
	 * @param input
	 * @param hsmName
	 * @return
	 * @throws CryptoException
	 */
	public abstract ECIESrefCipher ecdsaEncrypt(ECDSArefPublicKey encuripublicKey, byte[] input, String hsmName) throws CryptoException;

	/**使用指定类型、指定索引值的ECDSA私钥解密数据
	 * @param keyType
	 * @param keyIndex
	 * @param input
	 * @return
	 * @throws CryptoException
	 */
	public abstract byte[] ecdsaDecrypt(int keyType, int keyIndex, ECIESrefCipher input) throws CryptoException;

	/**指定HSM设备，使用指定类型、指定索引值的ECDSA私钥解密数据
	 * @param keyType
	 * @param keyIndex
	 * @param input
	 * @param hsmName
	 * @return
	 * @throws CryptoException
	 */
	public abstract byte[] ecdsaDecrypt(int keyType, int keyIndex, ECIESrefCipher input, String hsmName) throws CryptoException;

	/**使用指定的ECDSA解密数据
	 * @param privateKey
	 * @param input
	 * @return
	 * @throws CryptoException
	 */
	public abstract byte[] ecdsaDecrypt(ECDSArefPrivateKey privateKey, ECIESrefCipher input) throws CryptoException;

	/**指定HSM设备，使用指定的ECDSA解密数据
	 * @param privateKey
	 * @param input
	 * @param hsmName
	 * @return
	 * @throws CryptoException
	 */
	public abstract byte[] ecdsaDecrypt(ECDSArefPrivateKey privateKey, ECIESrefCipher input, String hsmName) throws CryptoException;

	/**使用ECDSA签名
	 * @param keyType
	 * @param keyIndex
	 * @param input
	 * @return
	 * @throws CryptoException
	 */
	public abstract ECDSArefSignature ecdsaSign(int keyType, int keyIndex, byte[] input) throws CryptoException;

	/**指定HSM设备，使用ECDSA签名
	 * @param keyType
	 * @param keyIndex
	 * @param data
	 * @param hsmName
	 * @return
	 * @throws CryptoException
	 */
	public abstract ECDSArefSignature ecdsaSign(int keyType, int keyIndex, byte[] data, String hsmName) throws CryptoException;

	/**使用指定的ECDSA签名
	 * @param privateKey
	 * @param input
	 * @return
	 * @throws CryptoException
	 */
	public abstract ECDSArefSignature ecdsaSign(ECDSArefPrivateKey privateKey, byte[] input) throws CryptoException;

	/**指定HSM设备，使用指定的ECDSA签名
	 * @param privateKey
	 * @param input
	 * @param hsmName
	 * @return
	 * @throws CryptoException
	 */
	public abstract ECDSArefSignature ecdsaSign(ECDSArefPrivateKey privateKey, byte[] input, String hsmName) throws CryptoException;

	/**使用ECDSA验签
	 * @param keyType
	 * @param keyIndex
	 * @param input
	 * @param signature
	 * @return
	 * @throws CryptoException
	 */
	public abstract boolean ecdsaVerify(int keyType, int keyIndex, byte[] input, ECDSArefSignature signature) throws CryptoException;

	/**指定HSM设备，使用ECDSA验签
	 * @param keyType
	 * @param keyIndex
	 * @param input
	 * @param signature
	 * @param hsmName
	 * @return
	 * @throws CryptoException
	 */
	public abstract boolean ecdsaVerify(int keyType, int keyIndex, byte[] input, ECDSArefSignature signature, String hsmName) throws CryptoException;

	/**使用指定的ECDSA公钥验签
	 * @param publicKey
	 * @param input
	 * @param signature
	 * @return
	 * @throws CryptoException
	 */
	public abstract boolean ecdsaVerify(ECDSArefPublicKey publicKey, byte[] input, ECDSArefSignature signature) throws CryptoException;

	/**指定HSM设备，使用指定的ECDSA公钥验签
	 * @param publicKey
	 * @param input
	 * @param signature
	 * @param hsmName
	 * @return
	 * @throws CryptoException
	 */
	public abstract boolean ecdsaVerify(ECDSArefPublicKey publicKey, byte[] input, ECDSArefSignature signature, String hsmName) throws CryptoException;

	/**使用ECDSA进行ECDH密钥协商
	 * @param keyType
	 * @param keyIndex
	 * @param peerPublicKey
	 * @return
	 * @throws CryptoException
	 */
	public abstract byte[] ecdhAgreement(int keyType, int keyIndex, byte[] peerPublicKey) throws CryptoException;

	/**使用ECDSA进行ECDH密钥协商
	 * @param privateKey
	 * @param peerPublicKey
	 * @return
	 * @throws CryptoException
	 */
	public abstract byte[] ecdhAgreement(byte[] privateKey, byte[] peerPublicKey) throws CryptoException;

	/**指定HSM设备，同步导入指定类型、指定索引值的ECDSA密钥对
	 * @param keyType
	 * @param keyIndex
	 * @param encuripublicKey
	 * @param encuripivkey
	 * @param hsmName
	 * @return
	 * @throws CryptoException
	 */
	public abstract SyncInfoDataSt ecdsaSyncImportKeyPair(int keyType, int keyIndex, ECDSArefPublicKey encuripublicKey, ECDSArefPrivateKey encuripivkey, String hsmName)
			throws CryptoException;
}
