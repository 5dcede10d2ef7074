/*
 * Replaces only the signing step of SM2HsmSigner. The LMK-encrypted value in d is packed as an
 * SM2refPrivateKey, and its encoding is sent to the device's SM2SignWithCipherKey with the data
 * and the key's HSM address. The device's signature is then converted to a DER SM2SignStructure.
 */
package com.quatetix.crypto.signers;

import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.crypto.params.SM2PrivateKeyParameters;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.asn1.pkcs.SM2StructureUtil;
import com.quatetix.util.BigIntegerUitl;

import java.io.IOException;

/**
 * SM2 signing on the device with a private key encrypted under the LMK (d holds the encrypted
 * value); verification is the plain HSM signer's.
 */
public class CipherSM2HsmSigner extends SM2HsmSigner {

    @Override
    public byte[] sign(byte[] in, int inOff, int inLen) {
        if (key == null) {
            throw new IllegalStateException("SM2 sign engine not initialised");
        }
        // The key must be SM2PrivateKeyParameters. This cast runs before the try, so any other key
        // type throws ClassCastException.
        SM2PrivateKeyParameters keyParam = (SM2PrivateKeyParameters) key;
        byte[] data = java.util.Arrays.copyOfRange(in, inOff, inOff + inLen);
        try {
            SM2refPrivateKey privateKey = new SM2refPrivateKey(BigIntegerUitl.asUnsigned32ByteArray(keyParam.getD()));
            // The leading 0 and 132096 are passed as they stand for every key.
            return SM2StructureUtil.convert(SwxaDeviceFactory.getInstance()
                    .SM2SignWithCipherKey(0, 132096, privateKey.encode(), data, keyParam.getHsmIP())).getEncoded("DER");
        } catch (IOException e) {
            throw new RuntimeCryptoException("Construct SM2 signature structure error", e);
        } catch (Exception e) {
            throw new RuntimeCryptoException("External SM2 cipher private key signature error", e);
        }
    }
}
