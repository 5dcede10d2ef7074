package com.quatetix.devicev4.api;

import com.quatetix.devicev4.gb.struct.key.SyncInfoDataSt;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refSignature;

/**
 * SM2 operations, with the same addressing patterns as the RSA interface. generateSM2KeyPair with
 * a single int takes keyIndex and returns the pair. With three ints it takes keyType, keyIndex and
 * keyLength and returns nothing. Encryption yields an SM2refCipher, and decryption takes that same
 * type back. Signing yields an SM2refSignature, which the verify methods take. By name, only
 * getSM2PublicKey, sm2Sign and sm2Decrypt are declared, so encrypt and verify for a named key go
 * through the public key object returned by getSM2PublicKey. That getter takes isSignKey to choose
 * which public key under the name is returned. keyAgreement_SM2 takes keyType and keyIndex
 * together with local public and private key objects, the remote public and temporary public keys,
 * the wanted keyLength and both IDs, and returns raw bytes. sm2SyncImportKeyPair exists only in
 * the hsmName form and returns a SyncInfoDataSt.
 */
public interface ISDSCrypto002SM2 {

	/**获取指定类型、指定索引值的SM2公钥
	 * @param keyType
	 * @param keyIndex
	 * @return
	 * @throws CryptoException
	 */
	public abstract SM2refPublicKey getSM2PublicKey(int keyType, int keyIndex) throws CryptoException;

	
	/**生成指定序号的SM2密钥对
	 * @param keyIndex
	 * @return
	 * @throws CryptoException
	 */
	public abstract SM2refKeyPair generateSM2KeyPair(int keyIndex) throws CryptoException;

	/**指定HSM设备，获取指定类型、指定索引值的SM2公钥
	 * @param keyType
	 * @param keyIndex
	 * @param hsmName
	 * @return
	 * @throws CryptoException
	 */
	public abstract SM2refPublicKey getSM2PublicKey(int keyType, int keyIndex, String hsmName) throws CryptoException;
	
	/**指定HSM设备，生成指定序号的SM2密钥对
	 * @param keyIndex
	 * @param hsmName
	 * @return
	 * @throws CryptoException
	 */
	public abstract SM2refKeyPair generateSM2KeyPair(int keyIndex, String hsmName) throws CryptoException;

	/**生成SM2密钥对
	 * @param keyType
	 * @param keyIndex
	 * @param keyLength
	 * @throws CryptoException
	 */
	public abstract void generateSM2KeyPair(int keyType, int keyIndex, int keyLength) throws CryptoException;

	/**指定HSM设备，生成SM2密钥对
	 * @param keyType
	 * @param keyIndex
	 * @param keyLength
	 * @param hsmName
	 * @throws CryptoException
	 */
	public abstract void generateSM2KeyPair(int keyType, int keyIndex, int keyLength, String hsmName) throws CryptoException;
	
	/**导入SM2密钥对
	 * @param keyType
	 * @param keyIndex
	 * @param publicKey
	 * @param privateKey
	 * @throws CryptoException
	 */
	public abstract void sm2ImportKeyPair(int keyType, int keyIndex, SM2refPublicKey publicKey, SM2refPrivateKey privateKey) throws CryptoException;

	/**指定HSM设备，导入SM2密钥对
	 * @param keyType
	 * @param keyIndex
	 * @param publicKey
	 * @param privateKey
	 * @param hsmName
	 * @throws CryptoException
	 */
	public abstract void sm2ImportKeyPair(int keyType, int keyIndex, SM2refPublicKey publicKey, SM2refPrivateKey privateKey, String hsmName)
			throws CryptoException;

	/**删除指定类型、指定索引值密钥
	 * @param keyType
	 * @param keyIndex
	 * @throws CryptoException
	 */
	public abstract void deleteSM2KeyPair(int keyType, int keyIndex) throws CryptoException;

	/**删除指定HSM设备，指定类型、指定索引值密钥
	 * @param keyType
	 * @param keyIndex
	 * @param hsmName
	 * @throws CryptoException
	 */
	public abstract void deleteSM2KeyPair(int keyType, int keyIndex, String hsmName) throws CryptoException;

	/**使用指定类型、指定索引值的SM2公钥加密数据
	 * @param keyType
	 * @param keyIndex
	 * @param input
	 * @return
	 * @throws CryptoException
	 */
	public abstract SM2refCipher sm2Encrypt(int keyType, int keyIndex, byte[] input) throws CryptoException;

	/**指定HSM设备，使用指定类型、指定索引值的SM2公钥加密数据
	 * @param keyType
	 * @param keyIndex
	 * @param input
	 * @param hsmName
	 * @return
	 * @throws CryptoException
	 */
	public abstract SM2refCipher sm2Encrypt(int keyType, int keyIndex, byte[] input, String hsmName) throws CryptoException;

	/**使用指定类型、指定索引值的SM2私钥解密数据
	 * @param keyType
	 * @param keyIndex
	 * @param input
	 * @return
	 * @throws CryptoException
	 */
	public abstract byte[] sm2Decrypt(int keyType, int keyIndex, SM2refCipher input) throws CryptoException;

	/**指定HSM设备，使用指定类型、指定索引值的SM2私钥解密数据
	 * @param keyType
	 * @param keyIndex
	 * @param input
	 * @param hsmName
	 * @return
	 * @throws CryptoException
	 */
	public abstract byte[] sm2Decrypt(int keyType, int keyIndex, SM2refCipher input, String hsmName) throws CryptoException;

	/**使用指定的SM2公钥加密数据
	 * @param publicKey
	 * @param input
	 * @return
	 * @throws CryptoException
	 */
	public abstract SM2refCipher sm2Encrypt(SM2refPublicKey publicKey, byte[] input) throws CryptoException;

	/**指定HSM设备，使用指定的SM2公钥加密数据
	 * @param publicKey
	 * @param input
	 * @param hsmName
	 * @return
	 * @throws CryptoException
	 */
	public abstract SM2refCipher sm2Encrypt(SM2refPublicKey publicKey, byte[] input, String hsmName) throws CryptoException;

	/**使用指定的SM2私钥解密数据
	 * @param privateKey
	 * @param input
	 * @return
	 * @throws CryptoException
	 */
	public abstract byte[] sm2Decrypt(SM2refPrivateKey privateKey, SM2refCipher input) throws CryptoException;

	/**指定HSM设备，使用指定的SM2私钥解密数据
	 * @param privateKey
	 * @param input
	 * @param hsmName
	 * @return
	 * @throws CryptoException
	 */
	public abstract byte[] sm2Decrypt(SM2refPrivateKey privateKey, SM2refCipher input, String hsmName) throws CryptoException;

	/**SM2签名
	 * @param keyType
	 * @param keyIndex
	 * @param input
	 * @return
	 * @throws CryptoException
	 */
	public abstract SM2refSignature sm2Sign(int keyType, int keyIndex, byte[] input) throws CryptoException;

	/**指定HSM设备SM2签名
	 * @param keyType
	 * @param keyIndex
	 * @param input
	 * @param hsmName
	 * @return
	 * @throws CryptoException
	 */
	public abstract SM2refSignature sm2Sign(int keyType, int keyIndex, byte[] input, String hsmName) throws CryptoException;

	/**SM2验签
	 * @param keyType
	 * @param keyIndex
	 * @param input
	 * @param sm2sign
	 * @return
	 * @throws CryptoException
	 */
	public abstract boolean sm2Verify(int keyType, int keyIndex, byte[] input, SM2refSignature sm2sign) throws CryptoException;

	/**指定HSM设备SM2验签
	 * @param keyType
	 * @param keyIndex
	 * @param input
	 * @param sm2sign
	 * @param hsmName
	 * @return
	 * @throws CryptoException
	 */
	public abstract boolean sm2Verify(int keyType, int keyIndex, byte[] input, SM2refSignature sm2sign, String hsmName) throws CryptoException;

	/**使用指定的SM2密钥签名
	 * @param privateKey
	 * @param input
	 * @return
	 * @throws CryptoException
	 */
	public abstract SM2refSignature sm2Sign(SM2refPrivateKey privateKey, byte[] input) throws CryptoException;

	/**指定HSM设备，使用指定的SM2密钥签名
	 * @param privateKey
	 * @param data
	 * @param hsmName
	 * @return
	 * @throws CryptoException
	 */
	public abstract SM2refSignature sm2Sign(SM2refPrivateKey privateKey, byte[] data, String hsmName) throws CryptoException;

	/**使用指定的SM2公钥验签
	 * @param publicKey
	 * @param data
	 * @param signature
	 * @return
	 * @throws CryptoException
	 */
	public abstract boolean sm2Verify(SM2refPublicKey publicKey, byte[] data, SM2refSignature signature) throws CryptoException;

	/**指定HSM设备，使用指定的SM2公钥验签
	 * @param publicKey
	 * @param data
	 * @param sm2sign
	 * @param hsmName
	 * @return
	 * @throws CryptoException
	 */
	public abstract boolean sm2Verify(SM2refPublicKey publicKey, byte[] data, SM2refSignature sm2sign, String hsmName) throws CryptoException;

	/**使用指定类型、指定索引值的SM2密钥协商
	 * @param keyType
	 * @param keyIndex
	 * @param localpublicKey
	 * @param localprivateKey
	 * @param remotepublicKey
	 * @param remoteTmppublicKey
	 * @param keyLength
	 * @param localID
	 * @param remoteID
	 * @return
	 * @throws CryptoException
	 */
	public abstract byte[] keyAgreement_SM2( int keyType,  int keyIndex, SM2refPublicKey localpublicKey,
			SM2refPrivateKey localprivateKey, SM2refPublicKey remotepublicKey, SM2refPublicKey remoteTmppublicKey,
			int keyLength, byte[] localID, byte[] remoteID) throws CryptoException;

	/**使用指定的HSM设备，指定类型、指定索引值的密钥执行SM2密钥协商
	 * @param keyType
	 * @param keyIndex
	 * @param localpublicKey
	 * @param localprivateKey
	 * @param remotepublicKey
	 * @param remoteTmppublicKey
	 * @param keyLength
	 * @param localID
	 * @param remoteID
	 * @param hsmName
	 * @return
	 * @throws CryptoException
	 */
	public abstract byte[] keyAgreement_SM2(int keyType, int keyIndex, SM2refPublicKey localpublicKey,
			SM2refPrivateKey localprivateKey, SM2refPublicKey remotepublicKey, SM2refPublicKey remoteTmppublicKey,
			int keyLength, byte[] localID, byte[] remoteID, String hsmName) throws CryptoException;

	/**通过密钥名称获取SM2公钥
	 * @param keyName
	 * @param isSignKey
	 * @return
	 * @throws CryptoException
	 */
	public abstract SM2refPublicKey getSM2PublicKey(String keyName, boolean isSignKey) throws CryptoException;

	/**使用指定名称的SM2密钥签名
	 * @param keyName
	 * @param input
	 * @return
	 * @throws CryptoException
	 */
	public abstract SM2refSignature sm2Sign(String keyName, byte[] input) throws CryptoException;

	/**使用指定名称的SM2私钥解密数据
	 * @param keyName
	 * @param input
	 * @return
	 * @throws CryptoException
	 */
	public abstract byte[] sm2Decrypt(String keyName, SM2refCipher input) throws CryptoException;

	/**指定HSM设备，同步导入指定类型、指定索引值的SM2密钥对
	 * @param keyType
	 * @param keyIndex
	 * @param encuripublicKey
	 * @param encuripivkey
	 * @param hsmName
	 * @return
	 * @throws CryptoException
	 */
	public abstract  SyncInfoDataSt  sm2SyncImportKeyPair(int keyType, int keyIndex, SM2refPublicKey encuripublicKey, SM2refPrivateKey encuripivkey, String hsmName)
			throws CryptoException;
}
