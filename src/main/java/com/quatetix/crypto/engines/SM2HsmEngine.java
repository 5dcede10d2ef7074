/*
 * Sends SM2 encryption and decryption to the device instead of BouncyCastle, keeping the software
 * engine's DER SM2CipherStructure format. init reuses the parent's handling of key and random and
 * then fetches the device, so it must run before processBlock. Most device calls also carry the
 * key's HSM address.
 */
package com.quatetix.crypto.engines;

import com.quatetix.asn1.pkcs.SM2CipherStructure;
import com.quatetix.asn1.pkcs.SM2StructureUtil;
import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.crypto.params.SM2KeyParameters;
import com.quatetix.crypto.params.SM2PrivateKeyParameters;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.util.BigIntegerUitl;
import org.bouncycastle.crypto.CipherParameters;

import java.io.IOException;

/**
 * SM2 encryption on the device with plain keys: a device key (index > 0), a label key, or the key
 * values sent along (index 0). The ciphertext is a DER SM2CipherStructure.
 */
public class SM2HsmEngine extends SM2Engine {
    private ISDSCrypto device;

    @Override
    public void init(boolean forEncryption, CipherParameters param) {
        super.init(forEncryption, param);
        try {
            // The device is fetched after super.init, so a failure here leaves key and direction
            // already set.
            device = SwxaDeviceFactory.getInstance();
        } catch (Exception e) {
            throw new RuntimeCryptoException("Get HSM device instance error", e);
        }
    }

    @Override
    public byte[] processBlock(byte[] in, int inOff, int inLen) {
        if (key == null) {
            throw new IllegalStateException("SM2 engine not initialised");
        }
        byte[] data = java.util.Arrays.copyOfRange(in, inOff, inOff + inLen);
        String hsmIP = key.getHsmIP();
        if (forEncryption) {
            SM2refCipher cipher;
            try {
                // Index 0 means the key is outside the device, so its public coordinates are sent.
                // Any other index makes the device use its own key by index and type.
                if (key.getKeyIndex() == 0) {
                    SM2refPublicKey publicKey = new SM2refPublicKey(BigIntegerUitl.asUnsigned32ByteArray(key.getX()),
                            BigIntegerUitl.asUnsigned32ByteArray(key.getY()));
                    cipher = device.sm2Encrypt(publicKey, data, hsmIP);
                } else {
                    cipher = device.sm2Encrypt(key.getKeyIndex(), key.getKeyType(), data, hsmIP);
                }
                return SM2StructureUtil.convert(cipher).getEncoded("DER");
            } catch (IOException e) {
                throw new RuntimeCryptoException("Construct SM2 ciphertext structure error", e);
            } catch (Exception e) {
                throw new RuntimeCryptoException("SM2 public key encryption error", e);
            }
        }
        // This cast sits outside the try, so a public key used for decryption throws
        // ClassCastException directly.
        SM2PrivateKeyParameters keyParam = (SM2PrivateKeyParameters) key;
        SM2refCipher cipher;
        try {
            // Parsing has its own try so that malformed ciphertext and device failures report
            // different messages.
            cipher = SM2StructureUtil.convert(SM2CipherStructure.getInstance(data));
        } catch (Exception e) {
            throw new RuntimeCryptoException("SM2 ciphertext structure error", e);
        }
        try {
            // A label takes precedence over the index, and the label call passes no HSM address.
            // Otherwise index 0 sends d as the private key value, and any other index names a
            // device key.
            if (keyParam.getLabel() != null) {
                return device.sm2Decrypt(keyParam.getLabel(), cipher);
            } else if (keyParam.getKeyIndex() == 0) {
                SM2refPrivateKey privateKey = new SM2refPrivateKey(BigIntegerUitl.asUnsigned32ByteArray(keyParam.getD()));
                return device.sm2Decrypt(privateKey, cipher, hsmIP);
            }
            return device.sm2Decrypt(keyParam.getKeyIndex(), keyParam.getKeyType(), cipher, hsmIP);
        } catch (Exception e) {
            throw new RuntimeCryptoException("SM2 private key decryption error", e);
        }
    }
}
