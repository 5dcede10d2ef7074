/*
 * Provides DSA key generation, public key export, signing and verification by forwarding each
 * request to the inherited hsmCmd. Every overload without hsmIP passes null to its full overload.
 * The full overload checks its arguments, picks a usage code from keyType, calls hsmCmd and
 * rewraps any CryptoException with a context message. A stored key is addressed by its index with
 * a null key object, while an external key travels as an object with index 0. Generated and
 * exported keys arrive as raw bytes and pass through the inherited DSA decode helpers before they
 * are returned.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto005DSA;
import com.quatetix.devicev4.gb.GBKeyConst;
import com.quatetix.devicev4.gb.struct.key.ByteKeyPair;
import com.quatetix.devicev4.gb.struct.key.IDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.IDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefSignature;

/**
 * DSA key generation, signing and verification, forwarded to hsmCmd.
 */
public abstract class CMDCrypto005DSA extends CMDCrypto004EDDSA implements ISDSCrypto005DSA {

    /*****************************DSA接口*****************************************************************/
      @Override
    public DSArefKeyPair generateDSAKeyPair(int keySize) throws CryptoException {
        // Passing null for hsmIP leaves the choice of device to hsmCmd.
        return generateDSAKeyPair(keySize,null);
    }

      @Override
    public DSArefKeyPair generateDSAKeyPair(int keySize,String hsmIP) throws CryptoException {
        // keySize is bounded by 1024 and 4096 here, before any HSM call.
        checkArgument(keySize, 1024, 4096, 64, "Illegal parameter,DSA  keySize (%s)", keySize);
        try {
            // DSA generation uses usage 262144 and no slot. The key pair comes back as bytes to be
            // decoded.
            ByteKeyPair keyPair = hsmCmd.generateExternalKeyPair(keySize, 262144,hsmIP);
            // Either decode can throw CryptoException, and the catch below rewraps it with the key
            // size in the message.
            IDSArefPublicKey publicKey = decodeDSAPublicKey(keyPair.getPubKeyData());
            IDSArefPrivateKey privateKey = decodeDSAPrivateKey(keyPair.getPriKeyData());
            return new DSArefKeyPair(publicKey, privateKey);
        } catch (CryptoException ex) {
            // The cause is chained here, as in export. The sign and verify paths below keep only
            // the message.
            throw new CryptoException("Generate (" + keySize + ")DSA key pair error: " + ex.getMessage(), ex);
        }
    }

     @Override
    public IDSArefPublicKey getDSAPublicKey(int keyIndex, int keyType) throws CryptoException {
        return getDSAPublicKey(keyIndex,keyType,null);
    }

    @Override
    public IDSArefPublicKey getDSAPublicKey(int keyIndex, int keyType, String hsmIP) throws CryptoException {
        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        // Export accepts only keyType 1 or 2. The dsaSign and dsaVerify overloads that take an
        // index skip this check.
        checkArgument(keyType, new int[]{2, 1}, "Illegal keyType parameter(%s)", keyType);

        // The DSA usage pairs mirror the ECDSA ones: 262656 for keyType 2, 262400 otherwise.
        // Export again uses the caller's index unchanged.
        int keyUsage = (keyType == 2) ? 262656 : 262400;
        try {
            // For example, keyIndex 3 with keyType 2 exports index 3 with usage 262656, and with
            // keyType 1 it uses 262400.
            byte[] pubKeyData = hsmCmd.exportPublicKey(keyIndex, keyUsage,hsmIP);
            IDSArefPublicKey publicKey = decodeDSAPublicKey(pubKeyData);
            return publicKey;
        } catch (CryptoException ex) {
            // GBKeyConst.toKeyPairName turns keyType into the key-pair name shown in the message.
            throw new CryptoException("Export DSA(No." + keyIndex + ")" + GBKeyConst.toKeyPairName(keyType) + " error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public DSArefSignature dsaSign(int keyIndex, int keyType, byte[]input) throws CryptoException {
        return dsaSign(keyIndex,keyType,input,null);
    }

    @Override
    public DSArefSignature dsaSign(int keyIndex, int keyType, byte[]input,String hsmIP) throws CryptoException {
        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(input, 1, null, "Input data is empty");
        // keyType is not range-checked here, so a value such as 5 selects 262400, the same as type
        // 1.
        int keyUsage = (keyType == 2) ? 262656 : 262400;
        try {
            // A null key object makes the device sign with the key stored at keyIndex.
            return hsmCmd.dsaSign(keyUsage, keyIndex, null, input,hsmIP);
        } catch (CryptoException ex) {
            // The original exception is not attached as the cause, so only its message survives.
            throw new CryptoException("Internal DSA sign error: " + ex.getMessage());
        }
    }

 @Override
    public DSArefSignature dsaSign(IDSArefPrivateKey refPrivateKey, byte[]input) throws CryptoException {
       return dsaSign(refPrivateKey,input,null);
    }

    @Override
    public DSArefSignature dsaSign(IDSArefPrivateKey refPrivateKey,  byte[]input,String hsmIP) throws CryptoException {
        checkArgument(refPrivateKey == null, "refPrivateKey is null");
        checkArgument(input, 1, null, "Input data is empty");
        // External DSA always uses 262400, the same value as the non-2 key type.
        int keyUsage =262400;
        try {
            // Index 0 goes with the key object, since the key material travels in refPrivateKey.
            return hsmCmd.dsaSign(keyUsage, 0, refPrivateKey, input,hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("External DSA signature error: " + ex.getMessage());
        }
    }

    @Override
    public boolean dsaVerify(int keyIndex, int keyType, byte[] dataInput, DSArefSignature refSig) throws CryptoException {
       return dsaVerify(keyIndex,keyType,dataInput,refSig,null);
    }

     @Override
    public boolean dsaVerify(int keyIndex, int keyType, byte[] dataInput, DSArefSignature refSig,String hsmIP) throws CryptoException {
      
        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(dataInput, 1, null, "Input data is empty");
        checkArgument(refSig == null, "refSig is null.");

        // keyType is not validated. Any value other than 2 selects 262400.
        int keyUsage = (keyType == 2) ? 262656 : 262400;
        try {
            // The boolean from hsmCmd is returned unchanged; only a thrown CryptoException is
            // rewrapped.
            return hsmCmd.dsaVerify(keyUsage, keyIndex, null, dataInput, refSig,hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Internal DSA verification error " + ex.getMessage());
        }
    }

    @Override
    public boolean dsaVerify(IDSArefPublicKey refPublicKey, byte[] dataInput, DSArefSignature refSig) throws CryptoException {
        return dsaVerify(refPublicKey,dataInput,refSig,null);
    }

     @Override
    public boolean dsaVerify(IDSArefPublicKey refPublicKey, byte[] dataInput, DSArefSignature refSig,String hsmIP) throws CryptoException {
        
        checkArgument(refPublicKey == null, "refPublicKey is null");
        checkArgument(dataInput, 1, null, "Input data is empty");
        checkArgument(refSig == null, "refSig is null.");

        // An external public key always takes 262400, matching the external sign path.
        int keyUsage = 262400;
        try {
            // As in signing, index 0 is paired with the supplied key object instead of a stored
            // slot.
            return hsmCmd.dsaVerify(keyUsage, 0, refPublicKey, dataInput, refSig,hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("External DSA verification error: " + ex.getMessage());
        }
    }
}
