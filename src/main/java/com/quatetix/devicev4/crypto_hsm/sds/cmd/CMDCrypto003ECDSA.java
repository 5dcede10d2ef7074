/*
 * Implements the ECDSA, ECIES and ECDH operations of the device interface. Each method validates
 * its arguments, turns a key index and key type into the values the command layer expects, and
 * delegates to the inherited hsmCmd object. Most operations come as a pair: a short overload that
 * forwards a null hsmIP, and a full one that takes a target HSM address. A stored key is
 * referenced by index. A caller-held key is passed as a ref structure, encoded before sending or
 * decoded on return. Device errors are caught and rethrown as CryptoException with a message
 * naming the failed operation.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto003ECDSA;
import com.quatetix.devicev4.gb.GBKeyConst;
import com.quatetix.devicev4.gb.struct.key.ByteKeyPair;
import com.quatetix.devicev4.gb.struct.key.SyncInfoDataSt;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefSignature;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECIESrefCipher;
import com.quatetix.devicev4.util.ECDSAUtil;

/**
 * ECDSA key management, ECIES encryption, signing and ECDH agreement, forwarded to hsmCmd.
 */
public abstract class CMDCrypto003ECDSA extends CMDCrypto002SM2 implements ISDSCrypto003ECDSA {

	/**
	 * The short overload's parameter names differ from the full overload's, but they map by
	 * position: type to keyType, modLen to keySize and curve to cureType.
	 */
	@Override
	public void generateECDSAKeyPair(int index, int type, int modLen, int curve) throws CryptoException {
		this.generateECDSAKeyPair(index, type, modLen, curve, (String) null);
	}

    /********************************ECDSA******************************************************/
    @Override
    public void generateECDSAKeyPair(int index, int keyType, int keySize, int cureType, String hsmIP) throws CryptoException {

        // The curve is validated first because the key-length check is made against that curve
        // through ECDSAUtil.checkKeyLength(cureType, keySize). Both checks are negated, so a false
        // result from ECDSAUtil raises the error.
        checkArgument(!ECDSAUtil.checkCurveType(cureType), "Illegal ECDSA curve parameters(%s)", cureType);
        checkArgument(!ECDSAUtil.checkKeyLength(cureType, keySize), "Illegal ECDSA key parameters(%s)", keySize);
        // Key type 2 maps to even slots, the other type to odd slots
        int keyIndex = (keyType == 2) ? (index * 2) : (index * 2 - 1);
        // Worked example of the slot mapping: index 3 becomes slot 6 for key type 2 and slot 5 for
        // any other type, and index 1 becomes slot 2 or slot 1. The usage value 524288 is the same
        // whatever the key type, so only the slot number separates the two types here.
        try {
            hsmCmd.generateInternalECDSAKeyPair(keySize, 524288, keyIndex, cureType, hsmIP);
        } catch (CryptoException ex) {
            // The rethrown message reports the caller's index, type and size rather than the
            // mapped slot, and it chains the device exception as the cause.
            throw new CryptoException("Generation(No." + index + " Type:" + keyType + " Size:" + keySize + ")ECDSA keypair error: " + ex.getMessage(), ex);
        }
    }

 @Override
    public void ecdsaImportKeyPair(int keyIndex, int keyType, ECDSArefPublicKey refPublicKey, ECDSArefPrivateKey refPrivateKey) throws CryptoException {
        ecdsaImportKeyPair(keyIndex, keyType, refPublicKey,refPrivateKey,null);
    }

    @Override
    public void ecdsaImportKeyPair(int keyIndex, int keyType, ECDSArefPublicKey refPublicKey, ECDSArefPrivateKey refPrivateKey,String hsmIP) throws CryptoException {
        // The index must be at least 1, with null passed as the upper limit. keyType must be 2 or
        // 1. Both keys must be non-null before either is encoded below; otherwise encode() would
        // be called on null.
        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(keyType, new int[]{2, 1}, "Illegal keyType parameter(%s)", keyType);
        checkArgument(refPublicKey == null, "refPublicKey is null");
        checkArgument(refPrivateKey == null, "refPrivateKey is null");

        // The parameter itself is overwritten with the slot, using the same mapping as slot
        // generation. For example, index 2 becomes 4 for type 2 and 3 for type 1. Every later use
        // of keyIndex in this method, including the error message, therefore sees the slot.
        keyIndex = (keyType == 2) ? (keyIndex * 2) : (keyIndex * 2 - 1);
        try {
            // The bit length sent to the device comes from the private key rather than the public
            // key. Both keys are sent in their encoded byte form, together with the fixed usage
            // 524288.
            hsmCmd.importKeyPair(524288, keyIndex, refPrivateKey.getBits(), refPublicKey.encode(), refPrivateKey.encode(), hsmIP);
        } catch (CryptoException ex) {
            // Because keyIndex was reassigned above, this message shows the mapped slot (for
            // example 4), not the index the caller passed (2).
            throw new CryptoException("Import ECDSA(No." + keyIndex + ")" + GBKeyConst.toKeyPairName(keyType) + " error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public ECDSArefKeyPair generateECDSAKeyPair(int keySize, int curveType) throws CryptoException {
        return generateECDSAKeyPair(keySize, curveType,null);
    }

    /**
     * The pair is generated for the caller and not stored in a slot. The curve and length checks
     * run in the same order as in slot generation. The device returns raw public and private
     * bytes, which the inherited decoders turn into ref structures before the pair is assembled.
     */
    @Override
    public ECDSArefKeyPair generateECDSAKeyPair(int keySize, int curveType,String hsmIP) throws CryptoException {
        checkArgument(!ECDSAUtil.checkCurveType(curveType), "Illegal ECDSA curve parameters(%s)", curveType);
        checkArgument(!ECDSAUtil.checkKeyLength(curveType, keySize), "Illegal ECDSA key parameters(%s)", keySize);
        try {
            ByteKeyPair keypair = hsmCmd.generateECDSAKeyPair(keySize,524288,curveType,hsmIP);
            ECDSArefPublicKey publicKey = decodeECDSAPublicKey(keypair.getPubKeyData());
            ECDSArefPrivateKey privateKey = decodeECDSAPrivateKey(keypair.getPriKeyData());
            return new ECDSArefKeyPair(publicKey, privateKey);
        } catch (CryptoException ex) {
            // Only the device error's message is kept in the new exception; the original exception
            // is not attached as the cause.
            throw new CryptoException("Generate ( " + keySize + "bits)ECDSA key pair error:" + ex.getMessage());
        }
    }

    @Override
    public ECDSArefPublicKey getECDSAPublicKey(int keyIndex, int keyType) throws CryptoException {
      return  getECDSAPublicKey(keyIndex,keyType,null);
    }

    /**
     * Unlike generation and import, export sends the index unchanged. The key type is expressed
     * through the usage value instead: 524800 for type 2 and 524544 for type 1. keyType is
     * range-checked before that choice, so no other value reaches the ternary.
     */
    @Override
    public ECDSArefPublicKey getECDSAPublicKey(int keyIndex, int keyType,String hsmIP) throws CryptoException {
        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(keyType, new int[]{2, 1}, "Illegal keyType parameter(%s)", keyType);
        int keyUsage = (keyType == 2) ? 524800 : 524544;
        try {
            // exportPublicKey takes the index before the usage, while the delete, encrypt, sign
            // and verify calls in this class take the usage first. Keep each order when editing
            // these calls.
            byte[] pubKeyData = hsmCmd.exportPublicKey(keyIndex, keyUsage,hsmIP);
            ECDSArefPublicKey refPublicKey = new ECDSArefPublicKey();
            // The bytes are decoded into a newly created ECDSArefPublicKey rather than through the
            // inherited decoder that key generation uses.
            refPublicKey.decode(pubKeyData);
            return refPublicKey;
        } catch (CryptoException ex) {
            throw new CryptoException("Export ECDSA(" + keyIndex + ")" + GBKeyConst.toKeyPairName(keyType) + " error:" + ex.getMessage());
        }
    }

    @Override
    public void deleteECDSAKeyPair(int keyIndex, int keyType) throws CryptoException {
        deleteECDSAKeyPair(keyIndex, keyType, (String) null);
    }

    @Override
    public void deleteECDSAKeyPair(int keyIndex, int keyType, String hsmIP) throws CryptoException {
        // Deletion uses the same addressing as export: the raw index with usage 524800 for type 2
        // or 524544 for type 1. Index 3 is therefore not doubled to slot 6 the way it is for
        // generation and import.
        checkArgument(keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(keyType, new int[]{2, 1}, "Illegal keyType parameter(%s)", keyType);
        int keyUsage = (keyType == 2) ? 524800 : 524544;
        try {
            hsmCmd.deleteKeyPair(keyUsage, keyIndex, hsmIP);
        } catch (CryptoException ex) {
            // The rethrown exception keeps the device error as its cause.
            throw new CryptoException("Delete ECDSA KeyPair(keyIndex=" + keyIndex + ",keyType=" + keyType + " )error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public ECIESrefCipher ecdsaEncrypt(int keyIndex, int keyType, byte[] input) throws CryptoException {
        return ecdsaEncrypt(keyIndex,keyType,input,null);
    }

    @Override
    public ECIESrefCipher ecdsaEncrypt(int keyIndex, int keyType, byte[] input,String hsmIP) throws CryptoException {
        // Only keyIndex and input are validated here. Any keyType other than 2, including values
        // outside 2 and 1, selects usage 524544.
        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        // The input array is checked with 1 as the minimum and null as the maximum, so any
        // non-empty length is accepted.
        checkArgument(input, 1, null, "Input data is empty");
        int keyUsage = (keyType == 2) ? 524800 : 524544;
        try {
            // The public key argument is null because the device uses the key stored at keyIndex
            // under the chosen usage.
            return hsmCmd.ecdsaEncrypt(keyUsage, keyIndex, null, input,hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Internal ECDSA encrypt error: " + ex.getMessage());
        }
    }

    @Override
    public ECIESrefCipher ecdsaEncrypt(ECDSArefPublicKey refPublicKey, byte[] input) throws CryptoException {
        return ecdsaEncrypt(refPublicKey,input,null);
    }

    @Override
    public ECIESrefCipher ecdsaEncrypt(ECDSArefPublicKey refPublicKey, byte[] input,String hsmIP) throws CryptoException {
        // With a caller-held public key, the index sent is always 0 and the usage is always
        // 524544, so the device works from the supplied key instead of a stored one.
        checkArgument(refPublicKey == null, "refPublicKey is null");
        checkArgument(input, 1, null, "Input data is empty");
        int keyUsage = 524544;
        try {
            return hsmCmd.ecdsaEncrypt(keyUsage, 0, refPublicKey, input,hsmIP);
        } catch (CryptoException ex) {
            // Internal and external failures are told apart only by their message prefix, and
            // neither chains the cause.
            throw new CryptoException("External ECDSA encrypt error: " + ex.getMessage());
        }
    }

    @Override
    public byte[] ecdsaDecrypt(int keyIndex, int keyType, ECIESrefCipher cipher) throws CryptoException {
       return ecdsaDecrypt(keyIndex, keyType,cipher,null);
    }

    @Override
    public byte[] ecdsaDecrypt(int keyIndex, int keyType, ECIESrefCipher cipher, String hsmIP) throws CryptoException {
        // The cipher must be non-null. Its content and size are not checked here and are passed
        // straight to the device.
        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(cipher == null, "Cipher data is null");
        // The key type picks the usage exactly as in encryption. Decrypting with the same index
        // and type as the encryption call therefore addresses the same stored key.
        int keyUsage = (keyType == 2) ? 524800 : 524544;
        try {
            return hsmCmd.ecdsaDecrypt(keyUsage, keyIndex, null, cipher, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Internal ECDSA decrypt error: " + ex.getMessage());
        }
    }

     @Override
    public byte[] ecdsaDecrypt(ECDSArefPrivateKey refPrivateKey, ECIESrefCipher cipher) throws CryptoException {
       return ecdsaDecrypt(refPrivateKey, cipher, null);
    }

    @Override
    public byte[] ecdsaDecrypt(ECDSArefPrivateKey refPrivateKey, ECIESrefCipher cipher, String hsmIP) throws CryptoException {
        // Both the private key and the cipher must be non-null. The call then sends index 0 and
        // usage 524544 with the caller's private key object.
        checkArgument(refPrivateKey == null, "refPrivateKey is null");
        checkArgument(cipher == null, "Cipher data is null");
        int keyUsage = 524544;
        try {
            return hsmCmd.ecdsaDecrypt(keyUsage, 0, refPrivateKey, cipher, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("External ECDSA decrypt error: " + ex.getMessage());
        }
    }

    @Override
    public ECDSArefSignature ecdsaSign(int keyIndex, int keyType, byte[] input) throws CryptoException {
       return ecdsaSign(keyIndex,keyType,input,null);
    }

    @Override
    public ECDSArefSignature ecdsaSign(int keyIndex, int keyType, byte[] input,String hsmIP) throws CryptoException {
        // Signing by index checks that the index is at least 1 and the input is non-empty. It then
        // sends a null key, so the stored key is used.
        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(input, 1, null, "Input data is empty");
        // As in encryption, keyType is not range-checked here, and any value other than 2 selects
        // 524544.
        int keyUsage = (keyType == 2) ? 524800 : 524544;
        try {
            return hsmCmd.ecdsaSign(keyUsage, keyIndex, null, input,hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Internal ECDSAsign error: " + ex.getMessage());
        }
    }

     @Override
    public ECDSArefSignature ecdsaSign(ECDSArefPrivateKey refPrivateKey, byte[] input) throws CryptoException {
       return ecdsaSign(refPrivateKey,input,null);
    }

     @Override
    public ECDSArefSignature ecdsaSign(ECDSArefPrivateKey refPrivateKey, byte[] input,String hsmIP) throws CryptoException {
       // An external signature always uses index 0 and usage 524544 with the supplied private key
       // object.
       checkArgument(refPrivateKey == null, "refPrivateKey is null");
        checkArgument(input, 1, null, "Input data is empty");
        int keyUsage = 524544;
        try {
            return hsmCmd.ecdsaSign(keyUsage, 0, refPrivateKey, input,hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("External ECDSA signature error: " + ex.getMessage());
        }
    }

    @Override
    public boolean ecdsaVerify(int keyIndex, int keyType, byte[] dataInput, ECDSArefSignature refSig) throws CryptoException {
       return ecdsaVerify(keyIndex,keyType,dataInput,refSig,null);
    }

    @Override
    public boolean ecdsaVerify(int keyIndex, int keyType, byte[] dataInput, ECDSArefSignature refSig, String hsmIP) throws CryptoException {
        
        // All three inputs are checked in turn: index at least 1, non-empty data, and a non-null
        // signature. The boolean from the device is returned as it comes; only a device
        // CryptoException is rethrown.
        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(dataInput, 1, null, "Input data is empty");
        checkArgument(refSig == null, "refSig is null.");

        int keyUsage = (keyType == 2) ? 524800 : 524544;
        try {
            return hsmCmd.ecdsaVerify(keyUsage, keyIndex, null, dataInput, refSig,hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Internal ECDSA verification error " + ex.getMessage());
        }
    }

    @Override
    public boolean ecdsaVerify(ECDSArefPublicKey refPublicKey, byte[] dataInput, ECDSArefSignature refSig) throws CryptoException {
        return ecdsaVerify(refPublicKey,dataInput,refSig,null);
    }

     @Override
    public boolean ecdsaVerify(ECDSArefPublicKey refPublicKey, byte[] dataInput, ECDSArefSignature refSig,String hsmIP) throws CryptoException {
       
        // This is the external counterpart: the supplied public key, index 0 and usage 524544.
        // Validation happens in the same order as the index variant, with the key checked first.
        checkArgument(refPublicKey == null, "refPublicKey is null");
        checkArgument(dataInput, 1, null, "Input data is empty");
        checkArgument(refSig == null, "refSig is null.");

        int keyUsage = 524544;
        try {
            return hsmCmd.ecdsaVerify(keyUsage, 0, refPublicKey, dataInput, refSig,hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("External ECDSA verification error: " + ex.getMessage());
        }
    }

    /**
     * This method has no hsmIP overload, and the command-layer call it uses takes no HSM address.
     * Only the index and key type are validated; pubKey is passed as given.
     */
    @Override
    public byte[] ecdhAgreement(int keyIndex, int keyType, byte[] pubKey) throws CryptoException {
        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(keyType, new int[]{2, 1}, "Illegal keyType parameter(%s)", keyType);

        // the key usage passed to the device follows the key type
        int keyUsage = (keyType == 2) ? 524800 : 524544;
        byte[] ecdhKey;

        try {
            // Here the index comes before the usage in the argument list, unlike the sign and
            // encrypt calls above.
            ecdhKey = hsmCmd.ecdhAgreement(keyIndex, keyUsage, pubKey);
        } catch (CryptoException ex) {
            // The error message includes both the index and the key type, and chains the device
            // exception.
            throw new CryptoException("Inner ECDH agreement error,(No." + keyIndex + ",keyType=" + keyType + ")error: " + ex.getMessage(), ex);
        }

        return ecdhKey;
    }

    @Override
    public byte[] ecdhAgreement(byte[] priKey, byte[] pubKey) throws CryptoException {
        // Both raw keys must be non-empty byte arrays. The private key bytes go to the device
        // instead of a slot reference.
        checkArgument(priKey, 1, null, "priKey is empty");
        checkArgument(pubKey, 1, null, "pubKey is empty");

        byte[] ecdhKey;

        try {
            // The result is the agreed key material as bytes, returned unchanged from the command
            // layer.
            ecdhKey = hsmCmd.ecdhAgreement(priKey, pubKey);
        } catch (CryptoException ex) {
            throw new CryptoException("External ECDH agreement error: " + ex.getMessage(), ex);
        }

        return ecdhKey;
    }

    /**
     * Imports a key pair into one HSM named by ipAddress through the sync command, and returns the
     * SyncInfoDataSt that the device reports.
     */
    @Override
    public SyncInfoDataSt ecdsaSyncImportKeyPair(int keyIndex, int keyType, ECDSArefPublicKey refPublicKey,
                                                 ECDSArefPrivateKey refPrivateKey, String ipAddress) throws CryptoException {

        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(keyType, new int[]{2, 1}, "Illegal keyType parameter(%s)", keyType);
        checkArgument(refPublicKey == null, "refPublicKey is null");
        checkArgument(refPrivateKey == null, "refPrivateKey is null");
        // ipAddress must appear in the configured HSM list. This check runs after the key checks,
        // so a null key is reported before an unknown address.
        checkContains(config.getHsmInfoList(), ipAddress);

        // Unlike ecdsaImportKeyPair, which doubles the index and uses 524288, this path keeps the
        // index as given and selects the usage by type, as export and delete do.
        int keyUsage = keyType == 2
                ? 524800
                : 524544;

        try {
            // As in the plain import, the bit length is taken from the private key, and both keys
            // are sent encoded.
            return hsmCmd.syncImportKeyPair(keyUsage, keyIndex, refPrivateKey.getBits(), refPublicKey.encode(), refPrivateKey.encode(),
                    ipAddress);
        } catch (CryptoException ex) {
            // The message places the IP directly before the key pair name and chains the device
            // exception.
            throw new CryptoException("syncImport ECDSA(No." + keyIndex + ")ip=" + ipAddress + GBKeyConst.toKeyPairName(keyType) + " error: " + ex.getMessage(), ex);
        }
    }
}
