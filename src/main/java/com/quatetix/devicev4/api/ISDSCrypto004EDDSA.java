package com.quatetix.devicev4.api;

import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefSignature;

/**
 * EdDSA operations. Only key generation, public-key read, signing and verification are declared.
 * generateEdDSAKeyPair takes only keyType and keyIndex, with no length or curve argument, and
 * returns the pair. Every method has an hsmName variant, and sign and verify also take key objects
 * directly. Signatures are EdDSArefSignature values, passed unchanged to the verify methods.
 */
public interface ISDSCrypto004EDDSA {
	/**创建EDDSA密钥对
	 * @param keyType
	 * @param keyIndex
	 * @return EdDSArefKeyPair
	 * @throws CryptoException
	 */
	public abstract EdDSArefKeyPair generateEdDSAKeyPair(int keyType, int keyIndex) throws CryptoException;

	/**指定HSM设备，创建EDDSA密钥对
	 * @param keyType
	 * @param keyIndex
	 * @param hsmName
	 * @return EdDSArefKeyPair
	 * @throws CryptoException
	 */
	public abstract EdDSArefKeyPair generateEdDSAKeyPair(int keyType, int keyIndex, String hsmName) throws CryptoException;

	/**获取指定类型EDDSA密钥公钥
	 * @param keyType
	 * @param keyIndex
	 * @return EdDSArefPublicKey
	 * @throws CryptoException
	 */
	public abstract EdDSArefPublicKey getEdDSAPublicKey(int keyType, int keyIndex) throws CryptoException;

	/**指定HSM设备，获取EDDSA密钥公钥
	 * @param keyType
	 * @param keyIndex
	 * @param hsmName
	 * @return EdDSArefPublicKey
	 * @throws CryptoException
	 */
	public abstract EdDSArefPublicKey getEdDSAPublicKey(int keyType, int keyIndex, String hsmName) throws CryptoException;

	/**使用指定类型EDDSA密钥签名
	 * @param keyType
	 * @param keyIndex
	 * @param input
	 * @return EdDSArefSignature
	 * @throws CryptoException
	 */
	public abstract EdDSArefSignature eddsaSign(int keyType, int keyIndex, byte[] input) throws CryptoException;

	/**指定HSM设备，使用EDDSA密钥签名
	 * @param keyType
	 * @param keyIndex
	 * @param data
	 * @param hsmName
	 * @return EdDSArefSignature
	 * @throws CryptoException
	 */
	public abstract EdDSArefSignature eddsaSign(int keyType, int keyIndex, byte[] data, String hsmName) throws CryptoException;

	/**
	 * 使用指定EDDSA密钥签名
	 * @param privateKey
	 * @param input
	 * @return EdDSArefSignature
	 * @throws CryptoException
	 */
	public abstract EdDSArefSignature eddsaSign(EdDSArefPrivateKey privateKey, byte[] input) throws CryptoException;

	/**指定HSM设备，使用指定的EDDSA签名
	 * @param privateKey
	 * @param input
	 * @param hsmName
	 * @return EdDSArefSignature
	 * @throws CryptoException
	 */
	public abstract EdDSArefSignature eddsaSign(EdDSArefPrivateKey privateKey, byte[] input, String hsmName) throws CryptoException;

	/**
	 * 验证EDDSA密钥SIGN
	 * @param keyType
	 * @param keyIndex
	 * @param input
	 * @param signature
	 * @return boolean
	 * @throws CryptoException
	 */
	public abstract boolean eddsaVerify(int keyType, int keyIndex, byte[] input, EdDSArefSignature signature) throws CryptoException;

	/**指定HSM设备，使用EDDSA验签
	 * @param keyType
	 * @param keyIndex
	 * @param input
	 * @param signature
	 * @param hsmName
	 * @return boolean
	 * @throws CryptoException
	 */
	public abstract boolean eddsaVerify(int keyType, int keyIndex, byte[] input, EdDSArefSignature signature, String hsmName) throws CryptoException;

	/**使用指定的EDDSA公钥验签
	 * @param publicKey
	 * @param input
	 * @param signature
	 * @return boolean
	 * @throws CryptoException
	 */
	public abstract boolean eddsaVerify(EdDSArefPublicKey publicKey, byte[] input, EdDSArefSignature signature) throws CryptoException;

	/**指定HSM设备，使用指定的EDDSA公钥验签
	 * @param publicKey
	 * @param input
	 * @param signature
	 * @param hsmName
	 * @return boolean
	 * @throws CryptoException
	 */
	public abstract boolean eddsaVerify(EdDSArefPublicKey publicKey, byte[] input, EdDSArefSignature signature, String hsmName) throws CryptoException;
}
