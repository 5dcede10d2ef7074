/*
 * Exposes SM2 asymmetric key operations on an HSM: public key export, key pair generation, import,
 * sync import, deletion, encryption, decryption, key agreement, signing and verification. Each
 * method checks its arguments, turns the caller's keyIndex and keyType into either a usage code or
 * a slot number, and hands the call to the inherited hsmCmd. Overloads without an hsmIP argument
 * pass null and leave the target choice to hsmCmd. Stored-key variants send a key index with a
 * null key object, while external-key variants send index 0 with the caller's key object. A
 * CryptoException from the HSM is rethrown with the key index or operation name added to its
 * message.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto002SM2;
import com.quatetix.devicev4.gb.GBKeyConst;
import com.quatetix.devicev4.gb.struct.key.ByteKeyPair;
import com.quatetix.devicev4.gb.struct.key.SyncInfoDataSt;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refSignature;

/**
 * Abstract, so a concrete subclass must supply whatever ISDSCrypto002SM2 or the RSA layer still
 * leaves open. It relies on the hsmCmd, config, checkArgument, checkContains and decode helpers it
 * inherits.
 */
public abstract class CMDCrypto002SM2 extends CMDCrypto001RSA implements ISDSCrypto002SM2 {

    //region 【非对称】 SM2 密钥管理相关接口

    @Override
    public SM2refPublicKey getSM2PublicKey(int keyIndex, int keyType) throws CryptoException {
        // Convenience overload that passes a null hsmIP. Every other no-IP overload in this class
        // follows the same pattern.
        return getSM2PublicKey(keyIndex, keyType, null);
    }

    @Override
    public SM2refPublicKey getSM2PublicKey(int keyIndex, int keyType, String hsmIP) throws CryptoException {
        // keyIndex is checked against a lower bound of 1 with a null upper bound. The same check
        // recurs in every stored-key method.
        checkArgument(keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", keyIndex);
        // Only keyType values 2 and 1 pass this check.
        checkArgument(keyType, new int[]{2, 1}, "Illegal keyType parameter(%s)", keyType);
        // keyType 2 maps to usage code 132096 and keyType 1 maps to 131328. Decrypt, encrypt,
        // sign, verify, delete and sync import repeat this mapping and send the caller's keyIndex
        // unchanged.
        int keyUsage = (keyType == 2) ? 132096 : 131328;
        try {
            // The HSM returns raw key bytes, and decodeSM2PublicKey turns them into the structured
            // key. A CryptoException thrown by the decode step is caught and wrapped in the same
            // way as one thrown by the HSM call.
            byte[] pubKeyData = hsmCmd.exportPublicKey(keyIndex, keyUsage, hsmIP);
            return decodeSM2PublicKey(pubKeyData);
        } catch (CryptoException ex) {
            // GBKeyConst.toKeyPairName names the pair type in the message, and the original
            // exception is kept as the cause.
            throw new CryptoException("Get SM2(No." + keyIndex + ")" + GBKeyConst.toKeyPairName(keyType) + " error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public SM2refKeyPair generateSM2KeyPair(int keySize) throws CryptoException {
        return generateSM2KeyPair(keySize, null);
    }

    @Override
    public SM2refKeyPair generateSM2KeyPair(int keySize, String hsmIP) throws CryptoException {
        // The check takes only 256, so every other keySize fails before the HSM is contacted.
        checkArgument(keySize, 256, "Illegal SM2 keySize parameter(%s)", keySize);
        try {
            // The pair is generated with usage 131072 and handed back as two byte arrays. Nothing
            // is stored on the device, unlike the indexed overload below.
            ByteKeyPair keyPair = hsmCmd.generateExternalKeyPair(keySize, 131072, hsmIP);
            SM2refPublicKey publicKey = decodeSM2PublicKey(keyPair.getPubKeyData());
            SM2refPrivateKey privateKey = decodeSM2PrivateKey(keyPair.getPriKeyData());
            // Both halves are decoded first, so a bad private key fails the whole call even when
            // the public key decoded.
            return new SM2refKeyPair(publicKey, privateKey);
        } catch (CryptoException ex) {
            throw new CryptoException("Generate(" + keySize + ")SM2 key pair error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public void generateSM2KeyPair(int keyIndex, int keyType, int keySize) throws CryptoException {
        generateSM2KeyPair(keyIndex, keyType, keySize, null);
    }

    @Override
    public void generateSM2KeyPair(int keyIndex, int keyType, int keySize, String hsmIP) throws CryptoException {
        checkArgument(keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(keyType, new int[]{2, 1}, "Illegal keyType parameter(%s)", keyType);
        checkArgument(keySize, 256, "Illegal SM2 keySize parameter(%s)", keySize);
        // Each keyIndex owns two adjacent slots. keyType 1 takes the odd slot and keyType 2 the
        // even one, so keyIndex 3 gives slot 5 for type 1 and slot 6 for type 2.
        int keyNum = (keyType == 1) ? keyIndex * 2 - 1 : keyIndex * 2;
        try {
            // Internal generation uses the same usage code 131072 as external generation and
            // import. The pair type is carried only by the slot number.
            hsmCmd.generateInternalKeyPair(keySize, 131072, keyNum, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Generate(No." + keyIndex + " KeyType:" + keyType + " KeySize:" + keySize + ")SM2 key pair error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public void sm2ImportKeyPair(int keyIndex, int keyType, SM2refPublicKey refPublicKey, SM2refPrivateKey refPrivateKey) throws CryptoException {
        sm2ImportKeyPair(keyIndex, keyType, refPublicKey, refPrivateKey, null);
    }

    @Override
    public void sm2ImportKeyPair(int keyIndex, int keyType, SM2refPublicKey refPublicKey, SM2refPrivateKey refPrivateKey, String hsmIP) throws CryptoException {
        checkArgument(keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(keyType, new int[]{2, 1}, "Illegal keyType parameter(%s)", keyType);
        // As in the other null checks here, the helper is given a condition that is true for bad
        // input, not an assertion that must hold.
        checkArgument(refPublicKey == null, "refPublicKey is null");
        checkArgument(refPrivateKey == null, "refPrivateKey is null");
        // This is the same odd/even slot mapping used by generation. It overwrites keyIndex, so
        // the error message below reports the slot number rather than the caller's index, for
        // example 6 for keyIndex 3 with keyType 2.
        keyIndex = (keyType == 2) ? (keyIndex * 2) : (keyIndex * 2 - 1);
        try {
            // The key bit length comes from the private key. Both keys are sent as their encode()
            // output together with usage 131072.
            hsmCmd.importKeyPair(131072, keyIndex, refPrivateKey.getBits(), refPublicKey.encode(), refPrivateKey.encode(), hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Import SM2(No." + keyIndex + ")" + GBKeyConst.toKeyPairName(keyType) + " error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public SyncInfoDataSt sm2SyncImportKeyPair(int keyIndex, int keyType, SM2refPublicKey refPublicKey, SM2refPrivateKey refPrivateKey, String ipAddress) throws CryptoException {
        checkArgument(keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(keyType, new int[]{2, 1}, "Illegal keyType parameter(%s)", keyType);
        checkArgument(refPublicKey == null, "refPublicKey is null");
        checkArgument(refPrivateKey == null, "refPrivateKey is null");
        // ipAddress must appear in the configured HSM list, unlike the other methods, which accept
        // a null target.
        checkContains(config.getHsmInfoList(), ipAddress);
        int keyUsage = (keyType == 2) ? 132096 : 131328;
        try {
            // Unlike the local import, this path sends the per-type usage code with the caller's
            // keyIndex rather than a derived slot. It returns the SyncInfoDataSt produced by
            // hsmCmd.
            return hsmCmd.syncImportKeyPair(keyUsage, keyIndex, refPrivateKey.getBits(), refPublicKey.encode(), refPrivateKey.encode(), ipAddress);
        } catch (CryptoException ex) {
            throw new CryptoException("syncImport SM2(No." + keyIndex + ")ip=" + ipAddress + GBKeyConst.toKeyPairName(keyType) + " error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public void deleteSM2KeyPair(int keyIndex, int keyType) throws CryptoException {
        deleteSM2KeyPair(keyIndex, keyType, null);
    }

    @Override
    public void deleteSM2KeyPair(int keyIndex, int keyType, String hsmIP) throws CryptoException {
        checkArgument(keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(keyType, new int[]{2, 1}, "Illegal keyType parameter(%s)", keyType);
        // The key is selected by usage code plus keyIndex, not by the slot number used for
        // generation and import.
        int keyUsage = (keyType == 2) ? 132096 : 131328;
        try {
            hsmCmd.deleteKeyPair(keyUsage, keyIndex, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Delete SM2 KeyPair(keyIndex=" + keyIndex + ",keyType=" + keyType + " )error: " + ex.getMessage(), ex);
        }

    }
    //endregion

    //region 【非对称】 SM2 加解密运算
    @Override
    public byte[] sm2Decrypt(int keyIndex, int keyType, SM2refCipher refCipher) throws CryptoException {
        return sm2Decrypt(keyIndex, keyType, refCipher, null);
    }

    @Override
    public byte[] sm2Decrypt(int keyIndex, int keyType, SM2refCipher refCipher, String hsmIP) throws CryptoException {
        checkArgument(keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(keyType, new int[]{2, 1}, "Illegal keyType parameter(%s)", keyType);
        checkArgument(refCipher == null, "refCipher is null");
        int keyUsage = (keyType == 2) ? 132096 : 131328;
        try {
            // The null key object together with a positive index makes hsmCmd use the stored key.
            return hsmCmd.sm2Decrypt(keyUsage, keyIndex, null, refCipher, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Inner SM2(No." + keyIndex + ") decrypt error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public byte[] sm2Decrypt(SM2refPrivateKey privateKey, SM2refCipher refCipher) throws CryptoException {
        return sm2Decrypt(privateKey, refCipher, null);
    }

    @Override
    public byte[] sm2Decrypt(SM2refPrivateKey privateKey, SM2refCipher refCipher, String hsmIP) throws CryptoException {
        checkArgument(privateKey == null, "refPrivateKey is null");
        checkArgument(refCipher == null, "refCipher is null");
        // External keys always use 131328, whatever pair type the key came from.
        int keyUsage = 131328;
        try {
            // Index 0 is outside the range the stored-key paths accept, and it goes together with
            // the supplied private key.
            return hsmCmd.sm2Decrypt(keyUsage, 0, privateKey, refCipher, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("External SM2 decrypt error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public SM2refCipher sm2Encrypt(int keyIndex, int keyType, byte[] input) throws CryptoException {
        return sm2Encrypt(keyIndex, keyType, input, null);
    }

    @Override
    public SM2refCipher sm2Encrypt(int keyIndex, int keyType, byte[] input, String hsmIP) throws CryptoException {
        checkArgument(keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(keyType, new int[]{2, 1}, "Illegal keyType parameter(%s)", keyType);
        // Null and empty inputs are rejected here, before the length bound is checked.
        checkArgument(input == null || input.length == 0, "Input data is null");
        // The input must be between 1 and 30720 bytes (1024 * 30). For example, a 30721-byte input
        // is rejected and its length is placed into the message.
        checkArgument(input, 1, 1024 * 30, "Input length too long(136) error (%s)", input.length);
        int keyUsage = (keyType == 2) ? 132096 : 131328;
        try {
            return hsmCmd.sm2Encrypt(keyUsage, keyIndex, null, input, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Inner SM2(No." + keyIndex + ")encrypt error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public SM2refCipher sm2Encrypt(SM2refPublicKey refPublicKey, byte[] input) throws CryptoException {
        return sm2Encrypt(refPublicKey, input, null);
    }

    @Override
    public SM2refCipher sm2Encrypt(SM2refPublicKey refPublicKey, byte[] input, String hsmIP) throws CryptoException {
        checkArgument(refPublicKey == null, "refPublicKey is null");
        checkArgument(input == null || input.length == 0, "Input operation data is null.");
        // This is the same 1 to 30720 byte bound as the stored-key encrypt.
        checkArgument(input, 1, 1024 * 30, "Input length too long(136) error (%s)", input.length);
        int keyUsage = 131328;
        try {
            // The public key travels with the request, and index 0 marks it as external.
            return hsmCmd.sm2Encrypt(keyUsage, 0, refPublicKey, input, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("External SM2 encrypt error: " + ex.getMessage(), ex);
        }
    }
    //endregion

    //region 【非对称】 SM2 密钥交换
    @Override
    public byte[] keyAgreement_SM2(int flag, int keyIndex, SM2refPublicKey ownTmpPubKey,
                                   SM2refPrivateKey ownTmpPriKey, SM2refPublicKey opPubKey,
                                   SM2refPublicKey opTmpPubKey, int keyBits, byte[] ownId,
                                   byte[] opId) throws CryptoException {
        return keyAgreement_SM2(flag, keyIndex, ownTmpPubKey, ownTmpPriKey, opPubKey,
                opTmpPubKey, keyBits, ownId, opId, null);
    }

    @Override
    public byte[] keyAgreement_SM2(int flag, int keyIndex, SM2refPublicKey ownTmpPubKey,
                                   SM2refPrivateKey ownTmpPriKey, SM2refPublicKey opPubKey,
                                   SM2refPublicKey opTmpPubKey, int keyBits, byte[] ownId,
                                   byte[] opId, String hsmIP) throws CryptoException {
        // Any non-zero flag, such as 5 or -1, becomes 1, so hsmCmd only ever sees 0 or 1.
        flag = (flag == 0) ? 0 : 1; //确认标志,非0即1
        checkArgument(keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(ownTmpPubKey == null, "ownTmpPubKey The initiator temporary SM2 public key parameter cannot be null");
        checkArgument(ownTmpPriKey == null, "ownTmpPriKey The initiator temporary SM2 private key parameter cannot be null");
        checkArgument(opPubKey == null, "opPubKey The responder SM2 public key parameter cannot be null");
        checkArgument(opTmpPubKey == null, "opTmpPubKey The responding party temporary SM2 public key parameter cannot be null");
        // keyBits must be at least 1 and is checked only from below. This method takes no keyType,
        // and keyIndex is passed on unchanged.
        checkArgument(keyBits, 1, (Integer) null, "key length cannot be less than or equal to 0，keyBits=%s", keyBits);
        checkArgument(ownId == null, "ownId Initiator ID parameter cannot be null");
        checkArgument(opId == null, "opId responder ID parameter cannot be null");
        try {
            // All four temporary and peer keys and both IDs must be non-null by this point. The
            // returned bytes are whatever hsmCmd yields for the agreed key.
            return hsmCmd.keyAgreement_SM2(flag, keyIndex, ownTmpPubKey, ownTmpPriKey, opPubKey, opTmpPubKey, keyBits, ownId, opId, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("keyAgreement_SM2 Key agreement error:" + ex.getMessage());
        }
    }
    //endregion

    //region 【非对称】 SM2 签名验签
    @Override
    public SM2refSignature sm2Sign(int keyIndex, int keyType, byte[] input) throws CryptoException {
        return sm2Sign(keyIndex, keyType, input, null);
    }

    @Override
    public SM2refSignature sm2Sign(int keyIndex, int keyType, byte[] input, String hsmIP) throws CryptoException {
        checkArgument(keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(keyType, new int[]{2, 1}, "Illegal keyType parameter(%s)", keyType);
        checkArgument(input == null || input.length == 0, "Input operation data is null.");
        // The input must be exactly 32 bytes, so 31 or 33 bytes fail just as a larger input would.
        checkArgument(input.length != 32, "Input length too long(32) error(%s)", input.length);
        int keyUsage = (keyType == 2) ? 132096 : 131328;
        try {
            // Signs with the stored key selected by usage code and keyIndex, passing a null key
            // object.
            return hsmCmd.sm2Sign(keyUsage, keyIndex, null, input, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Inner SM2(No." + keyIndex + ") sign error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public SM2refSignature sm2Sign(SM2refPrivateKey refPrivateKey, byte[] input) throws CryptoException {
        return sm2Sign(refPrivateKey, input, null);
    }

    @Override
    public SM2refSignature sm2Sign(SM2refPrivateKey refPrivateKey, byte[] input, String hsmIP) throws CryptoException {
        checkArgument(refPrivateKey == null, "refPrivateKey is null");
        checkArgument(input == null || input.length == 0, "Input operation data is null.");
        // This is the same exact 32-byte rule as the stored-key signature.
        checkArgument(input.length != 32, "Input length too long(32) error(%s)", input.length);
        int keyUsage = 131328;
        try {
            // The private key is sent with the request under usage 131328 and index 0.
            return hsmCmd.sm2Sign(keyUsage, 0, refPrivateKey, input, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("External SM2 sign error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public boolean sm2Verify(int keyIndex, int keyType, byte[] input, SM2refSignature refSig) throws CryptoException {
        return sm2Verify(keyIndex, keyType, input, refSig, null);
    }

    @Override
    public boolean sm2Verify(int keyIndex, int keyType, byte[] input, SM2refSignature refSig, String hsmIP) throws CryptoException {
        checkArgument(keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(keyType, new int[]{2, 1}, "Illegal keyType parameter(%s)", keyType);
        checkArgument(input == null || input.length == 0, "Input operation data is null.");
        // Verification applies the same 32-byte rule, so a value signed here can be checked here
        // only with the same 32 bytes.
        checkArgument(input.length != 32, "Input length too long(32) error(%s)", input.length);
        checkArgument(refSig == null, "refSig is null.");
        int keyUsage = (keyType == 2) ? 132096 : 131328;
        try {
            // The result is the boolean from hsmCmd. A mismatch is returned as false, and a
            // CryptoException is thrown only when the HSM call itself raises one.
            return hsmCmd.sm2Verify(keyUsage, keyIndex, null, input, refSig, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Inner SM2(No." + keyIndex + ") verify error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public boolean sm2Verify(SM2refPublicKey refPublicKey, byte[] input, SM2refSignature refSig) throws CryptoException {
        return sm2Verify(refPublicKey, input, refSig, null);
    }

    @Override
    public boolean sm2Verify(SM2refPublicKey refPublicKey, byte[] input, SM2refSignature refSig, String hsmIP) throws CryptoException {
        checkArgument(refPublicKey == null, "refPublicKey is null");
        checkArgument(input == null || input.length == 0, "Input operation data is null.");
        checkArgument(input.length != 32, "Input length too long(32) error(%s)", input.length);
        checkArgument(refSig == null, "refSig is null.");
        int keyUsage = 131328;
        try {
            // External verification sends the caller's public key with index 0 and the fixed usage
            // code.
            return hsmCmd.sm2Verify(keyUsage, 0, refPublicKey, input, refSig, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("External SM2 verify error: " + ex.getMessage(), ex);
        }
    }
    //endregion

    // 逻辑标识接口尚未实现

    @Override
    public SM2refPublicKey getSM2PublicKey(String keyLabel, boolean sign) throws CryptoException {
        // Label-based key access is not supported in this class. Each of these overloads throws at
        // once without touching the HSM.
        throw new CryptoException("CMDCrypto unrealized method...");
    }

    @Override
    public SM2refSignature sm2Sign(String keyLabel, byte[] input) throws CryptoException {
        throw new CryptoException("CMDCrypto unrealized method...");
    }

    @Override
    public byte[] sm2Decrypt(String keyLabel, SM2refCipher refCipher) throws CryptoException {
        throw new CryptoException("CMDCrypto unrealized method...");
    }

}
