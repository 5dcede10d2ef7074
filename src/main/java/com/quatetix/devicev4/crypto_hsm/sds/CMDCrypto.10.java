/*
 * Validates arguments for HSM-backed key and symmetric cipher operations, then hands each one to
 * an HSMCmd and rewraps any CryptoException it throws in a new one whose message names the
 * operation and keeps the original as cause. Every operation comes as a pair of overloads: the
 * shorter one forwards to the full one with a null hsmIP, so validation and wrapping live in one
 * place. The only shared state is the hsmCmd field, used by every full overload. Only SM2 key-pair
 * generation does work on the result, decoding the raw byte pair with the inherited
 * decodeSM2PublicKey and decodeSM2PrivateKey helpers.
 */
package com.quatetix.devicev4.crypto_hsm.sds;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmd;
import com.quatetix.devicev4.gb.struct.key.ByteKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refSignature;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refCipher;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncUserPrivateKey;
import com.quatetix.devicev4.util.SymmetryUtil;

/**
 * Relies on AbstractCrypto for checkArgument, whose boolean form is given the failure condition
 * together with its message, and for the SM2 decoding helpers.
 */
public class CMDCrypto extends AbstractCrypto {

    /**
     * Must be non-null before any full overload runs, since each one dereferences it once its
     * argument checks pass.
     */
    private HSMCmd hsmCmd;

    @Override
    public byte[] envelopKey2Lmk(byte[] lmkPrivateKey, byte[] envelopedKey) throws CryptoException {
        // Forwards with a null hsmIP, so the checks and error wrapping run once, in the full
        // overload below.
        return envelopKey2Lmk(lmkPrivateKey, envelopedKey, null);
    }

    @Override
    public byte[] envelopKey2Lmk(byte[] lmkPrivateKey, byte[] envelopedKey, String hsmIP) throws CryptoException {
        // These length checks run before any HSM traffic, so malformed input fails locally; per
        // the messages, the private key must be 36 bytes and the SM2 envelope 340 bytes.
        checkArgument(lmkPrivateKey, Integer.valueOf(36), "The sign private key length should be 36");
        checkArgument(envelopedKey, Integer.valueOf(340), "The SM2 envelop length should be 340");

        try {
            return hsmCmd.envelopKey2Lmk(lmkPrivateKey, envelopedKey, hsmIP);
        } catch (CryptoException e) {
            throw new CryptoException("Fail to envelopKey2Lmk:" + e.getMessage(), e);
        }
    }

    @Override
    public byte[] generateKeyWithLMK(int uiKeyBits) throws CryptoException {
        return generateKeyWithLMK(uiKeyBits, null);
    }

    @Override
    public byte[] generateKeyWithLMK(int uiKeyBits, String hsmIP) throws CryptoException {
        // The size is checked against 128 here and against 256 in the SM2 variant; the %s in the
        // message is filled with the rejected value.
        checkArgument(uiKeyBits, 128, "Illegal keySize parameter(%s)", uiKeyBits);
        try {
            return hsmCmd.generateKeyWithLMK(uiKeyBits, hsmIP);
        } catch (CryptoException e) {
            throw new CryptoException("Fail to generateKeyWithLMK:" + e.getMessage(), e);
        }
    }

    @Override
    public SM2refKeyPair generateSM2KeyPairWithLMK(int uiKeyBits) throws CryptoException {
        return generateSM2KeyPairWithLMK(uiKeyBits, null);
    }

    @Override
    public SM2refKeyPair generateSM2KeyPairWithLMK(int uiKeyBits, String hsmIP) throws CryptoException {
        checkArgument(uiKeyBits, 256, "Illegal SM2 keySize parameter(%s)", uiKeyBits);
        try {
            // The HSM returns raw public and private key bytes, and both are decoded into SM2
            // reference structures before they are paired; a CryptoException from decoding gets
            // the same key-size message as one from the HSM.
            ByteKeyPair keyPair = hsmCmd.generateSM2KeyPairWithLMK(uiKeyBits, hsmIP);
            SM2refPublicKey publicKey = decodeSM2PublicKey(keyPair.getPubKeyData());
            SM2refPrivateKey privateKey = decodeSM2PrivateKey(keyPair.getPriKeyData());
            return new SM2refKeyPair(publicKey, privateKey);
        } catch (CryptoException e) {
            throw new CryptoException("Generate(" + uiKeyBits + ")SM2 Cipher key pair error: " + e.getMessage(), e);
        }
    }

    @Override
    public byte[] encryptWithCipherKey(int unAlgID, byte[] pKey, byte[] pIV, byte[] pucInData) throws CryptoException {
        return encryptWithCipherKey(unAlgID, pKey, pIV, pucInData, null);
    }

    @Override
    public byte[] encryptWithCipherKey(int unAlgID, byte[] pKey, byte[] pIV, byte[] pucInData, String hsmIP) throws CryptoException {
        // The checks run in a fixed order: algorithm ID, key length (8, 16, 24 or 32 bytes), IV
        // suited to the algorithm, non-empty data, then data length suited to the algorithm, so
        // the earliest failing check decides the message.
        checkArgument(unAlgID, 1, null, "Illegal unAlgID parameter(%s)", unAlgID);
        checkArgument(pKey, new int[]{8, 16, 24, 32}, "Illegal key length need(8,16,24,32) error(%s)", pKey.length);
        // SymmetryUtil judges the IV per algorithm; the negation turns a bad IV into a true
        // failure condition, matching the other boolean checks.
        checkArgument(!SymmetryUtil.isRightIV(unAlgID, pIV), "Illegal IV parameter");
        // Null and empty input are both rejected with the same message.
        checkArgument(pucInData == null ||
                pucInData.length == 0, "Input operation data is null.");
        // The input must be a whole number of the algorithm's groups; if a group were 16 bytes, 32
        // bytes of input would pass and 30 would be rejected.
        checkArgument(!SymmetryUtil.isRightInput(unAlgID, pucInData), "Integer multiple of the non grouped length of the input data");
        try {
            return hsmCmd.encryptWithCipherKey(unAlgID, pKey, pIV, pucInData, hsmIP);
        } catch (CryptoException e) {
            throw new CryptoException("encrypt with cipher key error: " + e.getMessage(), e);
        }
    }

    @Override
    public byte[] decryptWithCipherKey(int unAlgID, byte[] pKey, byte[] pIV, byte[] pucEncData) throws CryptoException {
        return decryptWithCipherKey(unAlgID, pKey, pIV, pucEncData, null);
    }

    @Override
    public byte[] decryptWithCipherKey(int unAlgID, byte[] pKey, byte[] pIV, byte[] pucEncData, String hsmIP) throws CryptoException {
        // These are the same checks as in encryption, applied to the ciphertext, so the ciphertext
        // must also be a whole number of groups.
        checkArgument(unAlgID, 1, null, "Illegal unAlgID parameter(%s)", unAlgID);
        checkArgument(pKey, new int[]{8, 16, 24, 32}, "Illegal key length need(8,16,24,32) error(%s)", pKey.length);
        checkArgument(!SymmetryUtil.isRightIV(unAlgID, pIV), "Illegal IV parameter");
        checkArgument(pucEncData == null ||
                pucEncData.length == 0, "Input operation data is null.");
        checkArgument(!SymmetryUtil.isRightInput(unAlgID, pucEncData), "Integer multiple of the non grouped length of the input data");
        try {
            return hsmCmd.decryptWithCipherKey(unAlgID, pKey, pIV, pucEncData, hsmIP);
        } catch (CryptoException e) {
            throw new CryptoException("decrypt with cipher key error: " + e.getMessage(), e);
        }
    }

    @Override
    public byte[] encryptWithCipherKeyGCM(int unAlgID, byte[] pKey, byte[] pIV, byte[] pucInData, byte[] pbAAD) throws CryptoException {
        return encryptWithCipherKeyGCM(unAlgID, pKey, pIV, pucInData, pbAAD, null);
    }

    @Override
    public byte[] encryptWithCipherKeyGCM(int unAlgID, byte[] pKey, byte[] pIV, byte[] pucInData, byte[] pbAAD, String hsmIP) throws CryptoException {
        checkArgument(unAlgID, 1, null, "Illegal unAlgID parameter(%s)", unAlgID);
        checkArgument(pKey, new int[]{8, 16, 24, 32}, "Illegal key length need(8,16,24,32) error(%s)", pKey.length);
        checkArgument(!SymmetryUtil.isRightIV(unAlgID, pIV), "Illegal IV parameter");
        checkArgument(pucInData == null ||
                pucInData.length == 0, "Input operation data is null.");
        // GCM also requires AAD: a null or empty pbAAD is rejected here, while the plain cipher
        // calls take no AAD at all.
        checkArgument(pbAAD == null ||
                pbAAD.length == 0, "Input pbAAD data is null.");
        checkArgument(!SymmetryUtil.isRightInput(unAlgID, pucInData), "Integer multiple of the non grouped length of the input data");
        // a missing IV is passed on as an empty one
        byte[] iv = (pIV == null ? new byte[0] : pIV.clone());
        try {
            return hsmCmd.encryptWithCipherKeyGCM(unAlgID, pKey, iv, pucInData, pbAAD, hsmIP);
        } catch (CryptoException e) {
            throw new CryptoException("encrypt with cipher key error: " + e.getMessage(), e);
        }
    }

    @Override
    public byte[] decryptWithCipherKeyGCM(int unAlgID, byte[] pKey, byte[] pIV, byte[] pucEncData, byte[] pbAAD) throws CryptoException {
        return decryptWithCipherKeyGCM(unAlgID, pKey, pIV, pucEncData, pbAAD, null);
    }

    @Override
    public byte[] decryptWithCipherKeyGCM(int unAlgID, byte[] pKey, byte[] pIV, byte[] pucEncData, byte[] pbAAD, String hsmIP) throws CryptoException {
        checkArgument(unAlgID, 1, null, "Illegal unAlgID parameter(%s)", unAlgID);
        checkArgument(pKey, new int[]{8, 16, 24, 32}, "Illegal key length need(8,16,24,32) error(%s)", pKey.length);
        checkArgument(!SymmetryUtil.isRightIV(unAlgID, pIV), "Illegal IV parameter");
        checkArgument(pucEncData == null ||
                pucEncData.length == 0, "Input operation data is null.");
        checkArgument(pbAAD == null ||
                pbAAD.length == 0, "Input pbAAD data is null.");
        checkArgument(!SymmetryUtil.isRightInput(unAlgID, pucEncData), "Integer multiple of the non grouped length of the input data");
        try {
            // Unlike the GCM encrypt path, pIV is passed on as given, with no copy or empty
            // replacement, so whatever passed the IV check reaches hsmCmd unchanged.
            return hsmCmd.decryptWithCipherKeyGCM(unAlgID, pKey, pIV, pucEncData, pbAAD, hsmIP);
        } catch (CryptoException e) {
            throw new CryptoException("decrypt with cipher key error: " + e.getMessage(), e);
        }
    }

    @Override
    public byte[] encryptFromKEKToLMK(int unAlgID, int unKeyIndex, byte[] pKey, byte[] pIV, byte[] pbAAD, byte[] pucInData) throws CryptoException {
        return encryptFromKEKToLMK(unAlgID, unKeyIndex, pKey, pIV, pbAAD, pucInData, null);
    }

    @Override
    public byte[] encryptFromKEKToLMK(int unAlgID, int unKeyIndex, byte[] pKey, byte[] pIV, byte[] pbAAD, byte[] pucInData, String hsmIP) throws CryptoException {
        // The key index goes through the same checkArgument form as the algorithm ID, and the IV,
        // AAD and input must each be non-empty before the HSM is asked to rewrap the data.
        checkArgument(unAlgID, 1, null, "Illegal unAlgID parameter(%s)", unAlgID);
        checkArgument(unKeyIndex, 1, null, "Illegal unKeyIndex parameter(%s)", unKeyIndex);
        checkArgument(pIV == null ||
                pIV.length == 0, "Input pIV is null.");
        checkArgument(pbAAD == null ||
                pbAAD.length == 0, "Input pbAAD is null.");
        checkArgument(pucInData == null ||
                pucInData.length == 0, "Input pucInData is null.");
        try {
            return hsmCmd.encryptFromKEKToLMK(unAlgID, unKeyIndex, pKey, pIV, pbAAD, pucInData, hsmIP);
        } catch (CryptoException e) {
            throw new CryptoException("encrypt from KEK to LMK error: " + e.getMessage(), e);
        }
    }

    @Override
    public byte[] encryptFromLMKToKEK(int unAlgID, int unKeyIndex, byte[] pKey, byte[] pIV, byte[] pbAAD, byte[] pucInData) throws CryptoException {
        return encryptFromLMKToKEK(unAlgID, unKeyIndex, pKey, pIV, pbAAD, pucInData, null);
    }

    @Override
    public byte[] encryptFromLMKToKEK(int unAlgID, int unKeyIndex, byte[] pKey, byte[] pIV, byte[] pbAAD, byte[] pucInData, String hsmIP) throws CryptoException {
        // Its checks match encryptFromKEKToLMK exactly; only the HSM command called and the error
        // prefix differ.
        checkArgument(unAlgID, 1, null, "Illegal unAlgID parameter(%s)", unAlgID);
        checkArgument(unKeyIndex, 1, null, "Illegal unKeyIndex parameter(%s)", unKeyIndex);
        checkArgument(pIV == null ||
                pIV.length == 0, "Input pIV is null.");
        checkArgument(pbAAD == null ||
                pbAAD.length == 0, "Input pbAAD is null.");
        checkArgument(pucInData == null ||
                pucInData.length == 0, "Input pucInData is null.");
        try {
            return hsmCmd.encryptFromLMKToKEK(unAlgID, unKeyIndex, pKey, pIV, pbAAD, pucInData, hsmIP);
        } catch (CryptoException e) {
            throw new CryptoException("encrypt from LMK to KEK error: " + e.getMessage(), e);
        }
    }

    @Override
    public int getIndexByLabel(int nKeyType, byte[] pbKeyLabel) throws CryptoException {
        return getIndexByLabel(nKeyType, pbKeyLabel, null);
    }

    @Override
    public int getIndexByLabel(int nKeyType, byte[] pbKeyLabel, String hsmIP) throws CryptoException {
        // A null or empty label is rejected before the lookup, and the index returned comes
        // straight from the HSM.
        checkArgument(nKeyType, 1, null, "Illegal nKeyType parameter(%s)", nKeyType);
        checkArgument(pbKeyLabel == null ||
                pbKeyLabel.length == 0, "Input pbKeyLabel is null.");
        try {
            return hsmCmd.getIndexByLabel(nKeyType, pbKeyLabel, hsmIP);
        } catch (CryptoException e) {
            throw new CryptoException("get index by label error: " + e.getMessage(), e);
        }
    }

    @Override
    public byte[] getLabelByIndex(int unKeyIndex, int unAlgID, int nKeyType) throws CryptoException {
        return getLabelByIndex(unKeyIndex, unAlgID, nKeyType, null);
    }

    @Override
    public byte[] getLabelByIndex(int unKeyIndex, int unAlgID, int nKeyType, String hsmIP) throws CryptoException {
        // Each of the three numeric arguments goes through the same checkArgument form used for
        // algorithm IDs elsewhere, each with its own message.
        checkArgument(unKeyIndex, 1, null, "Illegal unKeyIndex parameter(%s)", unKeyIndex);
        checkArgument(unAlgID, 1, null, "Illegal unAlgID parameter(%s)", unAlgID);
        checkArgument(nKeyType, 1, null, "Illegal nKeyType parameter(%s)", nKeyType);
        try {
            return hsmCmd.getLabelByIndex(unKeyIndex, unAlgID, nKeyType, hsmIP);
        } catch (CryptoException e) {
            // As in every full overload, the failure is rewrapped with an operation prefix and the
            // HSM exception kept as cause.
            throw new CryptoException("get label by index error: " + e.getMessage(), e);
        }
    }

}
