/*
 * Implements EdDSA key generation, public key export, signing and verification of the device
 * interface by delegating to the inherited hsmCmd object. A stored key is addressed by its raw
 * index plus a usage value chosen from the key type. A caller-held key is sent with index 0 and a
 * fixed usage. Generated and exported key bytes are turned into ref structures by the inherited
 * EdDSA decoders. Each operation has an overload that forwards a null hsmIP.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto004EDDSA;
import com.quatetix.devicev4.gb.GBKeyConst;
import com.quatetix.devicev4.gb.struct.key.ByteKeyPair;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefSignature;

/**
 * EdDSA key generation, signing and verification, forwarded to hsmCmd.
 */
public abstract class CMDCrypto004EDDSA extends CMDCrypto003ECDSA implements ISDSCrypto004EDDSA {

    @Override
    public EdDSArefKeyPair generateEdDSAKeyPair(int keyBits, int curveID) throws CryptoException {
        return generateEdDSAKeyPair(keyBits, curveID, null);
    }

    @Override
    public EdDSArefKeyPair generateEdDSAKeyPair(int keyBits, int curveID, String hsmIP) throws CryptoException {
        // These are two-value checks with the same overload the SM9 code uses to require a 256-bit
        // size. curveID is checked against 1 and keyBits against 256, so other curves and sizes
        // are rejected before the device is called.
        checkArgument(curveID, 1, "Illegal EdDSA curve parameters( %s )", new Object[]{Integer.valueOf(curveID)});
        checkArgument(keyBits, 256, "Illegal EdDSA key parameters( %s )", new Object[]{Integer.valueOf(keyBits)});
        try
        {
            // The pair is generated with the fixed usage 2097408 and returned to the caller rather
            // than kept in a slot. Its raw bytes are then decoded by the inherited helpers.
            ByteKeyPair keyPair = hsmCmd.generateEdDSAKeyPair(keyBits, 2097408, curveID, hsmIP);

            EdDSArefPublicKey publicKey = decodeEdDSAPublicKey(keyPair.getPubKeyData());
            EdDSArefPrivateKey privateKey = decodeEdDSAPrivateKey(keyPair.getPriKeyData());
            return new EdDSArefKeyPair(publicKey, privateKey);
        }
        catch (CryptoException ex)
        {
            // Only the message of the device error is kept; the cause is not chained.
            throw new CryptoException("Generate (" + keyBits + "bits)EdDSA key pair error:" + ex.getMessage());
        }
    }

    @Override
    public EdDSArefPublicKey getEdDSAPublicKey(int keyIndex, int keyType) throws CryptoException {
        return getEdDSAPublicKey(keyIndex, keyType, null);
    }

    @Override
    public EdDSArefPublicKey getEdDSAPublicKey(int keyIndex, int keyType, String hsmIP) throws CryptoException {
        // The index must be at least 1 and keyType must be 2 or 1. Both values are passed as boxed
        // arguments to the same checks used elsewhere.
        checkArgument(keyIndex, Integer.valueOf(1), null, "Illegal keyIndex parameter(%s)", new Object[]{Integer.valueOf(keyIndex)});

        checkArgument(keyType, new int[]{2, 1}, "Illegal keyType parameter(%s)", new Object[]{Integer.valueOf(keyType)});

        // Stored EdDSA keys use the raw index with usage 2098176 for type 2 and 2097664 for type
        // 1. There is no slot doubling as in ECDSA generation.
        int keyUsage = keyType == 2 ? 2098176 : 2097664;
        try
        {
            byte[] pubKeyData = hsmCmd.exportPublicKey(keyIndex, keyUsage, hsmIP);

            // Exported bytes go through the same inherited decoder as generated keys, so both
            // paths yield identically built public keys.
            EdDSArefPublicKey refPublicKey = decodeEdDSAPublicKey(pubKeyData);

            return refPublicKey;
        }
        catch (CryptoException ex)
        {
            throw new CryptoException("Export EdDSA(" + keyIndex + ")" + GBKeyConst.toKeyPairName(keyType) + " error:" + ex.getMessage());
        }
    }

    @Override
    public EdDSArefSignature eddsaSign(int keyIndex, int keyType, byte[] input) throws CryptoException {
        return eddsaSign(keyIndex, keyType, input, null);
    }

    @Override
    public EdDSArefSignature eddsaSign(int keyIndex, int keyType, byte[] input, String hsmIP) throws CryptoException {
        checkArgument(keyIndex, Integer.valueOf(1), null, "Illegal keyIndex parameter(%s)", new Object[]{Integer.valueOf(keyIndex)});

        checkArgument(input, Integer.valueOf(1), null, "Input data is empty", new Object[0]);

        // Only the index and input are validated. Any keyType other than 2 selects usage 2097664.
        int keyUsage = keyType == 2 ? 2098176 : 2097664;
        try
        {
            // A null key tells the device to use the key stored at keyIndex.
            return hsmCmd.eddsaSign(keyUsage, keyIndex, null, input, hsmIP);
        }
        catch (CryptoException ex)
        {
            throw new CryptoException("Internal EdDSAsign error: " + ex.getMessage());
        }
    }

    @Override
    public EdDSArefSignature eddsaSign(EdDSArefPrivateKey refPrivateKey, byte[] input) throws CryptoException {
        return eddsaSign(refPrivateKey, input, null);
    }

    @Override
    public EdDSArefSignature eddsaSign(EdDSArefPrivateKey refPrivateKey, byte[] input, String hsmIP) throws CryptoException {
        checkArgument(refPrivateKey == null, "refPrivateKey is null");

        checkArgument(input, Integer.valueOf(1), null, "Input data is empty", new Object[0]);

        // A caller-held private key is always sent with index 0 and usage 2097664.
        int keyUsage = 2097664;
        try
        {
            return hsmCmd.eddsaSign(keyUsage, 0, refPrivateKey, input, hsmIP);
        }
        catch (CryptoException ex)
        {
            throw new CryptoException("External EdDSA signature error: " + ex.getMessage());
        }
    }

    @Override
    public boolean eddsaVerify(int keyIndex, int keyType, byte[] dataInput, EdDSArefSignature refSig) throws CryptoException {
        return eddsaVerify(keyIndex, keyType, dataInput, refSig, null);
    }

    @Override
    public boolean eddsaVerify(int keyIndex, int keyType, byte[] dataInput, EdDSArefSignature refSig, String hsmIP)
            throws CryptoException {

        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(dataInput, 1, null, "Input data is empty");
        // The data must be non-empty and the signature non-null. The device's boolean result is
        // returned directly.
        checkArgument(refSig == null, "refSig is null.");

        // As with signing, keyType is not range-checked, and any value other than 2 selects
        // 2097664.
        int keyUsage = (keyType == 2)
                ? 2098176
                : 2097664;
        try {
            return hsmCmd.eddsaVerify(keyUsage, keyIndex, null, dataInput, refSig, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Internal EdDSA verification error " + ex.getMessage());
        }
    }

    @Override
    public boolean eddsaVerify(EdDSArefPublicKey refPublicKey, byte[] dataInput, EdDSArefSignature refSig) throws CryptoException {
        return eddsaVerify(refPublicKey, dataInput, refSig, null);
    }

    @Override
    public boolean eddsaVerify(EdDSArefPublicKey refPublicKey, byte[] dataInput, EdDSArefSignature refSig, String hsmIP) throws CryptoException {

        checkArgument(refPublicKey == null, "refPublicKey is null");
        checkArgument(dataInput, 1, null, "Input data is empty");
        checkArgument(refSig == null, "refSig is null.");

        // External verification pairs the supplied public key with index 0 and the fixed usage
        // 2097664.
        int keyUsage = 2097664;
        try {
            return hsmCmd.eddsaVerify(keyUsage, 0, refPublicKey, dataInput, refSig, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("External EDDSA verification error: " + ex.getMessage());
        }
    }
}
