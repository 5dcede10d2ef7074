/*
 * Static crypto helpers: symmetric encryption and decryption that advance the caller's IV so the
 * next call continues the stream, HMAC, SM3 hashing of arrays and files, certificate parsing and
 * CN lookup, and SM2 signature handling. The static block registers SwxaProvider when no provider
 * named SwxaJCE exists, and the certificate and signature methods look that provider up by name.
 * SM2 signatures move between DER and a 128-byte layout holding r and s as 64-byte big-endian
 * fields, each with its upper 32 bytes zero. sm2Verify checks that layout, and
 * transSM2SignatureDER2GM produces it.
 */
package com.quatetix.sdk.common.util;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import com.quatetix.asn1.pkcs.SM2SignStructure;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import com.quatetix.asn1.x500.style.SWStyle;
import org.bouncycastle.crypto.digests.SM3Digest;
import com.quatetix.jcajce.provider.asymmetric.sm2.JCESM2PublicKey;
import com.quatetix.jce.provider.SwxaProvider;
import com.quatetix.sdk.common.exception.SDKException;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

/**
 * 密码学工具类
 */
public class CryptoUtil {


    static {
        // Runs once at class initialisation. The system property is set only when this branch
        // registers the provider.
        if (Security.getProvider("SwxaJCE") == null) {
            Security.addProvider(new SwxaProvider(null, null));
            System.setProperty("QUATETIX.SSL", "TRUE");
        }
    }


    private CryptoUtil() {
    }

    /**
     * 设置对称运算的IV参数，使下一次运算可以接续本次运算
     * <p>
     * CBC/CFB：加密时取输出数据的最后一个分组作为新IV，解密时取输入数据的最后一个分组作为新IV
     * <p>
     * OFB：输入数据与输出数据最后一个分组异或得到新IV
     * <p>
     * CTR：IV按处理的分组数自增
     * <p>
     * ECB：IV无意义
     */
    public static void setIv(boolean encrypt, String algorithmId, byte[] iv, byte[] input, byte[] out) {

        // 长度不足一个分组 直接返回
        if (input.length < iv.length) {
            // Inputs shorter than one IV-sized block leave iv untouched, so the next call reuses
            // the same IV.
            return;
        }

        // iv is changed in place, and the caller's array carries the chaining state into the next
        // symmEncrypt or symmDecrypt call. For CBC and CFB the next IV is the last ciphertext
        // block, which is out when encrypting and input when decrypting.
        if ("CBC".equalsIgnoreCase(algorithmId) || "CFB".equalsIgnoreCase(algorithmId)) {
            if (encrypt) {
                System.arraycopy(out, out.length - iv.length, iv, 0, iv.length);
            } else {
                System.arraycopy(input, input.length - iv.length, iv, 0, iv.length);
            }
        }
        //OFB：输入与输出异或得到下一个IV
        else if ("OFB".equalsIgnoreCase(algorithmId)) {
            for (int i = 0; i < iv.length; i++) {
                // In OFB each block is input XOR keystream, so XORing the last input and output
                // blocks recovers the last keystream block, which becomes the next IV.
                iv[i] = (byte) (input[input.length - iv.length + i] ^ out[out.length - iv.length + i]);
            }
        } else if ("CTR".equalsIgnoreCase(algorithmId)) {
            // Counts whole blocks only. A trailing partial block is dropped, so 40 bytes with a
            // 16-byte IV give 2.
            int unInv = input.length / iv.length;
            int unSize = iv.length;
            // 只有一个分组时IV自增1，逐字节进位
            if (unInv == 1) {
                // Adds 1 with carry from the last byte. For example, ...0x12 0xFF becomes ...0x13
                // 0x00, and an IV of all 0xFF wraps to all zeros.
                for (int i = unSize - 1; i >= 0; i--) {
                    if (iv[i] != (byte) 0xff) {
                        iv[i]++;
                        break;
                    } else {
                        iv[i] = 0;
                    }
                }
                return;
            }
            byte[] pbInv = new byte[4];
            pbInv[3] = (byte) (unInv & 0x000000FF);
            pbInv[2] = (byte) ((unInv >> 8) & 0x000000FF);
            pbInv[1] = (byte) ((unInv >> 16) & 0x000000FF);
            pbInv[0] = (byte) ((unInv >> 24) & 0x000000FF);

            // IV加上分组数，iNumFlag为进位
            int iOfVal = 0;
            int iNumFlag = 0;
            // The first four steps add one byte of the big-endian block count plus the carry.
            // After that only the carry moves on, and the loop stops once it is 0. For example, an
            // IV ending 0x00 0xFE plus 3 blocks gives 0xFE+3 = 0x101, which leaves 0x01 with carry
            // 1, then 0x00+1 = 0x01, so the IV ends ...0x01 0x01. A carry out of the first byte is
            // dropped.
            for (int i = 0; i < unSize; i++) {
                if (i < 4) {
                    iOfVal = (pbInv[3 - i] & 0xff) + (iv[unSize - 1 - i] & 0xff) + iNumFlag;
                } else {
                    if (iNumFlag == 0) {
                        break;
                    }
                    iOfVal = (iv[unSize - 1 - i] & 0xff) + iNumFlag;
                }
                iv[unSize - 1 - i] = (byte) (iOfVal & 0xff);
                iNumFlag = iOfVal >> 8;
            }
        }
    }

    /**
     * @param encrypt       true加密，false解密
     * @param alg           算法名称 如SM4,AES
     * @param mode          加密模式 OFB,CBC,CFB,ECB,CTR
     * @param paddingType   填充类型
     * @param key           密钥
     * @param iv            向量
     * @param inData        输入数据
     * @return 返回计算后的数据
     */
    private static byte[] symmOperate(boolean encrypt, String alg, String mode, String paddingType, byte[] key, byte[] iv, byte[] inData) {
        try {
            // The three names are joined with slashes into a JCE transformation, such as
            // "SM4/CBC/" followed by the padding name.
            String algorithm = alg + "/" + mode + "/" + paddingType;
            Cipher cipher = Cipher.getInstance(algorithm, SwxaProviderUtil.getProvider());
            SecretKey secretKey = new SecretKeySpec(key, alg);
            IvParameterSpec ivParameterSpec;
            // ECB takes no IV, so iv is neither passed nor updated. Every other mode needs a
            // non-null iv, because IvParameterSpec rejects null.
            if ("ECB".equalsIgnoreCase(mode)) {
                cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, secretKey);
            } else {
                ivParameterSpec = new IvParameterSpec(iv);
                cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
            }
            // One doFinal handles the whole input, so each call is a complete operation.
            // Continuity between calls comes only from the IV update below.
            byte[] outData = cipher.doFinal(inData);
            if (!"ECB".equalsIgnoreCase(mode)) {
                setIv(encrypt, mode, iv, inData, outData);
            }
            return outData;
        } catch (SDKException e) {
            throw e;
        } catch (Exception e) {
            throw new SDKException(e.getMessage(), e);
        }
    }

    /**
     * @param alg         算法名称 如SM4,AES
     * @param mode        加密模式 OFB,CBC,CFB,ECB,CTR
     * @param paddingType 填充类型
     * @param key         密钥
     * @param iv          向量
     * @param inData      输入的明文数据
     * @return 返回计算后的密文
     */
    public static byte[] symmEncrypt(String alg, String mode, String paddingType, byte[] key, byte[] iv, byte[] inData) {
        return symmOperate(true, alg, mode, paddingType, key, iv, inData);
    }

    /**
     * @param alg         算法名称 如SM4,AES
     * @param mode        加密模式 OFB,CBC,CFB,ECB,CTR
     * @param paddingType 填充类型
     * @param key         密钥
     * @param iv          向量
     * @param inData      输入的密文数据
     * @return 返回计算后的明文数据
     */
    public static byte[] symmDecrypt(String alg, String mode, String paddingType, byte[] key, byte[] iv, byte[] inData) {
        return symmOperate(false, alg, mode, paddingType, key, iv, inData);
    }

    /**
     * Hmac运算并获取结果
     *
     * @param alg         算法，拼接在"HMAC"之后
     * @param key         密钥
     * @param inData      源数据
     * @return 返回计算后得到的Hmac
     */
    public static byte[] hMac(String alg, byte[] key, byte[] inData) {
        try {
            // For example, alg "SM3" gives "HMACSM3". The MAC length equals that digest's output
            // length.
            String algorithm = "HMAC" + alg;
            Mac mac = Mac.getInstance(algorithm, SwxaProviderUtil.getProvider());
            SecretKey secretKey = new SecretKeySpec(key, "AES");
            mac.init(secretKey);
            mac.update(inData);
            return mac.doFinal();
        } catch (SDKException e) {
            throw e;
        } catch (Exception e) {
            throw new SDKException(e.getMessage(), e);
        }
    }


    /**
     * 计算SM3哈希
     *
     * @param inData 待计算哈希的原始字节数据
     * @return 32字节的SM3哈希值
     */
    public static byte[] sm3Digest(byte[] inData) {
        try {
            // 创建SM3摘要计算器
            SM3Digest sm3Digest = new SM3Digest();

            // 计算哈希
            sm3Digest.update(inData, 0, inData.length);
            byte[] output = new byte[sm3Digest.getDigestSize()];
            sm3Digest.doFinal(output, 0);

            return output;
        } catch (Exception e) {
            throw new SDKException("Error calculating SM3 hash", e);
        }
    }


    /**
     * 计算文件的SM3哈希
     *
     * @param inFilePath 文件路径
     * @return 32字节的SM3哈希值
     */
    public static byte[] sm3DigestFile(String inFilePath) {
        try {
            SM3Digest sm3Digest = new SM3Digest();
            try (InputStream inputStream = Files.newInputStream(Paths.get(inFilePath))) {
                // Reads 1 MiB at a time, so a large file is hashed without being loaded whole.
                byte[] buffer = new byte[1024 * 1024];
                int readLen;
                while ((readLen = inputStream.read(buffer)) > 0) {
                    sm3Digest.update(buffer, 0, readLen);
                }
            } catch (Exception e) {
                // Open and read failures, including a missing file, are rethrown without their
                // cause. The outer catch then wraps this SDKException in another with the hash
                // error message.
                throw new SDKException("file sm3Digest error");
            }
            byte[] output = new byte[sm3Digest.getDigestSize()];
            sm3Digest.doFinal(output, 0);
            return output;
        } catch (Exception e) {
            throw new SDKException("Error calculating SM3 hash", e);
        }
    }

    /**
     * 证书base64解析证书对象
     *
     * @param certData 证书base64
     * @return 证书
     */
    public static X509Certificate getCertificateFromSpec(String certData) throws CertificateException, NoSuchProviderException {
        // Uses the Bouncy Castle decoder, which skips whitespace, so line-wrapped Base64 is
        // accepted. Non-Base64 input throws before the factory runs.
        byte[] certD = Base64.decode(certData);
        CertificateFactory factory = CertificateFactory.getInstance("X509", "SwxaJCE");
        return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(certD));
    }


    /**
     * 从证书中获取用户名 cn 属性
     *
     * @param x509Certificate 证书对象
     * @return userName cn，无CN时返回null
     */
    public static String getCNFromCertificate(X509Certificate x509Certificate) {
        X500Principal x500Principal = x509Certificate.getSubjectX500Principal();
        X500Name x500Name = X500Name.getInstance(x500Principal.getEncoded());
        RDN[] rdns = x500Name.getRDNs(SWStyle.CN);
        if (rdns.length == 0) {
            return null;
        }
        // If several CN values exist, the first in encoded order is returned, and only the first
        // attribute of a multi-valued RDN is read.
        return rdns[0].getFirst().getValue().toString();

    }

    public static void main(String[] args) {
        // Manual check. X500Principal reads the string in RFC 2253 order, which lists RDNs in
        // reverse of their encoding, so the first CN in encoded order is CN=33 and this prints 33.
        String subject = "CN=xxx,O=1,Ou=2,CN=33";
        X500Principal principal = new X500Principal(subject);
        X500Name x500Name = X500Name.getInstance(principal.getEncoded());
        RDN[] rdns = x500Name.getRDNs(SWStyle.CN);
        if (rdns.length == 0) {
            throw new IllegalArgumentException("没有CN项");
        }
        System.out.println(rdns[0].getFirst().getValue().toString());
    }

    /**
     * 使用公钥验证签名
     *
     * @param publicKey 公钥
     * @param data      原文数据
     * @param signData  签名数据，GMT0016格式，128字节
     * @throws SDKException 签名无效时抛出
     */
    public static void sm2Verify(PublicKey publicKey,
                                 byte[] data,
                                 byte[] signData) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, SignatureException, IOException {
        // Only JCESM2PublicKey instances pass. Any other key type gets the same message as a null
        // key.
        if (publicKey == null || !(publicKey instanceof JCESM2PublicKey)) {
            throw new IllegalArgumentException("公钥为空");
        }

        if (data == null || data.length < 1) {
            throw new IllegalArgumentException("原文数据为空");
        }

        if (signData == null) {
            throw new IllegalArgumentException("签名为空");
        }

        // The layout check runs before any crypto. Length and zero-field problems therefore raise
        // IllegalArgumentException, while a well-formed but wrong signature raises SDKException.
        if (!checkSignature(signData)) {
            throw new IllegalArgumentException("签名必须符合GMT0016规范6.4.8章节定义，长度为128字节");
        }

        // r is read from bytes 0 to 63 and s from bytes 64 to 127, both unsigned big-endian. For
        // example, r = 1 is 63 zero bytes followed by 0x01.
        BigInteger r = BigIntegers.fromUnsignedByteArray(signData, 0, 64);
        BigInteger s = BigIntegers.fromUnsignedByteArray(signData, 64, 64);
        SM2SignStructure sm2SignStructure = new SM2SignStructure(r, s);
        // The provider verifies the DER form, so r and s are re-encoded through SM2SignStructure
        // first.
        byte[] asn1Data = sm2SignStructure.getEncoded("DER");
        Signature signature = Signature.getInstance("SM3WithSM2", "SwxaJCE");
        signature.initVerify(publicKey);
        signature.update(data);
        boolean valid = signature.verify(asn1Data);
        if (!valid) {
            throw new SDKException("签名无效");
        }
    }

    /**
     * Accepts exactly 128 bytes in which each 64-byte half has its upper 32 bytes all zero and its
     * lower 32 bytes not all zero. r and s must therefore be non-zero and fit in 32 bytes.
     */
    private static boolean checkSignature(byte[] signData) {
        if (signData.length != 128) {
            return false;
        }
        if (!Arrays.areAllZeroes(signData, 0, 32)) {
            return false;
        }
        if (Arrays.areAllZeroes(signData, 32, 32)) {
            return false;
        }
        if (!Arrays.areAllZeroes(signData, 64, 32)) {
            return false;
        }
        if (Arrays.areAllZeroes(signData, 96, 32)) {
            return false;
        }
        return true;
    }


    /**
     * Converts a DER SEQUENCE of two INTEGERs into the 128-byte layout used by sm2Verify. r is
     * right-aligned to end at byte 63 and s to end at byte 127, with zeros before each.
     */
    public static byte[] transSM2SignatureDER2GM(byte[] sm2SignatureDER) {
        ASN1Sequence seq = DERSequence.getInstance(sm2SignatureDER);
        if (seq.size() != 2) {
            throw new IllegalArgumentException("sm2 der signature sequence size is " + seq.size());
        }

        int dataLen;

        Enumeration e = seq.getObjects();
        // toByteArray is two's complement, so a 32-byte value with its top bit set comes out as 33
        // bytes starting with 0x00.
        byte[] data = ASN1Integer.getInstance(e.nextElement()).getValue().toByteArray();
        dataLen = data.length;
        byte[] signatureGM = new byte[128];
        // Only that 33-byte case may exceed 32 bytes. A 31-byte r starts at offset 33, and a
        // 33-byte r starts at 31, which puts its leading zero inside the zero padding.
        if (dataLen > 32 && (dataLen != 33 || data[0] != 0)) {
            throw new IllegalArgumentException("sm2 der signature r length is " + dataLen);
        }

        System.arraycopy(data, 0, signatureGM, 64 - dataLen, dataLen);
        data = ASN1Integer.getInstance(e.nextElement()).getValue().toByteArray();
        dataLen = data.length;
        if (dataLen > 32 && (dataLen != 33 || data[0] != 0)) {
            throw new IllegalArgumentException("sm2 der signature s length is " + dataLen);
        }

        System.arraycopy(data, 0, signatureGM, 128 - dataLen, dataLen);
        return signatureGM;

    }
}
