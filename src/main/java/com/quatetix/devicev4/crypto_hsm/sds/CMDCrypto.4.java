/*
 * Imports key-encryption keys and produces key check values by handing work to an HSM command
 * object. The two-argument inputKEK delegates to the three-argument form, which validates its
 * input, calls hsmCmd, and rewraps any CryptoException. genKCV encrypts zeroed input under the
 * given key.
 */
package com.quatetix.devicev4.crypto_hsm.sds;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmd;
import com.quatetix.devicev4.gb.GBKeyConst;
import com.quatetix.devicev4.gb.struct.key.ByteKeyPair;
import com.quatetix.devicev4.gb.struct.key.IDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.IDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefSignature;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefSignature;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECIESrefCipher;
import com.quatetix.devicev4.util.ECDSAUtil;

public class CMDCrypto extends AbstractCrypto {

    private HSMCmd hsmCmd;

     
  @Override
    public void inputKEK(int keyIndex, byte[] key) throws CryptoException {
        // A null hsmIP is passed through to hsmCmd unchanged.
        inputKEK(keyIndex, key,null);
    }
 @Override
    public void inputKEK(int keyIndex, byte[] key,String hsmIP) throws CryptoException {
        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        // A null or empty key is rejected before the HSM is contacted.
        checkArgument((key == null || key.length == 0), "key is null");

        try {
            hsmCmd.inputKEK(keyIndex, key,hsmIP);
        } catch (CryptoException ex) {
            // The message names the failing key index, and the original exception is kept as the
            // cause.
            throw new CryptoException("inputKEK(No." + keyIndex + ") error: " + ex.getMessage(), ex);
        }
    }
  @Override
    public byte[] genKCV(int keyIndex) throws CryptoException {

        try {
            // Both data arrays are freshly allocated eight-byte zero arrays, so the result depends
            // only on the key at keyIndex.
            return encrypt(2049, keyIndex, new byte[8], new byte[8]);
        } catch (Exception ex) {
            // Any exception, not only CryptoException, is rewrapped here.
            throw new CryptoException("genKCV error：" + ex.getMessage(), ex);
        }

    }
}
