package com.quatetix.devicev4.api;

import com.quatetix.devicev4.gb.struct.key.IRSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.IRSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.SyncInfoDataSt;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefKeyPair;

/**
 * RSA operations. Keys are reached in three ways: by keyType and keyIndex, by a keyName kept in
 * the device memory dictionary, or by passing key objects directly. Watch the int overloads of
 * generateRSAKeyPair. With one int it means keyIndex and returns the pair. With two ints it means
 * keyIndex and keyLength and returns the pair. With three ints it means keyType, keyIndex and
 * keyLength and returns nothing. Adding or dropping one int argument therefore changes both the
 * meaning and the result. Deleting by index uses deleteRSAKeyPair, while deleting by name uses
 * rsaDeleteKeyPair. rsaSyncImportKeyPair is declared only with hsmName and returns a
 * SyncInfoDataSt.
 */
public abstract interface ISDSCrypto001RSA {
	/**
	 * Reads the public half of the pair stored under keyType and keyIndex. The overload with
	 * hsmName does the same on one named HSM.
	 */
	public abstract IRSArefPublicKey getRSAPublicKey(int keyType, int keyIndex) throws CryptoException;

	/**生成指定序号的RSA密钥对
	 * @param keyIndex
	 * @return
	 * @throws CryptoException
	 */
	public abstract RSArefKeyPair generateRSAKeyPair(int keyIndex) throws CryptoException;
	
	/**获取指定HSM设备，指定密钥索引值密钥对的公钥
	 * @param keyType  密钥存储类型
	 * @param keyIndex  密钥索引值
	 * @param hsmName
	 * @return
	 */
	public abstract IRSArefPublicKey getRSAPublicKey(int keyType, int keyIndex, String hsmName) throws CryptoException;

	
	/** 生成指定序号的RSA密钥对，密钥保存至密码机的内存中
	 * @param keyIndex
	 * @param hsmName
	 * @return
	 * @throws CryptoException
	 */
	public abstract RSArefKeyPair generateRSAKeyPair(int keyIndex, String hsmName) throws CryptoException;
	
	/** 生成指定序号、指定密钥长度的RSA密钥对，密钥保存至密码机内存中
	 * @param keyIndex
	 * @param keyLength
	 * @return
	 * @throws CryptoException
	 */
	public abstract RSArefKeyPair generateRSAKeyPair(int keyIndex, int keyLength) throws CryptoException;
	
	/** 生成指定序号的RSA密钥对，密钥保存至密码机的内存中
	 * @param keyIndex
	 * @param keyLength
	 * @param hsmName
	 * @return
	 * @throws CryptoException
	 */
	public abstract RSArefKeyPair generateRSAKeyPair(int keyIndex, int keyLength, String hsmName) throws CryptoException;

	
	/**生成指定类型、指定索引值的RSA密钥对
	 * @param keyType
	 * @param keyIndex
	 * @param keyLength  密钥长度 （密钥对）
	 * @throws CryptoException
	 */
	public abstract void generateRSAKeyPair(int keyType, int keyIndex, int keyLength) throws CryptoException;

	
	/**生成指定类型、指定索引值的RSA密钥对
	 * @param keyType
	 * @param keyIndex
	 * @param keyLength	 密钥长度  （密钥对）
	 * @param hsmName
	 * @throws CryptoException
	 */
	public abstract void generateRSAKeyPair(int keyType, int keyIndex, int keyLength, String hsmName) throws CryptoException;
	
	/**导入RSA密钥对
	 * @param keyType
	 * @param keyIndex
	 * @param publicKey
	 * @param privateKey
	 * @throws CryptoException
	 */
	public abstract void rsaImportKeyPair(int keyType, int keyIndex, IRSArefPublicKey publicKey, IRSArefPrivateKey privateKey)throws CryptoException;

	
	/**导入RSA密钥对
	 * @param keyType
	 * @param keyIndex
	 * @param publicKey
	 * @param privateKey
	 * @param hsmName
	 * @throws CryptoException
	 */
	public abstract void rsaImportKeyPair(int keyType, int keyIndex, IRSArefPublicKey publicKey, IRSArefPrivateKey privateKey, String hsmName)throws CryptoException;
	
	/**删除指定类型、指定索引值密钥
	 * @param keyType
	 * @param keyIndex
	 * @throws CryptoException
	 */
	public abstract void deleteRSAKeyPair(int keyType, int keyIndex) throws CryptoException;

	
	/**删除指定HSM设备，指定类型、指定索引值密钥
	 * @param keyType
	 * @param keyIndex
	 * @param hsmName
	 * @throws CryptoException
	 */
	public abstract void deleteRSAKeyPair(int keyType, int keyIndex, String hsmName) throws CryptoException;

	/**使用指定类型、指定索引值的密钥执行RSA公钥运算
	 * @param keyType
	 * @param keyIndex
	 * @param input
	 * @return
	 * @throws CryptoException
	 */
	public abstract byte[] rsaPublicKeyOperation(int keyType, int keyIndex, byte[] input)throws CryptoException;
	
	/**指定HSM设备，使用指定类型、指定索引值的密钥执行RSA公钥运算
	 * @param keyType
	 * @param keyIndex
	 * @param input
	 * @param hsmName
	 * @return
	 * @throws CryptoException
	 */
	public abstract byte[] rsaPublicKeyOperation(int keyType, int keyIndex, byte[] input, String hsmName)throws CryptoException;

	
	/**使用指定类型、指定索引值的RSA密钥对执行私钥运算
	 * @param keyType
	 * @param keyIndex
	 * @param input
	 * @return
	 * @throws CryptoException
	 */
	public abstract byte[] rsaPrivateKeyOperation(int keyType, int keyIndex, byte[] input)throws CryptoException;

	/**指定HSM设备，使用指定类型、指定索引值的RSA密钥对执行私钥运算
	 * @param keyType
	 * @param keyIndex
	 * @param input
	 * @param hsmName
	 * @return
	 * @throws CryptoException
	 */
	public abstract byte[] rsaPrivateKeyOperation(int keyType, int keyIndex, byte[] input, String hsmName)throws CryptoException;

	 /**使用指定的RSA公钥执行运算
	 * @param publicKey
	 * @param input
	 * @return
	 * @throws CryptoException
	 */
	public abstract byte[] rsaPublicKeyOperation(IRSArefPublicKey publicKey, byte[] input) throws CryptoException;

	/**指定HSM设备，使用指定的RSA公钥执行运算
	 * @param publicKey
	 * @param input
	 * @param hsmName
	 * @return
	 * @throws CryptoException
	 */
	public abstract byte[] rsaPublicKeyOperation(IRSArefPublicKey publicKey, byte[] input, String hsmName)throws CryptoException;
	
	/**使用指定的RSA私钥执行运算
	 * @param privateKey
	 * @param input
	 * @return
	 * @throws CryptoException
	 */
	public abstract byte[] rsaPrivateKeyOperation(IRSArefPrivateKey privateKey, byte[] input)throws CryptoException;

	 /**指定HSM设备，使用指定的RSA私钥执行运算
	 * @param privateKey
	 * @param input
	 * @param hsmName
	 * @return
	 * @throws CryptoException
	 */
    public abstract byte[] rsaPrivateKeyOperation(IRSArefPrivateKey privateKey, byte[] input, String hsmName)throws CryptoException;

    /** 生成指定长度的密钥对，密钥保持在密码机的内存中
	 * @param keyName
	 * @param keyBitLen
	 * @throws CryptoException
	 */
	public abstract void generateRSAKeyPair(String keyName, int keyBitLen)throws CryptoException;

	/** 通过导入密钥, 存储该密钥在密码机内存字典中.
	 * @param keyName
	 * @param publicKey
	 * @param privateKey
	 * @throws CryptoException
	 */
	public abstract void rsaImportKeyPair(String keyName, IRSArefPublicKey publicKey, IRSArefPrivateKey privateKey)throws CryptoException;

	/** 通过名字从密码机内存字典中获取RSA公钥.
	 * @param keyName
	 * @return
	 * @throws CryptoException
	 */
	public abstract IRSArefPublicKey getRSAPublicKey(String keyName)throws CryptoException;

	/** 删除指定RSA密钥对
	 * @param keyName
	 * @throws CryptoException
	 */
	public abstract void rsaDeleteKeyPair(String keyName)throws CryptoException;

   /** 公钥操作
	 * @param keyName
	 * @param intput
	 * @return
	 * @throws CryptoException
	 */
  public byte[] rsaPublicKeyOperation(String keyName, byte[] intput)throws CryptoException;

    /** 私钥操作
	 * @param keyName
	 * @param input
	 * @return
	 * @throws CryptoException
	 */
   public byte[] rsaPrivateKeyOperation(String keyName, byte[] input) throws CryptoException;
   
	/**指定HSM设备，同步导入指定类型、指定索引值的RSA密钥对
	 * @param keyType
	 * @param keyIndex
	 * @param encuripublicKey
	 * @param encuripivkey
	 * @param hsmName
	 * @return
	 * @throws CryptoException
	 */
	public abstract SyncInfoDataSt rsaSyncImportKeyPair(int keyType, int keyIndex, IRSArefPublicKey encuripublicKey, IRSArefPrivateKey encuripivkey,String hsmName) throws CryptoException;
}
