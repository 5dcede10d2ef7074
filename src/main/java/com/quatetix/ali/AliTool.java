/*
 * Converts an SM2 key pair delivered in a DER-encoded digital envelope into a public key plus a
 * private key produced by the device. The Base64 overload checks for null and decodes both inputs,
 * then defers to the byte overload. That overload parses the envelope with SM2EnvelopedKey and
 * repacks its parts into the device structures. It then calls envelopKey2Lmk on the ISDSCrypto
 * instance from SwxaDeviceFactory and concatenates the two encoded keys.
 */
package com.quatetix.ali;

import org.bouncycastle.asn1.ASN1Sequence;
import com.quatetix.asn1.pkcs.SM2CipherStructure;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto;
import org.bouncycastle.util.Arrays;
import com.quatetix.util.BigIntegerUitl;
import org.bouncycastle.util.encoders.Base64;

/**
 * {@code AliTool} 阿里云转Lmk密钥工具类.
 */
public class AliTool {

    /**
     * 将Base64编码的SM2数字信封转换为LMK加密的密钥对
     *
     * @return Base64编码的转换结果
     */
    public static String sm2EnvelopToLmk(String lmkKeyPair, String envelop) throws CryptoException {
        // Only null is rejected here; an empty string decodes to an empty array, which the
        // 200-byte length check of the byte overload then refuses.
        if (lmkKeyPair == null) {
            throw new IllegalArgumentException("The lmkKeyPair should not be empty");
        }
        if (envelop == null) {
            throw new IllegalArgumentException("The envelop should not be empty");
        }
        byte[] out = sm2EnvelopToLmk(Base64.decode(lmkKeyPair), Base64.decode(envelop));
        return Base64.toBase64String(out);
    }

    /**
     * 将SM2数字信封转换为LMK加密的密钥对
     *
     * @param lmkKeyPair 传入byte类型的数组,长度必须是endPubkey 104bytes封装格式 encPrikey 96bytes
     * @param envelop    DER编码的SM2数字信封
     * @return 公钥与LMK加密私钥拼接后的数据
     * @throws CryptoException 设备打开失败异常
     */
    public static byte[] sm2EnvelopToLmk(byte[] lmkKeyPair, byte[] envelop) throws CryptoException {
        // All 200 bytes must be present, but only the last 32 (offsets 168 to 199) are read below,
        // as the material for the SM2refPrivateKey passed to the device.
        if (lmkKeyPair == null || lmkKeyPair.length != 200) {
            throw new IllegalArgumentException("The lmkKeyPair length should be 200");
        }

        if (envelop == null) {
            throw new IllegalArgumentException("The envelop should not be empty");
        }
        // 截取lmkKey pubKeyLength=104 , priKeyLength = 96
        byte[] encPriKey = Arrays.copyOfRange(lmkKeyPair, 168, 200);
        // 设置加密私钥
        com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey encKey = new com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey(encPriKey);

        // 从字节数组获取数字信封的加密密钥和SM2公钥
        SM2EnvelopedKey sm2EnvelopedKey = SM2EnvelopedKey.getInstance(ASN1Sequence.getInstance(envelop));
        SM2CipherStructure sm2CipherStructure = sm2EnvelopedKey.getSymEncryptedKey();
        byte[] pubKey = sm2EnvelopedKey.getSm2PublicKey().getOctets();
        // 非对称与对称算法标识
        int AsymCAlgID = 0x00020000;
        int SymmAlgID = 0x00002001;
        byte[] X = BigIntegerUitl.asUnsigned32ByteArray(sm2CipherStructure.getX());
        byte[] Y = BigIntegerUitl.asUnsigned32ByteArray(sm2CipherStructure.getY());
        byte[] M = sm2CipherStructure.getM();
        byte[] C = sm2CipherStructure.getC();
        // SM2refCipher takes C before M, the reverse of the order in which they were fetched, so
        // the argument order must follow the constructor.
        com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher sm2refCipher =
                new com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher(X, Y, C, M);
        // The first byte of the public-key bit string is skipped and the next 64 bytes are split
        // in half: for a 65-byte key, x is bytes 1 to 32 and y is bytes 33 to 64.
        byte[] x = Arrays.copyOfRange(pubKey, 1, 33);
        byte[] y = Arrays.copyOfRange(pubKey, 33, 65);
        com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey sm2refPublicKey =
                new com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey(x, y);
        // Only the first 32 bytes of the encrypted private key bit string enter the device
        // envelope; any later bytes are dropped.
        byte[] sm2refEncPrivateKey = Arrays.copyOfRange(sm2EnvelopedKey.getSm2EncryptedPrivateKey().getBytes(), 0, 32);
        com.quatetix.devicev4.gb.struct.key.sm2.SM2refEnvelopedKey sm2refEnvelopedKey =
                new com.quatetix.devicev4.gb.struct.key.sm2.SM2refEnvelopedKey(AsymCAlgID, SymmAlgID,
                        sm2refCipher, sm2refPublicKey, sm2refEncPrivateKey);
        // 调用接口
        ISDSCrypto crypto = SwxaDeviceFactory.getInstance();
        // The device's encoded reply is decoded into a fresh SM2refPrivateKey so that its size and
        // re-encoding can be taken below.
        byte[] sm2PriKeyECB = crypto.envelopKey2Lmk(encKey.encode(), sm2refEnvelopedKey.encode());

        com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey sm2SM2refPrivateKey = new com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey();
        sm2SM2refPrivateKey.decode(sm2PriKeyECB);
        // Copy lengths come from size(true) and the data from encode(true), so the two must agree;
        // the output holds the public key directly followed by the private key.
        int pubLen = sm2refPublicKey.size(true);
        int priLen = sm2SM2refPrivateKey.size(true);
        byte[] out = new byte[pubLen + priLen];
        System.arraycopy(sm2refPublicKey.encode(true), 0, out, 0, pubLen);
        System.arraycopy(sm2SM2refPrivateKey.encode(true), 0, out, pubLen, priLen);
        return out;
    }
}
