package com.quatetix.devicev4.crypto_hsm.sds.cmd;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto015BeiJingCA;
import com.quatetix.devicev4.gb.GBAlgorithmID_SGD;
import com.quatetix.devicev4.padding.PKCS5Padding;

import java.util.List;
import javax.crypto.IllegalBlockSizeException;

/**
 * BeiJingCA functions with keys protected by a KEK, forwarded to hsmCmd.
 */
public abstract class CMDCrypto015BeiJingCA extends CMDCrypto014ShouJiDun implements ISDSCrypto015BeiJingCA {

    /**
     * @param iAlgo     算法标识值
     * @param iBits     密钥长度
     * @param iKeyIndex 已存储在密码设备内部索引 KEK 密钥的索引值
     * @param iKeyAlgo  KEK 的算法标识
     * @return 生成的密钥对数据
     * @throws CryptoException
     */
    @Override
    public List<byte[]> SDF_GenerateEncKeyPairWithKEK(int iAlgo, int iBits, int iKeyIndex, int iKeyAlgo)
        throws CryptoException
    {
        // Only the two algorithm ids named in the following checks, RSA (65536) and SM2 (131072),
        // are accepted. %08x prints 65536 as 00010000.
        checkArgument(iAlgo, new int[]{65536, 131072}, "Illegal alg parameter(%08x)", new Object[]{Integer.valueOf(iAlgo)});

        // The condition describes the failing case: it trips only for RSA (65536) with a size
        // other than 1024 or 2048, and any other algorithm passes it untouched.
        checkArgument((iAlgo == 65536) && (iBits != 1024) && (iBits != 2048), "Illegal bits parameter for RSA(%s)", Integer.valueOf(iBits));

        // Likewise this trips only for SM2 (131072) when the size is not 256, so SM2 keys are
        // always 256 bits here.
        checkArgument((iAlgo == 131072) && (iBits != 256), "Illegal alg parameter for SM2(%s)", Integer.valueOf(iBits));

        // The (value, min, max) form with min 1 and a null max means indexes start at 1 and have
        // no upper limit here.
        checkArgument(iKeyIndex, Integer.valueOf(1), null, "Illegal kekIndex parameter(%s)", new Object[]{Integer.valueOf(iKeyIndex)});

        // The KEK that wraps the new private key must be one of these two ids.
        checkArgument(iKeyAlgo, new int[]{1025, 8193}, "Illegal kekAlg parameter(%08x)", new Object[]{Integer.valueOf(iKeyAlgo)});
        try
        {
            return hsmCmd.generateEncKeyPairWithKEK(iAlgo, iBits, iKeyIndex, iKeyAlgo);
        }
        catch (CryptoException ex)
        {
            // The device error is wrapped with readable algorithm names and kept as the cause.
            throw new CryptoException("get " + GBAlgorithmID_SGD.toAllAlgoName(iAlgo) + "( bits:" + iBits + ") with No." + iKeyIndex + " kekAlg " + GBAlgorithmID_SGD.toAllAlgoName(iKeyAlgo) + " error: " + ex.getMessage(), ex);
        }
    }

    /**
     * @param signAlg       签名算法标识值
     * @param hashAlg       HASH 算法标识值
     * @param kekAlg        KEK 的加密算法标识
     * @param kekIndex      已存储在密码设备内部索引 KEK 密钥的索引值
     * @param encPrivateKey 用 KEK 加密后的私钥
     * @param data          待签名的数据
     * @return 生成的签名
     * @throws CryptoException
     */
    @Override
    public byte[] SDF_SignWithEncPrivateKey(int signAlg, int hashAlg, int kekAlg, int kekIndex, byte[] encPrivateKey, byte[] data)
        throws CryptoException
    {
        checkArgument(signAlg, new int[]{65792, 131328}, "Illegal signAlg parameter(%08x)", new Object[]{Integer.valueOf(signAlg)});

        // Zero is one of the accepted hash ids alongside 4 and 1.
        checkArgument(hashAlg, new int[]{4, 1, 0}, "Illegal hashAlg  parameter (%08x)", new Object[]{Integer.valueOf(hashAlg)});

        checkArgument(kekAlg, new int[]{1025, 8193}, "Illegal kekAlg parameter(%08x)", new Object[]{Integer.valueOf(kekAlg)});

        checkArgument(kekIndex, Integer.valueOf(1), null, "Illegal kekIndex parameter(%s)", new Object[]{Integer.valueOf(kekIndex)});

        // For arrays, the lower bound 1 requires at least one byte, so both null and empty input
        // are refused.
        checkArgument(encPrivateKey, Integer.valueOf(1), null, "Input encPrivateKey is null.", new Object[0]);

        checkArgument(data, Integer.valueOf(1), null, "Input operation data is null.", new Object[0]);
        try
        {
            return hsmCmd.signWithEncPrivateKey(signAlg, hashAlg, kekAlg, kekIndex, encPrivateKey, data);
        }
        catch (CryptoException ex)
        {
            throw new CryptoException("get signAlg:" + GBAlgorithmID_SGD.toAllAlgoName(signAlg) + " hashAlg:" + GBAlgorithmID_SGD.toAllAlgoName(hashAlg) + " kekAlg:" + GBAlgorithmID_SGD.toAllAlgoName(kekAlg) + " with No." + kekIndex + " error: " + ex.getMessage(), ex);
        }
    }

    /**
     * @param alg    算法标识值
     * @param keyIndex 已存储在密码设备内部索引 KEK 密钥的索引值
     * @param keyBits   生成密钥的长度
     * @return 用 KEK 加后的对称密钥
     * @throws CryptoException
     */
    @Override
    public byte[] SDF_GeneratSymEncKey(int alg, int keyIndex, int keyBits)
        throws CryptoException
    {
        checkArgument(alg, new int[]{1025, 8193}, "Illegal alg  parameter (%08x)", new Object[]{Integer.valueOf(alg)});

        checkArgument(keyIndex, Integer.valueOf(1), null, "Illegal kekIndex parameter(%s)", new Object[]{Integer.valueOf(keyIndex)});

        // Only 128- and 256-bit symmetric keys may be generated.
        checkArgument(keyBits, new int[]{128,256}, "Illegal keyBits parameter(%s)", new Object[]{Integer.valueOf(keyBits)});
        try
        {
            return hsmCmd.generatSymEncKey(alg, keyIndex, keyBits);
        }
        catch (CryptoException ex)
        {
            throw new CryptoException("get " + GBAlgorithmID_SGD.toAllAlgoName(alg) + " with No." + keyIndex + " keyBits:"+keyBits+" error: " + ex.getMessage(), ex);
        }
    }

    /**
     * @param alg   算法标识值
     * @param encKey     用 KEK 密钥加密过的加密密钥数据
     * @param paddingType  填充方式: 0 或 1
     * @param iv         初始向量
     * @param kekAlg  KEK 的加密算法标识
     * @param keyIndex   密码设备存储的 KEK 的索引号
     * @param data     输入的明文数据
     * @return 加密后的密文数据
     * @throws CryptoException
     */
    @Override
    public byte[] SDF_SymEncryptWithEncKey(int alg, byte[] encKey, int paddingType, byte[] iv, int kekAlg, int keyIndex, byte[] data)
        throws CryptoException
    {
        // Data may use four algorithm ids, while the KEK that wrapped encKey is limited to two of
        // them (checked below).
        checkArgument(alg, new int[]{1025, 8193, 1026, 8194}, "Illegal alg  parameter (%08x)", new Object[]{Integer.valueOf(alg)});

        checkArgument(encKey, Integer.valueOf(1), null, "Input encKey is null.", new Object[0]);

        // Only padding types 0 and 1 pass. iv is not checked and is passed through as given.
        checkArgument(paddingType, new int[]{0, 1}, "Illegal alg parameter(%s)", new Object[]{Integer.valueOf(paddingType)});

        checkArgument(kekAlg, new int[]{1025, 8193}, "Illegal kekAlg parameter(%08x)", new Object[]{Integer.valueOf(kekAlg)});

        checkArgument(keyIndex, Integer.valueOf(1), null, "Illegal kekIndex parameter(%s)", new Object[]{Integer.valueOf(keyIndex)});

        checkArgument(data, Integer.valueOf(1), null, "Input data is null.", new Object[0]);
        try
        {
            return hsmCmd.symEncryptWithEncKey(alg, encKey, paddingType, iv, kekAlg, keyIndex, data);
        }
        catch (CryptoException ex)
        {
            throw new CryptoException("get " + GBAlgorithmID_SGD.toAllAlgoName(alg) + " with No." + keyIndex + "paddingType: " + paddingType + "kekAlg: " + kekAlg + " error: " + ex.getMessage(), ex);
        }
    }

    /**
     * @param alg   算法标识值
     * @param encKey     用 KEK 密钥加密过的加密密钥数据
     * @param paddingType  填充方式: 0 或 1
     * @param iv         初始向量
     * @param kekAlg  KEK 的加密算法标识
     * @param keyIndex   密码设备存储的 KEK 的索引号
     * @param data    输入的密文数据
     * @return 解密后的明文数据
     * @throws CryptoException
     */
    @Override
    public byte[] SDF_SymDecryptWithEncKey(int alg, byte[] encKey, int paddingType, byte[] iv, int kekAlg, int keyIndex, byte[] data)
        throws CryptoException
    {
        checkArgument(alg, new int[]{1025, 8193, 1026, 8194}, "Illegal alg  parameter (%08x)", new Object[]{Integer.valueOf(alg)});

        checkArgument(encKey, Integer.valueOf(1), null, "Input encKey is null.", new Object[0]);

        // These are the same checks as the encrypt variant, so both directions accept identical
        // parameter sets.
        checkArgument(paddingType, new int[]{0, 1}, "Illegal alg parameter(%s)", new Object[]{Integer.valueOf(paddingType)});

        checkArgument(kekAlg, new int[]{1025, 8193}, "Illegal kekAlg parameter(%08x)", new Object[]{Integer.valueOf(kekAlg)});

        checkArgument(keyIndex, Integer.valueOf(1), null, "Illegal kekIndex parameter(%s)", new Object[]{Integer.valueOf(keyIndex)});

        checkArgument(data, Integer.valueOf(1), null, "Input data is null.", new Object[0]);
        try
        {
            return hsmCmd.symDecryptWithEncKey(alg, encKey, paddingType, iv, kekAlg, keyIndex, data);
        }
        catch (CryptoException ex)
        {
            throw new CryptoException("get " + GBAlgorithmID_SGD.toAllAlgoName(alg) + " with No." + keyIndex + "paddingType: " + paddingType + "kekAlg: " + kekAlg + " error: " + ex.getMessage(), ex);
        }
    }

    /**
     * @param alg HASH 算法标识
     * @param iKeyIndex 密钥索引号
     * @param pData 输入的消息数据
     * @return 输出的消息鉴别码
     * @throws CryptoException
     */
    @Override
    public byte[] SDF_HMACWithKEK(int alg, int iKeyIndex, byte[] pData) throws CryptoException {
        // Only hash ids 1, 2 and 4 are accepted for the HMAC.
        checkArgument(alg, new int[]{1, 2, 4}, "Illegal alg parameter(%08x)", new Object[]{Integer.valueOf(alg)});
        checkArgument(iKeyIndex, Integer.valueOf(1), null, "Illegal kekIndex parameter(%s)", new Object[]{Integer.valueOf(iKeyIndex)});
        checkArgument(pData, Integer.valueOf(1), null, "Input data is null.", new Object[0]);
        try
        {
            // The key comes from the internal index, and null is passed in the slot between index
            // and data.
            return hsmCmd.generateHMAC(alg, iKeyIndex, null, pData);
        }
        catch (CryptoException ex)
        {
            throw new CryptoException("get " + GBAlgorithmID_SGD.toAllAlgoName(alg) + " with kekIndex No." + iKeyIndex + " error: " + ex.getMessage(), ex);
        }
    }

    /**
     * @param kekAlg        KEK 的加密算法标识
     * @param kekIndex      已存储在密码设备内部的KEK索引，范围从1开始
     * @param encPrivateKey 用 KEK 加密后的私钥
     * @param data          待解密的密文数据
     * @param decDataAlg    解密后的数据类型
     * @return 解密后的明文
     * @throws CryptoException
     */
    @Override
    public byte[] SDF_DecryptWithEncPrivateKey(int kekAlg, int kekIndex, byte[] encPrivateKey, byte[] data, int decDataAlg)
        throws CryptoException
    {
        checkArgument(kekAlg, new int[]{1025, 8193}, "Illegal kekAlg parameter(%08x)", new Object[]{Integer.valueOf(kekAlg)});

        checkArgument(kekIndex, Integer.valueOf(1), null, "Illegal kekIndex parameter(%s)", new Object[]{Integer.valueOf(kekIndex)});

        checkArgument(encPrivateKey, Integer.valueOf(1), null, "Input encPrivateKey is null.", new Object[0]);

        // decDataAlg only has to be at least 1; no fixed list of ids is enforced here.
        checkArgument(decDataAlg, Integer.valueOf(1), null, "Illegal decDataAlg parameter(%08x)", new Object[]{Integer.valueOf(decDataAlg)});

        checkArgument(data, Integer.valueOf(1), null, "Illegal data , is empty", new Object[0]);
        try
        {
            return hsmCmd.decryptWithEncPrivateKey(kekAlg, kekIndex, encPrivateKey, data, decDataAlg);
        }
        catch (CryptoException ex)
        {
            throw new CryptoException("get " + GBAlgorithmID_SGD.toAllAlgoName(kekAlg) + " with kekIndex No." + kekIndex + " error: " + ex.getMessage(), ex);
        }
    }

    /**
     * @param uiKEKAlgID KEK 的算法标识
     * @param uiKEKIndex 密钥索引
     * @param pInData 待加密的数据
     * @param uiPaddingType 数据填充类型: 1=PKCS5Padding, 其他=无填充
     * @param iv 初始向量
     * @return 加密后的数据
     * @throws CryptoException
     */
    @Override
    public byte[] SDF_SymEncryptWithKek(int uiKEKAlgID, int uiKEKIndex, byte[] pInData, int uiPaddingType, byte[] iv)
            throws CryptoException
    {

        // This path does no argument checks of its own; the KEK id, index, iv and data reach
        // encrypt as given, apart from padding.
        byte[] dataPadding;
        try
        {
            // Type 1 pads to a 16-byte block before encryption, so the device receives the padded
            // length. For example, 20 bytes become 32 (twelve bytes of 0x0C), and exactly 16 bytes
            // become 32 (a full extra block of 0x10). Any other type sends pInData unchanged.
            if (uiPaddingType == 1) {
                dataPadding = new PKCS5Padding(16).padding(pInData);
            } else {
                dataPadding = pInData;
            }
        }
        catch (IllegalBlockSizeException e)
        {
            // The padding failure is rethrown as the single checked exception type the interface
            // declares.
            throw new CryptoException("Fail to padding", e);
        }
        return encrypt(uiKEKAlgID, uiKEKIndex, iv, dataPadding);
    }

    /**
     * @param uiKEKAlgID KEK 的算法标识
     * @param uiKEKIndex 密钥索引
     * @param pInData 待解密的数据
     * @param uiPaddingType 数据填充类型: 1=PKCS5Padding, 其他=无填充
     * @param iv 初始向量
     * @return 解密后的数据
     * @throws CryptoException
     */
    @Override
    public byte[] SDF_SymDecryptWithKek(int uiKEKAlgID, int uiKEKIndex, byte[] pInData, int uiPaddingType, byte[] iv)
            throws CryptoException
    {
        // Decryption runs first and padding is removed afterwards, only for type 1. Any other type
        // returns the raw decrypted bytes, padding included.
        byte[] decryptedData = decrypt(uiKEKAlgID, uiKEKIndex, iv, pInData);
        try
        {
            if (uiPaddingType == 1) {
                return new PKCS5Padding(16).unpadding(decryptedData);
            }
        }
        catch (Exception e)
        {
            // Any failure while stripping padding, such as a bad final pad byte, surfaces as a
            // CryptoException with the original as its cause.
            throw new CryptoException("decrypt error", e);
        }
        return decryptedData;
    }
}
