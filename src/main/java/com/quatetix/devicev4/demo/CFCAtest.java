/*
 * Runs two calls to SWC_AML_Encrypt_GCM on a device-backed ISDSCrypto and prints each result as
 * hex. main must construct the class first, because the constructor assigns the static crypto
 * field that test, test1 and getCiphertext all read. test passes a fixed Base64 ciphertext
 * together with explicit key data. test1 passes nulls for the key data and builds its ciphertext
 * through getCiphertext, which calls crypto.sm2Encrypt and Base64-encodes selected fields of the
 * result.
 */
package com.quatetix.devicev4.demo;

import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.devicev4.util.encoders.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class CFCAtest {
    /**
     * Static but assigned only by the constructor, so it stays null until a CFCAtest is created.
     * Calling test, test1 or getCiphertext before that throws a NullPointerException.
     */
    private static ISDSCrypto crypto = null ;

    public CFCAtest() throws CryptoException {
        // The configuration path is relative, so it resolves against the process working
        // directory.
        crypto = SwxaDeviceFactory.getInstance("com.quatetix.devicev4.crypto_hsm.SDSCryptoFactory","./crypto-v5/swsds.ini") ;
    }


    public static void main(String[] args) throws Exception {
        new CFCAtest();
        test();
        test1();

    }

    /**
     * @Description  数字证书导入解密
     */
    public static void test1() throws Exception {
        //非对称算法标志
        int sm2Alg = 132096;//SM2加密模式
        int sm2KeyIndex = 0x00000001;//密钥索引
        byte[] Epin = BytesUtil.hex2bytes("2E4C3B49AA0B82EE9C862E1D0960CABC") ;
        byte[] Erc = getCiphertext() ;
        byte[] Rs = BytesUtil.hex2bytes("EC2E48067F3ABB0BC30FEDA6019D3161");
        byte[] U = BytesUtil.hex2bytes("5A323030383939393030303031305F303031");
        //对称算法标志
        int symmetricAlg = 8256;//对称算法加密模式
        int InternalKeyIndex = 0x00000001;//内部密钥索引
        // 向量IV
        byte[] IV = BytesUtil.hex2bytes( "BB20CA9353F1D3F65FA23AB0FA748E77");
        byte[] AAD = "1111".getBytes(StandardCharsets.UTF_8) ;
        int mode = 8194;
        // Unlike test, this passes null for both the asymmetric key and the external key data, and
        // uses index 1 for both key indexes.
        byte[] bytes = crypto.SWC_AML_Encrypt_GCM(sm2Alg, sm2KeyIndex, null, mode, Epin, Erc, Rs, U, symmetricAlg, InternalKeyIndex, null, IV, AAD);
        System.out.println(BytesUtil.bytes2hex(bytes));
    }

    /**
     * @Description  数字证书
     */
    public static void test() throws Exception {
        //非对称算法标志
        int sm2Alg = 131072;
        int sm2KeyIndex = 0x00000000;//密钥索引
        // Prefixes the 32 decoded key bytes with the bytes BytesUtil.int2bytes(256) returns, so
        // the result length is that prefix length plus 32.
        byte[] asymmetricKey = mergeBytes(BytesUtil.int2bytes(256),BytesUtil.hex2bytes("6CBD16C347FE628F113A6066613B43EA288B2ED767C41183109C254655380FF3")) ;
        byte[] Epin = BytesUtil.hex2bytes("2E4C3B49AA0B82EE9C862E1D0960CABC") ;
        // Erc holds the Base64 text of the decoded bytes, not the raw bytes, which is the same
        // form getCiphertext returns for test1.
        byte[] Erc = Base64.encode(BytesUtil.hex2bytes("B37A80DC7C17AEE66E21C2C03658A65F7442F54CE3E3D2389577BFBDC7027C3C7570DFFE2DEEE94623CF989F1908C0575D4AF2B6E4EF5888BB31B5094CB6066E6BAD5B4E9FCC39DE5A3A8A91D337DE0268F76E1CE0AFB2B072904683A1432C307D8FEF39F0ED5A1DDD851E759333F7E63ACAFB9041FC1BA6939B2AF8FD884D01"));
        byte[] Rs = BytesUtil.hex2bytes("EC2E48067F3ABB0BC30FEDA6019D3161");
        byte[] U = BytesUtil.hex2bytes("5A323030383939393030303031305F303031");
        //对称算法标志
        int symmetricAlg = 8256;//对称算法加密模式
        int InternalKeyIndex = 0x00000000;//内部密钥索引
        byte[] OutgoingKeyData = BytesUtil.hex2bytes("AC0ABB36FBE359B84CCBED9B67870FA3");//外部密钥数据
        // 向量IV
        byte[] IV = BytesUtil.hex2bytes( "BB20CA9353F1D3F65FA23AB0FA748E77");
        byte[] AAD = "1111".getBytes(StandardCharsets.UTF_8) ;
        int mode = 8194;
        byte[] bytes = crypto.SWC_AML_Encrypt_GCM(sm2Alg, sm2KeyIndex, asymmetricKey, mode, Epin, Erc, Rs, U, symmetricAlg, InternalKeyIndex, OutgoingKeyData, IV, AAD);
        System.out.println(BytesUtil.bytes2hex(bytes));
    }



    /**
     * Concatenates the two arrays. For a 4-byte data1 and a 32-byte data2, the result is 36 bytes
     * with data2 starting at index 4. A null argument throws a NullPointerException.
     */
    public static byte[] mergeBytes(byte[] data1, byte[] data2) {
        byte[] data3 = new byte[data1.length + data2.length];
        System.arraycopy(data1, 0, data3, 0, data1.length);
        System.arraycopy(data2, 0, data3, data1.length, data2.length);
        return data3;
    }

    public static byte[] getCiphertext() throws Exception {
        SM2refCipher sm2refCipher = crypto.sm2Encrypt(1, 2, BytesUtil.hex2bytes("4024F33084D9E2B38FC4003D661A3EC2BB20CA9353F1D3F65FA23AB0FA748E77")) ;
        byte[] x = sm2refCipher.getX();
        byte[] y = sm2refCipher.getY();
        byte[] m = sm2refCipher.getM();
        byte[] c = sm2refCipher.getC();
        // Keeps only the first 32 bytes of the C field, and System.arraycopy throws if c is
        // shorter than 32 bytes.
        byte[] C = new byte[32];
        System.arraycopy(c,0,C,0,32);

        //组装加密结构x+y+m+c
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        buf.write(x);
        buf.write(y);
        buf.write(m);
        buf.write(C);

        byte[] bytes = buf.toByteArray() ;
        byte[] encode1 = Base64.encode(bytes);
        int length1 = encode1.length;

        return  encode1 ;
    }
}
