package com.quatetix.devicev4.api;

import com.quatetix.devicev4.gb.struct.key.changhongecdsa.ECCSignature;
import com.quatetix.devicev4.gb.struct.key.changhongecdsa.ECCrefCurveParam;
import com.quatetix.devicev4.gb.struct.key.changhongecdsa.ECCrefKeyPair;
import com.quatetix.devicev4.gb.struct.key.changhongecdsa.ECCrefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.changhongecdsa.ECCrefPublicKey;

/**
 * 两片式ECDSA扩展接口
 */
public interface ISDSCrypto012ChangHong {

    /**
     * 初始化Secp256k1椭圆曲线
     * @throws CryptoException
     */
    void SDF_InitECC_Secp256k1() throws CryptoException ;
    /**
     * 根据ECC椭圆曲线参数生成密钥对
     * @param iKeySize  密钥类型
     * @param eccrefCurveParam  椭圆曲线参数
     * @throws CryptoException
     */
    void SWCSM_GenerateECCKeyPair_ECDSA(int iKeySize, ECCrefCurveParam eccrefCurveParam) throws CryptoException;
    /**
     * 根据椭圆曲线算法生成密钥对
     * @param iKeySize  密钥类型
     * @param iKeyBits  密钥的模长，单位为比特
     * @param eccrefCurveParam  椭圆曲线参数
     * @return
     * @throws CryptoException
     */
    ECCrefKeyPair SDF_GenerateKeyPair_ECDSA(int iKeySize, int iKeyBits,
                                            ECCrefCurveParam eccrefCurveParam) throws CryptoException;

    /**
     * 外部ECC签名
     * @param uiAlgID   签名算法标识
     * @param pucPrivateKey 签名者私钥
     * @param pucData   待签名的数据
     * @param uiDataLength  待签名数据长度
     * @return
     * @throws CryptoException
     */
    ECCSignature SDF_ExternalSign_ECDSA(int uiAlgID, ECCrefPrivateKey pucPrivateKey,
                                        byte[] pucData, int uiDataLength) throws CryptoException;
    /**
     * 外部ECC验签
     * @param uiAlgID   签名算法标识
     * @param pucPublicKey  签名者公钥
     * @param pucData   待验证的数据
     * @param uiDataLength  待验证的数据长度
     * @param pucSignature  待验证的数字签名
     * @return
     * @throws CryptoException
     */
    boolean SDF_ExternalVerify_ECDSA(int uiAlgID, ECCrefPublicKey pucPublicKey, byte[] pucData,
                                     int uiDataLength, ECCSignature pucSignature) throws CryptoException;
    /**
     * 内部ECC 签名
     * @param uiIPKIndex  内部ECC签名私钥索引
     * @param uiAlgID   签名算法标识
     * @param pucData   待签名的数据
     * @param uiDataLength  待签名数据长度
     * @return
     * @throws CryptoException
     */
    ECCSignature SDF_InternalSign_ECDSA_Ex(int uiIPKIndex, int uiAlgID, byte[] pucData,
                                           int uiDataLength) throws CryptoException;

    /**
     * 内部ECC验签
     * @param uiISKIndex  内部ECC签名公钥索引
     * @param uiAlgID   签名算法标识
     * @param pucData   待验证的数据
     * @param uiDataLength  待验证的数据长度
     * @param pucSignature  待验证的数字签名
     * @return
     * @throws CryptoException
     */
    boolean SDF_InternalVerify_ECDSA_Ex(int uiISKIndex, int uiAlgID, byte[] pucData, int uiDataLength,
                                        ECCSignature pucSignature) throws CryptoException;

}
