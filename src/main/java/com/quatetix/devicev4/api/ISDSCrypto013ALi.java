package com.quatetix.devicev4.api;

import com.quatetix.devicev4.gb.struct.key.IRSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refSignature;

public interface ISDSCrypto013ALi {
    /**
     * 将CLMK保护的密钥明文信息(生成的密钥，或是导入的密钥)按LMK的加密方式进行加密，并输出相应的LMK加密后的信息
     *
     * @param pucKey  待加密的密钥明文信息
     * @param szCLMK  CLMK
     * @return LMK加密后的信息
     * @throws CryptoException
     */
    byte[] envelopKey2Lmk( byte[] pucKey, byte[] szCLMK) throws CryptoException;

    /**
     * 将CLMK保护的密钥明文信息(生成的密钥，或是导入的密钥)按LMK的加密方式进行加密(根据userId)，并输出相应的LMK加密后的信息
     *
     * @param pucKey  待加密的密钥明文信息
     * @param szCLMK  CLMK
     * @param userId  用户ID
     * @return LMK加密后的信息
     * @throws CryptoException
     */
    byte[] envelopKey2Lmk( byte[] pucKey, byte[] szCLMK, String userId) throws CryptoException;

    /**
     * 通过卡flash
     * 生成一个新的随机对称密钥(第一层)，用LMK保护，并返回该第一层密钥所代表的密钥密文，返回值为LMK加密后的密钥密文(明文加密)+算法标识(4字节)+加密后的密钥校验值
     *
     * @param algID 算法标识
     * @return
     * @throws CryptoException
     */
    byte[] generateKeyWithLMK(int algID) throws CryptoException;

    /**
     * 通过卡flash
     * 生成一个新的随机对称密钥(第一层)，用LMK保护，并返回该第一层密钥所代表的密钥密文，返回值为LMK加密后的密钥密文(明文加密)+算法标识(4字节)+加密后的密钥校验值
     *
     * @param algID   算法标识
     * @param userId  用户ID
     * @return
     * @throws CryptoException
     */
    byte[] generateKeyWithLMK(int algID, String userId) throws CryptoException;


    /**
     * 	通过卡flash 生成一个SM2密钥对，并用LMK加密私钥分量。
     *
     * @return  返回的SM2密钥对
     * @throws CryptoException
     */
    SM2refKeyPair generateSM2KeyPairWithLMK(int KeySize) throws CryptoException;

    /**
     * 	通过卡flash 生成一个SM2密钥对，并用LMK加密私钥分量。
     *
     * @param userId    用户ID
     * @return
     * @throws CryptoException
     */
    SM2refKeyPair generateSM2KeyPairWithLMK(int KeySize, String userId) throws CryptoException;

    /**
     * 通过卡flash
     * 产生RSA密钥对，并分别用LMK加密
     *
     * @param KeySize
     * @return
     * @throws CryptoException
     */
    RSArefKeyPair generateRSAKeyPairWithLMK(int KeySize) throws CryptoException;

    /**
     * 通过卡flash
     * 产生RSA密钥对，并分别用LMK加密
     *
     * @param KeySize
     * @param userId            用户ID
     * @return
     * @throws CryptoException
     */
    RSArefKeyPair generateRSAKeyPairWithLMK(int KeySize, String userId) throws CryptoException;

    /**
     * 通过卡flash
     * FLASH中指定位置的密钥，对指定数据进行加解密，如果用户授权码不为空，则需要对数据进行加密
     *
     * @param uiFlashIndex      FLSHA中索引号(该索引号从FlashZone中获取索引)
     * @param uiAlgID           01表示输入数据采用hex编码，02表示输入数据不采用hex编码
     * @param pucData           待加密数据
     * @param puLmkData_IV      LMK加密时的IV，当用户授权码不为空时有用
     * @return
     * @throws CryptoException
     */
    byte[] encryptWithCipherKey(int uiFlashIndex, byte[] uiAlgID, byte[] pucData,
                               byte[] puLmkData_IV) throws CryptoException;

    /**
     * 通过卡flash
     * FLASH中指定位置的密钥，对指定数据进行加解密
     *
     * @param uiFlashIndex      FLSHA中索引号(该索引号从FlashZone中获取索引)
     * @param uiAlgID           01表示输入数据采用hex编码，02表示输入数据不采用hex编码
     * @param pucData           待加密数据
     * @param puLmkData_IV      LMK加密时的IV，当用户授权码不为空时有用
     * @param userId            用户ID
     * @return
     * @throws CryptoException
     */
    byte[] encryptWithCipherKey(int uiFlashIndex, byte[] uiAlgID, byte[] pucData,
                               byte[] puLmkData_IV, String userId) throws CryptoException;

    /**
     * 通过卡flash
     * E-Flash 中的某个对称(SYM)密钥密文进行解密或密文输出
     *
     * @param uiFlashIndex      FLSHA中索引号(该索引号从FlashZone中获取索引)
     * @param uiAlgID           01表示输入数据采用hex编码，02表示输入数据不采用hex编码
     * @param pucData           待解密数据
     * @param puLmkData_IV      LMK加密时的IV，当用户授权码不为空时有用
     * @return
     * @throws CryptoException
     */
    byte[] decryptWithCipherKey(int uiFlashIndex, byte[] uiAlgID, byte[] pucData,
                               byte[] puLmkData_IV) throws CryptoException;

    /**
     * 通过卡flash
     * E-Flash 中的某个对称(SYM)密钥密文进行解密或密文输出
     *
     * @param uiFlashIndex      FLSHA中索引号(该索引号从FlashZone中获取索引)
     * @param uiAlgID           01表示输入数据采用hex编码，02表示输入数据不采用hex编码
     * @param pucData           待解密数据
     * @param puLmkData_IV      LMK加密时的IV，当用户授权码不为空时有用
     * @param userId            用户ID
     * @return
     * @throws CryptoException
     */
    byte[] decryptWithCipherKey(int uiFlashIndex, byte[] uiAlgID, byte[] pucData,
                               byte[] puLmkData_IV, String userId) throws CryptoException;

    /**
     * 通过卡flash
     * FLASH中指定位置的密钥，对指定数据进行加解密，如果用户授权码不为空，则需要对数据进行加密
     *
     * @param uiFlashIndex      FLSHA中索引号(该索引号从FlashZone中获取索引)
     * @param pucIV             IV初始化向量，长度为16字节
     * @param pucAAD            认证数据
     * @param pucData           待加密数据
     * @param puLmkData_IV      LMK加密时的IV，当用户授权码不为空时有用
     * @return
     * @throws CryptoException
     */
    byte[] encryptWithCipherKeyGCM(int uiFlashIndex, byte[] pucIV, byte[] pucAAD,
                                  byte[] pucData, byte[] puLmkData_IV) throws CryptoException;

    /**
     * 通过卡flash
     * FLASH中指定位置的密钥，对指定数据进行加解密，如果用户授权码不为空，则需要对数据进行加密
     *
     * @param uiFlashIndex      FLSHA中索引号(该索引号从FlashZone中获取索引)
     * @param pucIV             IV初始化向量，长度为16字节
     * @param pucAAD            认证数据
     * @param pucData           待加密数据
     * @param puLmkData_IV      LMK加密时的IV，当用户授权码不为空时有用
     * @param userId            用户ID
     * @return
     * @throws CryptoException
     */
    byte[] encryptWithCipherKeyGCM(int uiFlashIndex, byte[] pucIV, byte[] pucAAD,
                                  byte[] pucData, byte[] puLmkData_IV, String userId)
            throws CryptoException;


    /**
     * 通过卡flash 给FLASH中指定索引位置的密钥，对指定数据进行加解密
     *
     * @param uiFlashIndex      FLASH 中索引号(该索引号从FlashZone中获取密钥索引)
     * @param pucIV             IV初始化向量，长度为16字节
     * @param pucAAD            认证数据
     * @param pucData
     * @param puLmkData_IV      LMK加密时的IV，当用户授权码不为空时有用
     * @return
     * @throws CryptoException
     */
    byte[] decryptWithCipherKeyGCM(int uiFlashIndex, byte[] pucIV, byte[] pucAAD,
                                  byte[] pucData, byte[] puLmkData_IV) throws CryptoException;


    /**
     * 通过卡flash 给FLASH中指定索引位置的密钥，对指定数据进行加解密
     *
     * @param uiFlashIndex      FLASH 中索引号(该索引号从FlashZone中获取密钥索引)
     * @param pucIV             IV初始化向量，长度为16字节
     * @param pucAAD            认证数据
     * @param pucData
     * @param puLmkData_IV      LMK加密时的IV，当用户授权码不为空时有用
     * @param userId            用户ID
     * @return
     * @throws CryptoException
     */
    byte[] decryptWithCipherKeyGCM(int uiFlashIndex, byte[] pucIV, byte[] pucAAD,
                                  byte[] pucData, byte[] puLmkData_IV, String userId)
            throws CryptoException;
    /**
     * 使用加密的SM2私钥对数据做签名
     *
     * @param privateKey   加密的SM2私钥
     * @param pucData      数据
     * @return
     * @throws CryptoException
     */
    SM2refSignature sm2SignWithEncryptedKey(SM2refPrivateKey privateKey, byte[] pucData) throws CryptoException;

    /**
     * 使用加密的SM2私钥对数据做签名
     *
     * @param privateKey   加密的SM2私钥
     * @param pucData      数据
     * @param userId       用户ID
     * @return
     * @throws CryptoException
     */
    SM2refSignature sm2SignWithEncryptedKey(SM2refPrivateKey privateKey, byte[] pucData,
                                            String userId)
            throws CryptoException;

    /**
     * 使用加密的SM2私钥对数据做解密
     *
     * @param privateKey   加密的SM2私钥
     * @param cipher       SM2密文
     * @return
     * @throws CryptoException
     */
    byte[] sm2DecryptWithEncryptedKey(SM2refPrivateKey privateKey, SM2refCipher cipher) throws CryptoException;

    /**
     * 使用加密的SM2私钥对数据做解密
     *
     * @param privateKey   加密的SM2私钥
     * @param cipher       SM2密文
     * @param userId       用户ID
     * @return
     * @throws CryptoException
     */
    byte[] sm2DecryptWithEncryptedKey(SM2refPrivateKey privateKey, SM2refCipher cipher, String userId)
            throws CryptoException;

    /**
     * 使用加密的RSA私钥对输入数据做私钥运算
     *
     * @param privateKey   加密的RSA私钥
     * @param pucData      数据
     * @return
     * @throws CryptoException
     */
    byte[] rsaPrivateKeyOperationWithEncryptedKey(IRSArefPrivateKey privateKey,
                                                  byte[] pucData) throws CryptoException;

    /**
     * 使用加密的RSA私钥对输入数据做私钥运算
     *
     * @param privateKey   加密的RSA私钥
     * @param pucData      数据
     * @param userId       用户ID
     * @return
     * @throws CryptoException
     */
    byte[] rsaPrivateKeyOperationWithEncryptedKey(IRSArefPrivateKey privateKey,
                                                  byte[] pucData, String userId)
            throws CryptoException;

    /**
     * 将第二层密钥密文(KEK保护的对称密钥)的密钥从第2层转换到第1层，并输出相应的LMK加密后的信息
     *
     * @param uiWLSKLen 第2层密钥密文的长度
     * @param uiDataLen 待加密数据的长度
     * @param szWLSK_1  第2层密钥密文
     * @param pucIV     初始化向量IV
     * @param pucData   待加密的数据
     * @param szEnVer   加密后的数据
     * @return
     * @throws CryptoException
     */
    byte[] encryptFromKEKToLMK(int uiWLSKLen, int uiDataLen, byte[] szWLSK_1, byte[] pucIV, byte[] pucData,
                               byte[] szEnVer) throws CryptoException;

    /**
     * 将第二层密钥密文(KEK保护的对称密钥)的密钥从第2层转换到第1层，并输出相应的LMK加密后的信息
     *
     * @param uiWLSKLen 第2层密钥密文的长度
     * @param uiDataLen 待加密数据的长度
     * @param szWLSK_1  第2层密钥密文
     * @param pucIV     初始化向量IV
     * @param pucData   待加密的数据
     * @param szEnVer   加密后的数据
     * @param userId    用户ID
     * @return
     * @throws CryptoException
     */
    byte[] encryptFromKEKToLMK(int uiWLSKLen, int uiDataLen, byte[] szWLSK_1, byte[] pucIV,
                               byte[] pucData, byte[] szEnVer, String userId)
            throws CryptoException;

    /**
     * 将第1层密钥(LMK保护)转换到第2层(KEK保护)，并输出相应的KEK加密后的信息
     *
     * @param uiWLSKLen 传入的第2层密钥的长度(输入时，传入00表示输入的密钥为明文，传入02表示输入的密钥为LMK加密的密钥密文)
     * @param uiDataLen 待加密数据的长度
     * @param szWLSK_1  传入的第1层密钥密文(Lmk加密的密钥密文，或明文)
     * @param pucIV     初始化向量IV
     * @param pucData   返回的第2层密钥密文(KEK保护对称密钥的密文)
     * @param szEnVer   加密后的数据
     * @return
     * @throws CryptoException
     */
    byte[] encryptFromLMKToKEK(int uiWLSKLen, int uiDataLen, byte[] szWLSK_1, byte[] pucIV,
                               byte[] pucData, byte[] szEnVer)
            throws CryptoException;

    /**
     * 将第1层密钥(LMK保护)转换到第2层(KEK保护)，并输出相应的KEK加密后的信息
     *
     * @param uiWLSKLen 传入的第2层密钥的长度(输入时，传入00表示输入的密钥为明文，传入02表示输入的密钥为LMK加密的密钥密文)
     * @param uiDataLen 待加密数据的长度
     * @param szWLSK_1  传入的第1层密钥密文(Lmk加密的密钥密文，或明文)
     * @param pucIV     初始化向量IV
     * @param pucData   返回的第2层密钥密文(KEK保护对称密钥的密文)
     * @param szEnVer   加密后的数据
     * @param userId    用户ID
     * @return
     * @throws CryptoException
     */
    byte[] encryptFromLMKToKEK(int uiWLSKLen, int uiDataLen, byte[] szWLSK_1, byte[] pucIV,
                                byte[] pucData, byte[] szEnVer, String userId)
            throws CryptoException;

    /**
     * 根据标签获取索引
     *
     * @param uiKetType    1 SM2密钥对/2 RSA密钥对/3 对称密钥
     * @param puiFlashId   应用的标签
     * @return
     * @throws CryptoException
     */
    int getIndexByLabel(int uiKetType, byte[] puiFlashId) throws CryptoException;

    /**
     * 根据标签获取索引
     *
     * @param uiKetType    1 SM2密钥对/2 RSA密钥对/3 对称密钥
     * @param puiFlashId   应用的标签
     * @param userId       用户ID
     * @return
     * @throws CryptoException
     */
    int getIndexByLabel(int uiKetType, byte[] puiFlashId, String userId)
            throws CryptoException;

    /**
     * 根据索引获取标签
     *
     * @param uiKetType    1 SM2密钥对/2 RSA密钥对/3 对称密钥
     * @param puiFlashId   FLASH中的编号
     * @param puiZoneId    区域号
     * @return
     * @throws CryptoException
     */
    byte[] getLabelByIndex(int uiKetType, int puiFlashId, int puiZoneId) throws CryptoException;

    /**
     * 根据索引获取标签
     *
     * @param uiKetType    1 SM2密钥对/2 RSA密钥对/3 对称密钥
     * @param puiFlashId   FLASH中的编号
     * @param puiZoneId    区域号
     * @param userId       用户ID
     * @return
     * @throws CryptoException
     */
    byte[] getLabelByIndex(int uiKetType, int puiFlashId, int puiZoneId, String userId)
            throws CryptoException ;
}
