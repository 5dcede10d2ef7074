/*
 * Performs SM2 public-key encryption and private-key decryption by handing the work to a hardware
 * security module obtained from SwxaDeviceFactory. init stores the key and the device handle, and
 * processBlock then picks decryption when the key is private and encryption otherwise. Decryption
 * parses the input into an SM2CipherStructure, converts it to the device's SM2refCipher form and
 * sends it with the encoded private scalar. Encryption gets an SM2refCipher back from the device
 * and DER-encodes it through SM2CipherStructure. Device and encoding failures are rethrown as
 * RuntimeCryptoException after optional INFO logging.
 */
package com.quatetix.crypto.engines;

import com.quatetix.asn1.pkcs.SM2CipherStructure;
import com.quatetix.asn1.pkcs.SM2StructureUtil;
import org.bouncycastle.crypto.CipherParameters;
import com.quatetix.crypto.RuntimeCryptoException;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import com.quatetix.crypto.params.SM2KeyParameters;
import com.quatetix.crypto.params.SM2PrivateKeyParameters;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.devicev4.log.CryptoLogger;
import com.quatetix.net.log.logging.Level;
import com.quatetix.net.log.logging.Logger;
import com.quatetix.util.BigIntegerUitl;
import org.bouncycastle.util.encoders.Hex;

import java.io.IOException;

/**
 * SM2密码机加解密引擎
 * */
public class CipherSM2HsmEngine extends SM2Engine {

    /**
     * Shared CryptoLogger logger; the diagnostic details in this class are written only when INFO
     * is loggable.
     */
    private Logger logger = CryptoLogger.logger;
    /**
     * Set only by init, so processBlock needs init to have run first to have a device handle.
     */
    private ISDSCrypto device;

    /**
     * Accepts either a bare SM2KeyParameters or one wrapped in ParametersWithRandom, whose random
     * source is dropped; any other parameter type fails the cast with ClassCastException.
     */
    @Override
    public void init(boolean forEncryption, CipherParameters param) {
        if (param instanceof ParametersWithRandom) {
            ParametersWithRandom rParam = (ParametersWithRandom) param;
            key = (SM2KeyParameters) rParam.getParameters();
        } else {
            key = (SM2KeyParameters) param;
        }
        this.forEncryption = forEncryption;
        // A factory failure is wrapped so callers get an unchecked RuntimeCryptoException instead
        // of a checked exception.
        try {
            device = SwxaDeviceFactory.getInstance();
        } catch (Exception e) {
            throw new RuntimeCryptoException("Get HSM device instance error", e);
        }
    }

    /**
     * The direction comes from key.isPrivate(), not from forEncryption: a private key always
     * decrypts and a public key always encrypts.
     */
    @Override
    public byte[] processBlock(byte[] in, int inOff, int inLen) {
        if (key == null) {
            throw new IllegalStateException("SM2 engine not initialised");
        }
        if (key.isPrivate()) { //decrypt
            return decrypt(device, (SM2PrivateKeyParameters) key, in);
        } else { //encrypt
            return encrypt(device, key, in);
        }
    }

    /**
     * SM2私钥外部解密
     */
    private byte[] decrypt(ISDSCrypto device, SM2PrivateKeyParameters keyParam, byte[] dataInput) {

        String hsmIP = keyParam.getHsmIP();

        /**
         * 解析密文，构造 SM2refCipher 结构
         */
        SM2refCipher cipher = null;
        try {
            // Malformed input fails here; the ciphertext is logged as hex at INFO before the
            // exception is rethrown.
            SM2CipherStructure sm2Cipher = SM2CipherStructure.getInstance(dataInput);
            cipher = SM2StructureUtil.convert(sm2Cipher);
        } catch (Exception e) {
            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, "SM2 ciphertext is " + Hex.toHexString(dataInput));
            }
            throw new RuntimeCryptoException("SM2 ciphertext structure error", e);
        }

        /*
         * 从BigInteger d转换为 32位byte数组
         */
        byte[] d = BigIntegerUitl.asUnsigned32ByteArray(keyParam.getD());
        SM2refPrivateKey privateKey = new SM2refPrivateKey(d); //构造ISDS私钥

        try {
            // The device returns the plaintext directly; both the private key and the ciphertext
            // struct are passed in their encoded byte forms, with 0 and 132096 as fixed arguments
            // and hsmIP taken from the key.
            return device.SM2DecryptWithCipherKey(0, 132096, privateKey.encode(), cipher.encode(), hsmIP);
        } catch (Exception e) {
            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, "sm2PrivateKeyDecryption error");
                logger.log(Level.INFO, cipher.toString());
            }
            throw new RuntimeCryptoException("External SM2 private key decryption error", e);
        }
    }

    /**
     * SM2加密
     */
    private byte[] encrypt(ISDSCrypto device, SM2KeyParameters keyParam, byte[] dataInput) {

        String hsmIP = keyParam.getHsmIP();
        // keyIndex 0 means the public key comes from the x and y values in the parameters; any
        // other value makes the device use its own key at that index together with keyType.
        int keyIndex = keyParam.getKeyIndex();
        int keyType = keyParam.getKeyType();

        SM2refCipher cipher = null;
        if (keyIndex == 0) { //外部密钥

            /*
             * 从BigInteger x ,y转换为 32位byte数组
             */
            byte[] x = BigIntegerUitl.asUnsigned32ByteArray(keyParam.getX());
            byte[] y = BigIntegerUitl.asUnsigned32ByteArray(keyParam.getY());
            // x and y are each turned into exactly 32 unsigned bytes before building the device
            // public-key struct.
            SM2refPublicKey publicKey = new SM2refPublicKey(x, y);
            try {
                cipher = device.sm2Encrypt(publicKey, dataInput, hsmIP);
            } catch (Exception e) {
                if (logger.isLoggable(Level.INFO)) {
                    logger.log(Level.INFO, "sm2PublicKeyEncryption error");
                    logger.log(Level.INFO, "data input length :" + dataInput.length);
                }
                throw new RuntimeCryptoException("External SM2 public key encryption error", e);
            }
        } else { //内部密钥

            try {
                cipher = device.sm2Encrypt(keyIndex, keyType, dataInput, hsmIP);
            } catch (Exception e) {
                if (logger.isLoggable(Level.INFO)) {
                    logger.log(Level.INFO, "sm2PublicKeyEncryption error");
                    logger.log(Level.INFO, "data input length :" + dataInput.length);
                }
                throw new RuntimeCryptoException("Internal SM2 public key encryption error", e);
            }
        }

        /*
         * 转换成 DER密文
         */
        SM2CipherStructure cipherSt = SM2StructureUtil.convert(cipher);
        try {
            return cipherSt.getEncoded("DER");
        } catch (IOException e) {
            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, "SM2Cipher getEncoded error", e);
            }
            throw new RuntimeCryptoException("Construct SM2 ciphertext structure error", e);
        }
    }

}
