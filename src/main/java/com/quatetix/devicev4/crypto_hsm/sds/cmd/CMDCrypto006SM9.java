/*
 * Implements the SM9 operations of the device interface by validating arguments and delegating to
 * the inherited hsmCmd object. These operations are: generating sign and encryption master key
 * pairs, exporting master public keys and their pairG bytes, deriving and importing user private
 * keys, and signing, verifying, encrypting and decrypting. Key-management calls choose sign or
 * encryption keys by usage value: 1048832 for sign and 1050624 for encryption. A stored key is
 * sent as an index with null in the key slot. A caller-held key is sent encoded, with 0 as the
 * index. Every operation has an overload forwarding a null hsmIP, and every rethrown
 * CryptoException chains the device error as its cause.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto006SM9;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refCipher;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncMasterKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncMasterPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncMasterPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncUserPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignMasterKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignMasterPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignMasterPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignUserPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignature;

/**
 * SM9 master and user keys, signing, verification, encryption and decryption, forwarded to hsmCmd.
 */
public abstract class CMDCrypto006SM9 extends CMDCrypto005DSA implements ISDSCrypto006SM9 {

    @Override
	public SM9refSignMasterKeyPair generateSM9SignMasterKeyPair(int keyBits)throws CryptoException {
		return generateSM9SignMasterKeyPair(keyBits, null);
	}

    @Override
    public SM9refSignMasterKeyPair generateSM9SignMasterKeyPair(int keyBits, String hsmIP)throws CryptoException {
        // Only 256-bit master keys are accepted. The device returns a complete
        // SM9refSignMasterKeyPair, so nothing is decoded here.
        checkArgument(keyBits, 256, "The keyBits should be 256");
        try{
            return hsmCmd.generateSignMasterPrivateKey_SM9(keyBits, hsmIP);
        }catch(CryptoException e){
            throw new CryptoException("Fail to generate sign master key pair:"+e.getMessage(), e);
        }
    }

    @Override
    public SM9refEncMasterKeyPair generateSM9EncMasterKeyPair(int keyBits) throws CryptoException {
        return generateSM9EncMasterKeyPair(keyBits, (String)null);
    }

    @Override
    public SM9refEncMasterKeyPair generateSM9EncMasterKeyPair(int keyBits, String hsmIP) throws CryptoException {
        // Uses the same 256-bit rule as the sign master key. The command layer returns the
        // encryption master pair ready to use.
        checkArgument(keyBits,256,"The keyBits should be 256",new Object[0]);
        try {
            return hsmCmd.generateEncMasterPrivateKey_SM9(keyBits, hsmIP);
        }catch (CryptoException e){
            throw new CryptoException("Fail to generate enc master key pair:" + e.getMessage(), e);
        }
    }

    @Override
    public SM9refSignMasterPublicKey getSM9SignMasterPublicKey(int keyIndex) throws CryptoException {
        return getSM9SignMasterPublicKey(keyIndex,null);
    }

    @Override
    public SM9refSignMasterPublicKey getSM9SignMasterPublicKey(int keyIndex, String hsmIP) throws CryptoException {
        // The index must be at least 1. The message formats the bound 1, not the rejected index,
        // so a failure for index 0 reads "more than 1".
        checkArgument(keyIndex,Integer.valueOf(1),(Integer)null,"The key index should be more than %d",new Object[]{Integer.valueOf(1)});
        try {
            // The sign usage 1048832 selects the sign master key at this index. The exported bytes
            // are decoded into a new public key object.
            byte[] publicKeyData = hsmCmd.exportMasterPublicKey_SM9(keyIndex, 1048832, hsmIP);
            SM9refSignMasterPublicKey publicKey = new SM9refSignMasterPublicKey();
            publicKey.decode(publicKeyData);
            return publicKey;
        }catch (CryptoException e){
            throw new CryptoException("Fail to export sign master public key :" + e.getMessage(), e);
        }
    }

    @Override
    public SM9refEncMasterPublicKey getSM9EncMasterPublicKey(int keyIndex) throws CryptoException {
        return getSM9EncMasterPublicKey(keyIndex,null);
    }

    @Override
    public SM9refEncMasterPublicKey getSM9EncMasterPublicKey(int keyIndex, String hsmIP) throws CryptoException {
        checkArgument(keyIndex,Integer.valueOf(1),(Integer)null,"The key index should be more than %d",new Object[]{Integer.valueOf(1)});
        try {
            // This follows the same path as the sign master export, but with the encryption usage
            // 1050624 and an encryption public key type.
            byte[] publicKeyData = hsmCmd.exportMasterPublicKey_SM9(keyIndex, 1050624, hsmIP);
            SM9refEncMasterPublicKey publicKey = new SM9refEncMasterPublicKey();
            publicKey.decode(publicKeyData);
            return publicKey;
        }catch (CryptoException e){
            throw new CryptoException("Fail to export enc master public key :" + e.getMessage(), e);
        }
    }

    @Override
    public byte[] getSM9SignMasterKeyPairG(int keyIndex) throws CryptoException {
        return getSM9SignMasterKeyPairG(keyIndex,null);
    }

    @Override
    public byte[] getSM9SignMasterKeyPairG(int keyIndex, String hsmIP) throws CryptoException {
        checkArgument(keyIndex,Integer.valueOf(1),(Integer)null,"The key index should be more than %d",new Object[]{Integer.valueOf(1)});
        try {
            // The pairG bytes are returned raw, without decoding. The sign and verify overloads
            // that accept pairG require it to be exactly 1536 bytes long.
            return hsmCmd.exportMasterKeyPairG_SM9(keyIndex, 1048832, hsmIP);
        }catch (CryptoException e){
            throw new CryptoException("Fail to export sign master pairG :" + e.getMessage(), e);
        }
    }

    @Override
    public byte[] getSM9EncMasterKeyPairG(int keyIndex) throws CryptoException {
        return getSM9EncMasterKeyPairG(keyIndex,null);
    }

    @Override
    public byte[] getSM9EncMasterKeyPairG(int keyIndex, String hsmIP) throws CryptoException {
        checkArgument(keyIndex,Integer.valueOf(1),(Integer)null,"The key index should be more than %d",new Object[]{Integer.valueOf(1)});
        try {
            // The encryption pairG bytes are returned raw. The encrypt overload that takes pairG
            // requires exactly 384 bytes.
            return hsmCmd.exportMasterKeyPairG_SM9(keyIndex, 1050624, hsmIP);
        }catch (CryptoException e){
            throw new CryptoException("Fail to export enc master pairG :" + e.getMessage(), e);
        }
    }

    @Override
    public SM9refSignUserPrivateKey generateSM9SignUserPrivateKey(int signMasterKeyIndex, byte hid, byte[] userId) throws CryptoException {
        return generateSM9SignUserPrivateKey(signMasterKeyIndex,hid,userId,null);
    }

    @Override
    public SM9refSignUserPrivateKey generateSM9SignUserPrivateKey(int signMasterKeyIndex, byte hid, byte[] userId, String hsmIP) throws CryptoException {
        checkArgument(signMasterKeyIndex,Integer.valueOf(1),(Integer)null,"The key index should be more than %d",new Object[]{Integer.valueOf(1)});
        // userId must be between 1 and 128 bytes long; hid is forwarded without any check.
        checkArgument(userId,Integer.valueOf(1),Integer.valueOf(128),"The userId length should be 1-128",new Object[0]);
        try {
            // The user key is derived from the stored sign master key at signMasterKeyIndex. null
            // stands in for master key bytes, and the device result is decoded into a new user
            // private key.
            byte[] privateKeyData = hsmCmd.generateUserPrivateKey_SM9(signMasterKeyIndex, 1048832, null, hid, userId, hsmIP);
            SM9refSignUserPrivateKey privateKey = new SM9refSignUserPrivateKey();
            privateKey.decode(privateKeyData);
            return privateKey;
        }catch (CryptoException e){
            throw new CryptoException("Fail to generate sign user private key:" + e.getMessage(), e);
        }
    }

    @Override
    public SM9refSignUserPrivateKey generateSM9SignUserPrivateKey(SM9refSignMasterPrivateKey signMasterPrivateKey, byte hid, byte[] userId) throws CryptoException {
        return generateSM9SignUserPrivateKey(signMasterPrivateKey,hid,userId,null);
    }

    @Override
    public SM9refSignUserPrivateKey generateSM9SignUserPrivateKey(SM9refSignMasterPrivateKey signMasterPrivateKey, byte hid, byte[] userId, String hsmIP) throws CryptoException {
        // The caller-held master private key must be non-null before it is encoded, and userId
        // must be 1 to 128 bytes long.
        checkArgument(signMasterPrivateKey == null,"The signMasterPrivateKey is null");
        checkArgument(userId,Integer.valueOf(1),Integer.valueOf(128),"The userId length should be 1-128",new Object[0]);
        try {
            // The master key travels encoded, with index 0 and the sign usage 1048832. The
            // returned bytes are decoded exactly as in the index variant.
            byte[] privateKeyData = hsmCmd.generateUserPrivateKey_SM9(0, 1048832, signMasterPrivateKey.encode(), hid, userId, hsmIP);
            SM9refSignUserPrivateKey privateKey = new SM9refSignUserPrivateKey();
            privateKey.decode(privateKeyData);
            return privateKey;
        }catch (CryptoException e){
            throw new CryptoException("Fail to generate sign user private key:" + e.getMessage(), e);
        }
    }

    @Override
    public SM9refEncUserPrivateKey generateSM9EncUserPrivateKey(int signMasterKeyIndex, byte hid, byte[] userId) throws CryptoException {
        return generateSM9EncUserPrivateKey(signMasterKeyIndex,hid,userId,null);
    }

    @Override
    public SM9refEncUserPrivateKey generateSM9EncUserPrivateKey(int signMasterKeyIndex, byte hid, byte[] userId, String hsmIP) throws CryptoException {
        checkArgument(signMasterKeyIndex,Integer.valueOf(1),(Integer)null,"The key index should be more than %d",new Object[]{Integer.valueOf(1)});
        checkArgument(userId,Integer.valueOf(1),Integer.valueOf(128),"The userId length should be 1-128",new Object[0]);
        try {
            // The index in signMasterKeyIndex is sent with the encryption usage 1050624. The
            // result is therefore decoded as an encryption user private key.
            byte[] privateKeyData = hsmCmd.generateUserPrivateKey_SM9(signMasterKeyIndex, 1050624, null, hid, userId, hsmIP);
            SM9refEncUserPrivateKey privateKey = new SM9refEncUserPrivateKey();
            privateKey.decode(privateKeyData);
            return privateKey;
        }catch (CryptoException e){
            throw new CryptoException("Fail to generate enc user private key:" + e.getMessage(), e);
        }
    }

    @Override
    public SM9refEncUserPrivateKey generateSM9EncUserPrivateKey(SM9refEncMasterPrivateKey encMasterPrivateKey, byte hid, byte[] userId) throws CryptoException {
        return generateSM9EncUserPrivateKey(encMasterPrivateKey,hid,userId,null);
    }

    @Override
    public SM9refEncUserPrivateKey generateSM9EncUserPrivateKey(SM9refEncMasterPrivateKey encMasterPrivateKey, byte hid, byte[] userId, String hsmIP) throws CryptoException {
        checkArgument(encMasterPrivateKey == null,"The encMasterPrivateKey is null");
        checkArgument(userId,Integer.valueOf(1),Integer.valueOf(128),"The userId length should be 1-128",new Object[0]);
        try {
            // Derivation from a caller-held encryption master key sends index 0 and the encoded
            // key under usage 1050624.
            byte[] privateKeyData = hsmCmd.generateUserPrivateKey_SM9(0, 1050624, encMasterPrivateKey.encode(), hid, userId, hsmIP);
            SM9refEncUserPrivateKey privateKey = new SM9refEncUserPrivateKey();
            privateKey.decode(privateKeyData);
            return privateKey;
        }catch (CryptoException e){
            throw new CryptoException("Fail to generate enc user private key:" + e.getMessage(), e);
        }
    }

    @Override
    public void sm9ImportSignUserPrivateKey(int signUserKeyIndex, SM9refSignUserPrivateKey privateKey, byte hid, byte[] userId, SM9refSignMasterPublicKey signMasterPublicKey) throws CryptoException {
        sm9ImportSignUserPrivateKey(signUserKeyIndex,privateKey,hid,userId,signMasterPublicKey,null);
    }

    @Override
    public void sm9ImportSignUserPrivateKey(int signUserKeyIndex, SM9refSignUserPrivateKey privateKey, byte hid, byte[] userId, SM9refSignMasterPublicKey signMasterPublicKey, String hsmIP) throws CryptoException {
        checkArgument(signUserKeyIndex,Integer.valueOf(1),(Integer)null,"The key index should be more than %d",new Object[]{Integer.valueOf(1)});
        // The private key must be non-null, since it is encoded for the device call.
        checkArgument(privateKey == null,"The private key is null");

        try {
            // The encoded user key is stored at signUserKeyIndex under the sign usage 1048832.
            hsmCmd.importUserPrivateKey_SM9(signUserKeyIndex, 1048832, privateKey.encode(),hsmIP);
        }catch (CryptoException e){
            throw new CryptoException("Fail to import sign user private key:" + e.getMessage(), e);
        }
    }

    @Override
    public void sm9ImportEncUserPrivateKey(int encUserKeyIndex, SM9refEncUserPrivateKey privateKey, byte hid, byte[] userId, SM9refEncMasterPublicKey encMasterPublicKey) throws CryptoException {
        sm9ImportEncUserPrivateKey(encUserKeyIndex,privateKey,hid,userId,encMasterPublicKey,null);
    }

    @Override
    public void sm9ImportEncUserPrivateKey(int encUserKeyIndex, SM9refEncUserPrivateKey privateKey, byte hid, byte[] userId, SM9refEncMasterPublicKey encMasterPublicKey, String hsmIP) throws CryptoException {
        checkArgument(encUserKeyIndex,Integer.valueOf(1),(Integer)null,"The key index should be more than %d",new Object[]{Integer.valueOf(1)});
        checkArgument(privateKey == null,"The private key is null");

        try {
            // This stores the key under the encryption usage 1050624 at encUserKeyIndex.
            hsmCmd.importUserPrivateKey_SM9(encUserKeyIndex, 1050624, privateKey.encode(),hsmIP);
        }catch (Exception e){
            throw new CryptoException("Fail to import enc user private key:" + e.getMessage(), e);
        }
    }

    @Override
    public SM9refSignature sm9Sign(int signUserKeyIndex, SM9refSignMasterPublicKey signMasterPublicKey, byte[] data) throws CryptoException {
        return sm9Sign(signUserKeyIndex,signMasterPublicKey,data,(String)null);
    }

    @Override
    public SM9refSignature sm9Sign(int signUserKeyIndex, SM9refSignMasterPublicKey signMasterPublicKey, byte[] data, String hsmIP) throws CryptoException {
        checkArgument(signUserKeyIndex,Integer.valueOf(1),(Integer)null,"The key index should be more than %d",new Object[]{Integer.valueOf(1)});
        checkArgument(signMasterPublicKey == null,"The master public key is null");
        // data is only checked for null, so an empty array reaches the device, unlike the ECDSA
        // methods, which require at least one byte.
        checkArgument(data == null,"The data is null");
        try {
            // The stored user key at signUserKeyIndex is used. null is passed for both the private
            // key bytes and pairG.
            return hsmCmd.sign_SM9(signUserKeyIndex,null,signMasterPublicKey,null,data, hsmIP);
        }catch (CryptoException e){
            throw new CryptoException("Fail to sm9 sign:" + e.getMessage(), e);
        }
    }

    @Override
    public SM9refSignature sm9Sign(SM9refSignUserPrivateKey signUserPrivateKey, SM9refSignMasterPublicKey signMasterPublicKey, byte[] data) throws CryptoException {
        return sm9Sign(signUserPrivateKey,signMasterPublicKey,data,(String)null);
    }

    @Override
    public SM9refSignature sm9Sign(SM9refSignUserPrivateKey signUserPrivateKey, SM9refSignMasterPublicKey signMasterPublicKey, byte[] data, String hsmIP) throws CryptoException {
        checkArgument(signUserPrivateKey == null,"The user private key is null");
        checkArgument(signMasterPublicKey == null,"The master public key is null");
        checkArgument(data == null,"The data is null");
        try {
            // A caller-held user key is encoded and sent with index 0. pairG stays null, as in the
            // plain index variant.
            return hsmCmd.sign_SM9(0,signUserPrivateKey.encode(),signMasterPublicKey,null,data, hsmIP);
        }catch (CryptoException e){
            throw new CryptoException("Fail to sm9 sign:" + e.getMessage(), e);
        }
    }

    @Override
    public SM9refSignature sm9Sign(int signUserKeyIndex, SM9refSignMasterPublicKey signMasterPublicKey, byte[] pairG, byte[] data) throws CryptoException {
        return sm9Sign(signUserKeyIndex,signMasterPublicKey,pairG,data,null);
    }

    @Override
    public SM9refSignature sm9Sign(int signUserKeyIndex, SM9refSignMasterPublicKey signMasterPublicKey, byte[] pairG, byte[] data, String hsmIP) throws CryptoException {
        checkArgument(signUserKeyIndex,Integer.valueOf(1),(Integer)null,"The key index should be more than %d",new Object[]{Integer.valueOf(1)});
        checkArgument(signMasterPublicKey == null,"The master public key is null");
        // pairG must be exactly 1536 bytes, and a null or any other length is rejected. For
        // example, a 384-byte encryption pairG fails this check.
        checkArgument(pairG == null || pairG.length != 1536,"The pairG length should be 1536");
        checkArgument(data == null,"The data is null");
        try {
            // The stored user key is used together with the supplied pairG, and null is sent for
            // private key bytes.
            return hsmCmd.sign_SM9(signUserKeyIndex,null,signMasterPublicKey,pairG,data, hsmIP);
        }catch (CryptoException e){
            throw new CryptoException("Fail to sm9 sign:" + e.getMessage(), e);
        }
    }

    @Override
    public SM9refSignature sm9Sign(SM9refSignUserPrivateKey signUserPrivateKey, SM9refSignMasterPublicKey signMasterPublicKey, byte[] pairG, byte[] data) throws CryptoException {
        return sm9Sign(signUserPrivateKey,signMasterPublicKey,pairG,data,null);
    }

    @Override
    public SM9refSignature sm9Sign(SM9refSignUserPrivateKey signUserPrivateKey, SM9refSignMasterPublicKey signMasterPublicKey, byte[] pairG, byte[] data, String hsmIP) throws CryptoException {
        checkArgument(signUserPrivateKey == null,"The user private key is null");
        checkArgument(signMasterPublicKey == null,"The master public key is null");
        // This applies the same 1536-byte rule to the caller-held key variant.
        checkArgument(pairG == null || pairG.length != 1536,"The pairG length should be 1536");
        checkArgument(data == null,"The data is null");
        try {
            // The encoded user key is sent with index 0 and the supplied pairG.
            return hsmCmd.sign_SM9(0,signUserPrivateKey.encode(),signMasterPublicKey,pairG,data, hsmIP);
        }catch (CryptoException e){
            throw new CryptoException("Fail to sm9 sign:" + e.getMessage(), e);
        }
    }

    @Override
    public boolean sm9Verify(byte hid, byte[] userId, SM9refSignMasterPublicKey signMasterPublicKey, byte[] data, SM9refSignature signature) throws CryptoException {
        return sm9Verify(hid, userId, signMasterPublicKey, data, signature,null);
    }

    @Override
    public boolean sm9Verify(byte hid, byte[] userId, SM9refSignMasterPublicKey signMasterPublicKey, byte[] data, SM9refSignature signature, String hsmIP) throws CryptoException {
        // Verification uses no stored key. The signer is given by hid and userId together with the
        // sign master public key, and userId must be 1 to 128 bytes long.
        checkArgument(userId,Integer.valueOf(1),Integer.valueOf(128),"The userId length should be 1-128",new Object[0]);
        checkArgument(signMasterPublicKey == null,"The master public key is null");
        checkArgument(data == null,"The data is null");
        checkArgument(signature == null,"The signature is null");
        try {
            // pairG is sent as null in this variant. The device's boolean is returned unchanged.
            return hsmCmd.verify_SM9(hid,userId,signMasterPublicKey,null,data,signature, hsmIP);
        }catch (CryptoException e){
            throw new CryptoException("Fail to sm9 verify:" + e.getMessage(), e);
        }
    }

    @Override
    public boolean sm9Verify(byte hid, byte[] userId, SM9refSignMasterPublicKey signMasterPublicKey, byte[] pairG, byte[] data, SM9refSignature signature) throws CryptoException {
        return sm9Verify(hid, userId, signMasterPublicKey, pairG, data, signature,null);
    }

    @Override
    public boolean sm9Verify(byte hid, byte[] userId, SM9refSignMasterPublicKey signMasterPublicKey, byte[] pairG, byte[] data, SM9refSignature signature, String hsmIP) throws CryptoException {
        checkArgument(userId,Integer.valueOf(1),Integer.valueOf(128),"The userId length should be 1-128",new Object[0]);
        checkArgument(signMasterPublicKey == null,"The master public key is null");
        // The pairG size for verification is the same 1536 bytes that signing uses. The remaining
        // checks match the variant without pairG.
        checkArgument(pairG == null || pairG.length != 1536,"The pairG length should be 1536");
        checkArgument(data == null,"The data is null");
        checkArgument(signature == null,"The signature is null");
        try {
            return hsmCmd.verify_SM9(hid,userId,signMasterPublicKey,pairG,data,signature, hsmIP);
        }catch (CryptoException e){
            throw new CryptoException("Fail to sm9 verify:" + e.getMessage(), e);
        }
    }

    @Override
    public SM9refCipher sm9Encrypt(byte hid, int encMode, byte[] userId, SM9refEncMasterPublicKey encMasterPublicKey, byte[] data) throws CryptoException {
        return sm9Encrypt(hid, encMode, userId, encMasterPublicKey, data,(String)null);
    }

    @Override
    public SM9refCipher sm9Encrypt(byte hid, int encMode, byte[] userId, SM9refEncMasterPublicKey encMasterPublicKey, byte[] data, String hsmIP) throws CryptoException {
        // encMode must be 0 or 1 and is forwarded unchanged. sm9Decrypt accepts the same two
        // values.
        checkArgument(encMode,new int[]{0,1},"The encMode should be 0 or 1",new Object[0]);
        checkArgument(userId,Integer.valueOf(1),Integer.valueOf(128),"The userId length should be 1-128",new Object[0]);
        checkArgument(encMasterPublicKey == null,"The master public key is null");
        checkArgument(data == null,"The data is null");
        try {
            // The recipient is identified by hid and userId under the encryption master public
            // key. pairG is sent as null here.
            return hsmCmd.encrypt_SM9(hid, encMode, userId,encMasterPublicKey, null, data, hsmIP);
        }catch (CryptoException e){
            throw new CryptoException("Fail to sm9 encrypt:" + e.getMessage(), e);
        }
    }

    @Override
    public SM9refCipher sm9Encrypt(byte hid, int encMode, byte[] userId, SM9refEncMasterPublicKey encMasterPublicKey, byte[] pairG, byte[] data) throws CryptoException {
        return sm9Encrypt(hid,encMode,userId,encMasterPublicKey,pairG,data,null);
    }

    @Override
    public SM9refCipher sm9Encrypt(byte hid, int encMode, byte[] userId, SM9refEncMasterPublicKey encMasterPublicKey, byte[] pairG, byte[] data, String hsmIP) throws CryptoException {
        checkArgument(encMode,new int[]{0,1},"The encMode should be 0 or 1",new Object[0]);
        checkArgument(userId,Integer.valueOf(1),Integer.valueOf(128),"The userId length should be 1-128",new Object[0]);
        checkArgument(encMasterPublicKey == null,"The master public key is null");
        // pairG for encryption must be exactly 384 bytes, unlike the 1536 bytes required for
        // signing and verification. Passing a sign pairG here is rejected.
        checkArgument(pairG == null || pairG.length != 384,"The pairG length should be 384");
        checkArgument(data == null,"The data is null");
        try {
            return hsmCmd.encrypt_SM9(hid, encMode, userId, encMasterPublicKey, pairG, data, hsmIP);
        }catch (CryptoException e){
            throw new CryptoException("Fail to sm9 encrypt:" + e.getMessage(), e);
        }
    }

    @Override
    public byte[] sm9Decrypt(int encMode, byte[] userId, int encUserKeyIndex, SM9refCipher cipher) throws CryptoException {
        return sm9Decrypt(encMode,userId,encUserKeyIndex,cipher,null);
    }

    @Override
    public byte[] sm9Decrypt(int encMode, byte[] userId, int encUserKeyIndex, SM9refCipher cipher, String hsmIP) throws CryptoException {
        // The checks run in order: encMode, userId length, an index of at least 1, and a non-null
        // cipher. The first failure stops the call.
        checkArgument(encMode,new int[]{0,1},"The encMode should be 0 or 1",new Object[0]);
        checkArgument(userId,Integer.valueOf(1),Integer.valueOf(128),"The userId length should be 1-128",new Object[0]);
        checkArgument(encUserKeyIndex,Integer.valueOf(1),(Integer)null,"The key index should be more than %d",new Object[]{Integer.valueOf(1)});
        checkArgument(cipher == null,"The cipher is null");
        try {
            // The stored encryption user key at encUserKeyIndex is used, with null in place of key
            // bytes. userId is forwarded together with the cipher.
            return hsmCmd.decrypt_SM9(encMode,userId,encUserKeyIndex,null,cipher, hsmIP);
        }catch (CryptoException e){
            throw new CryptoException("Fail to sm9 decrypt:" + e.getMessage(), e);
        }
    }

    @Override
    public byte[] sm9Decrypt(int encMode, byte[] userId, SM9refEncUserPrivateKey encUserPrivateKey, SM9refCipher cipher) throws CryptoException {
        return sm9Decrypt(encMode,userId,encUserPrivateKey,cipher,null);
    }

    @Override
    public byte[] sm9Decrypt(int encMode, byte[] userId, SM9refEncUserPrivateKey encUserPrivateKey, SM9refCipher cipher, String hsmIP) throws CryptoException {
        // The same validation applies as in the index variant, but the caller-held user key is
        // checked for null instead of checking an index.
        checkArgument(encMode, new int[]{0, 1}, "The encMode should be 0 or 1");
        checkArgument(userId, 1, 128, "The userId length should be 1-128");
        checkArgument(encUserPrivateKey == null, "The user private key is null");
        checkArgument(cipher == null, "The cipher is null");

        try {
            // Index 0 and the encoded user private key are sent together, which is the same
            // convention as the other external-key calls in this class.
            return hsmCmd.decrypt_SM9(encMode, userId, 0, encUserPrivateKey.encode(), cipher, hsmIP);
        } catch (CryptoException e) {
            throw new CryptoException("Fail to sm9 decrypt:" + e.getMessage(), e);
        }
    }
}
