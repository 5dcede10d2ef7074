/*
 * Validates arguments for blockchain ECDSA sign and verify, BIP path-based sign, verify and
 * public-key export, and key generation, deletion, PIN change and key-pair import, then forwards
 * each call to hsmCmd. Where a caller passes keyType 1, 2 or 7, it is first turned into the
 * numeric key usage the HSM command takes. Signing with a stored key and every key-management call
 * require a PIN of 8 to 16 bytes. The external-key sign and verify send index 0 with a key
 * structure and no PIN. Each CryptoException from hsmCmd is rethrown with a prefix naming the
 * operation, keeping only its message.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto018Blockchain;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPublicKey;
import com.quatetix.devicev4.util.ECDSAUtil;

/**
 * Blockchain ECDSA signing, BIP key derivation and PIN-protected key management, forwarded to hsmCmd.
 */
public abstract class CMDCrypto018Blockchain extends CMDCrypto017WenTianLiangZi implements ISDSCrypto018Blockchain {

    /**
     * Signs with the key at keyIndex, which must be at least 1. keyType 2 maps to key usage 524800
     * and keyType 1 to 524544. The PIN travels with the request, and no key structure is sent.
     */
    @Override
    public byte[] ecdsaSign_BC(int keyIndex, int keyType, int mode, byte[] pin, byte[] input) throws CryptoException {

        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(input, 1, null, "Input data is empty");
        checkArgument(keyType, new int[]{2, 1},
                "Illegal keyType parameter(%s)", keyType);
        // The pin length must lie between 8 and 16 bytes. The trailing 8 and 16 fill the two %s
        // placeholders of the message.
        checkArgument(pin, 8, 16, "The length of pin should be %s-%s", 8, 16);
        checkArgument(mode, 1, null, "mode should be bigger than 0");


        int keyUsage = keyType == 2
                ? 524800
                : 524544;
        try {
            return hsmCmd.ecdsaSign_BC(keyUsage, keyIndex, null, mode, input, pin);
        } catch (CryptoException ex) {
            throw new CryptoException("Internal ECDSASign error: " + ex.getMessage());
        }
    }

    /**
     * For external-key signing, the key goes in as refPrivateKey with index 0 and a null PIN. The
     * usage is fixed at 524544, the same value keyType 1 gets in the index-based form.
     */
    @Override
    public byte[] ecdsaSign_BC(ECDSArefPrivateKey refPrivateKey, int mode, byte[] input) throws CryptoException {

        // A null refPrivateKey is rejected here, before input and mode are checked.
        checkArgument(refPrivateKey == null, "refPrivateKey is null");
        checkArgument(input, 1, null, "Input data is empty");
        checkArgument(mode, 1, null, "mode should be bigger than 0");


        int keyUsage = 524544;
        try {
            return hsmCmd.ecdsaSign_BC(keyUsage, 0, refPrivateKey, mode, input, null);
        } catch (CryptoException ex) {
            throw new CryptoException("External ECDSA signature error: " + ex.getMessage());
        }
    }

    /**
     * Verification follows the index-based sign: the same index, mode and keyType rules and the
     * same usage mapping, plus a non-empty signature. The HSM's boolean is returned unchanged.
     */
    @Override
    public boolean ecdsaVerify_BC(int keyIndex, int keyType, int mode, byte[] dataInput, byte[] signature) throws CryptoException {

        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(dataInput, 1, null, "Input data is empty");
        checkArgument(signature, 1, null, "Signed data is empty");
        checkArgument(keyType, new int[]{2, 1}
                , "Illegal keyType parameter(%s)", keyType);
        checkArgument(mode, 1, null, "mode should be bigger than 0");

        int keyUsage = keyType == 2
                ? 524800
                : 524544;
        try {
            return hsmCmd.ecdsaVerify_BC(keyUsage, keyIndex, null, mode, dataInput, signature);
        } catch (CryptoException ex) {
            throw new CryptoException("Internal ECDSA verification error " + ex.getMessage());
        }

    }

    /**
     * External-key verification passes index 0 with refPublicKey and usage 524544, as the external
     * sign does, and needs no PIN.
     */
    @Override
    public boolean ecdsaVerify_BC(ECDSArefPublicKey refPublicKey, int mode, byte[] dataInput, byte[] signature) throws CryptoException {

        checkArgument(refPublicKey == null, "refPublicKey is null");
        checkArgument(dataInput, 1, null, "Input data is empty");
        checkArgument(signature, 1, null, "Signed data is empty");
        checkArgument(mode, 1, null, "mode should be bigger than 0");

        int keyUsage = 524544;
        try {
            return hsmCmd.ecdsaVerify_BC(keyUsage, 0, refPublicKey, mode, dataInput, signature);
        } catch (CryptoException ex) {
            throw new CryptoException("External ECDSA verification error: " + ex.getMessage());
        }

    }

    /**
     * BIP signing sends keyIndex and keyPath without any key usage. The hsmCmd call takes input
     * before pin, the reverse of this method's parameter order.
     */
    @Override
    public byte[] ecdsaSign_BC_Bip(int keyIndex, byte[] keyPath, int mode, byte[] pin, byte[] input) throws CryptoException {

        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(keyPath, 1, null, "keyPath is null");
        checkArgument(pin, 8, 16, "The length of pin should be %s-%s", 8, 16);
        checkArgument(input, 1, null, "Input data is empty");
        checkArgument(mode, 1, null, "mode should be bigger than 0");


        try {
            return hsmCmd.ecdsaSign_BC_Bip(keyIndex, keyPath, mode, input, pin);
        } catch (CryptoException ex) {

            throw new CryptoException("ECDSAsign_Bip error: " + ex.getMessage());
        }
    }

    /**
     * BIP verification needs no PIN. keyIndex must be at least 1, keyPath and input must be
     * non-empty, and mode must be at least 1.
     */
    @Override
    public boolean ecdsaVerify_BC_Bip(int keyIndex, byte[] keyPath, int mode, byte[] input, byte[] signature) throws CryptoException {

        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(keyPath, 1, null, "keyPath is null");
        checkArgument(input, 1, null, "Input data is empty");
        checkArgument(mode, 1, null, "mode should be bigger than 0");

        try {

            return hsmCmd.ecdsaVerify_BC_Bip(keyIndex, keyPath, mode, input, signature);
        } catch (CryptoException ex) {

            throw new CryptoException("ECDSA_Bip verification error: " + ex.getMessage());
        }
    }

    /**
     * Returns whatever public key bytes hsmCmd.getECDSAPubKey_BC_Bip answers for keyIndex and
     * keyPath, without changing them.
     */
    @Override
    public byte[] getECDSAPublicKey_BC_Bip(int keyIndex, byte[] keyPath) throws CryptoException {

        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(keyPath, 1, null, "keyPath is null");

        try {
            return hsmCmd.getECDSAPubKey_BC_Bip(keyIndex, keyPath);
        } catch (CryptoException ex) {

            throw new CryptoException("getECDSAPublicKey_BC_Bip error: " + ex.getMessage());
        }
    }

    /**
     * Works like getECDSAPublicKey_BC_Bip with one more argument, mod. It must be at least 1 and
     * is passed to hsmCmd between the index and the path.
     */
    @Override
    public byte[] getECDSAPublicKey_BC_Bip_Ex(int keyIndex, int mod, byte[] keyPath) throws CryptoException {

        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(mod, 1, null, "mode should be bigger than 0");
        checkArgument(keyPath, 1, null, "keyPath is null");

        try {
            return hsmCmd.getECDSAPubKey_BC_Bip_Ex(keyIndex, mod, keyPath);
        } catch (CryptoException ex) {

            throw new CryptoException("getECDSAPublicKey_BC_Bip_Ex error: " + ex.getMessage());
        }
    }

    @Override
    public void generateECDSAKeyPair(int keyIndex, int keyType, int keySize, int curveType, byte[] pin) throws CryptoException {

        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(pin, 8, 16, "The length of pin should be %s-%s", 8, 16);
        checkArgument(keyType, new int[]{2, 1, 7},
                "Illegal keyType parameter(%s)", keyType);
        // Both ECDSAUtil results are negated, so an unknown curveType, or a keySize that
        // checkKeyLength rejects for that curve, stops the call before the HSM is reached.
        checkArgument(!ECDSAUtil.checkCurveType(curveType),
                "Illegal ECDSA curve parameters(%s)",
                curveType);
        checkArgument(!ECDSAUtil.checkKeyLength(curveType, keySize),
                "Illegal ECDSA key parameters(%s)",
                keySize);

        // Usage starts at 524288 and is replaced only for keyType 2 (524800) or 1 (524544).
        // keyType 7 therefore keeps 524288.
        int keyUsage = 524288;
        if (keyType == 2) {
            keyUsage = 524800;
        } else if (keyType == 1) {
            keyUsage = 524544;
        }

        try {
            hsmCmd.generateECDSAKeyPair(keyIndex, keyUsage, keySize, curveType, pin);
        } catch (CryptoException ex) {

            throw new CryptoException("Generate ECDSAKeyPair error " + ex.getMessage());
        }
    }

    @Override
    public void generateKey(int keyIndex, int keySize, byte[] pin) throws CryptoException {

        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(pin, 8, 16, "The length of pin should be %s-%s", 8, 16);
        // keySize is in bits: 64, 128, 192 or 256, which is 8, 16, 24 or 32 bytes.
        checkArgument(keySize, new int[]{8 * 8, 16 * 8, 24 * 8, 32 * 8}, "Not support keySize  : %s",
                keySize);

        try {
            hsmCmd.generateKey(keyIndex, keySize, pin);
        } catch (CryptoException ex) {

            throw new CryptoException("Generate KEK error " + ex.getMessage());
        }
    }

    /**
     * Removes the key at keyIndex, guarded by the PIN. No key type or usage is sent.
     */
    @Override
    public void deleteKey(int keyIndex, byte[] pin) throws CryptoException {
        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(pin, 8, 16, "The length of pin should be %s-%s", 8, 16);
        try {
            hsmCmd.deleteKey(keyIndex, pin);
        } catch (CryptoException ex) {

            throw new CryptoException("Delete KEK error " + ex.getMessage());
        }

    }

    @Override
    public void deleteECDSAKeyPair(int keyIndex, int keyType, byte[] pin) throws CryptoException {
        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(pin, 8, 16, "The length of pin should be %s-%s", 8, 16);
        checkArgument(keyType, new int[]{2, 1, 7},
                "Illegal keyType parameter(%s)", keyType);

        // Uses the same keyType-to-usage mapping as generateECDSAKeyPair, so keyType 7 again keeps
        // 524288.
        int keyUsage = 524288;
        if (keyType == 2) {
            keyUsage = 524800;
        } else if (keyType == 1) {
            keyUsage = 524544;
        }

        try {
            hsmCmd.deleteECDSAKeyPair(keyIndex, keyUsage, pin);
        } catch (CryptoException ex) {

            throw new CryptoException("Delete ECDSA keyPair error " + ex.getMessage());
        }
    }

    @Override
    public void setKeyAccessRight(int keyIndex, int keyType, byte[] pinOld, byte[] pinNew) throws CryptoException {
        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        // Only keyTypes 1 and 7 are allowed here, and the mapping differs from the other methods.
        // keyType 7 becomes 524288, and keyType 1 becomes the plain value 1, not 524544.
        checkArgument(keyType, new int[]{1, 7},
                "KeyType should be KEY_TYPE_ECDSA or KEY_TYPE_KEK, but is %s",
                keyType);
        // Both the current and the new PIN must each be 8 to 16 bytes long.
        checkArgument(pinOld, 8, 16, "The length of pinOld should be %s-%s", 8, 16);
        checkArgument(pinNew, 8, 16, "The length of pinNew should be %s-%s", 8, 16);

        int keyUsage = (keyType == 7) ? 524288 : 1;

        try {
            hsmCmd.setKeyAccessRight(keyIndex, keyUsage, pinOld, pinNew);
        } catch (CryptoException ex) {
            throw new CryptoException("Set Key pin error " + ex.getMessage());
        }
    }

    /**
     * Import accepts only version 1 and symAlgorithm 1025. rsaKeyType is checked against its
     * listed values and forwarded as is. ecdsaKeyType takes raw usage values, the same numbers the
     * other methods derive from keyType, and is not mapped. All three blobs must be non-empty and
     * are forwarded unchanged.
     */
    @Override
    public void importECDSAKeyPair(int version, int rsaKeyIndex, int rsaKeyType, int ecdsaKeyIndex, int ecdsaKeyType, byte[] pin,
            int symAlgorithm, byte[] symEncryptedECDSAPrivateKey, byte[] ecdsaPublicKey, byte[] rsaEncryptedSymKey) throws CryptoException {
        checkArgument(version, 1, "The version should be 1");
        checkArgument(rsaKeyIndex, 1, null, "Illegal rsaKeyIndex(%s)", rsaKeyIndex);
        checkArgument(rsaKeyType, new int[]{65536, 65792, 66048}, "rsaKeyType should be SGD_RSA or SGD_RSA_SIGN or SGD_RSA_ENC");
        checkArgument(ecdsaKeyIndex, 1, null, "Illegal ecdsaKeyIndex(%s)", ecdsaKeyIndex);
        checkArgument(ecdsaKeyType, new int[]{524288, 524544, 524800}, "ecdsaKeyType should be SGD_ECDSA or SGD_ECDSA_SIGN or SGD_ECDSA_ENC");
        checkArgument(pin, 8, 16, "The length of pin should be %s-%s", 8, 16);
        checkArgument(symAlgorithm, 1025, "The version should be SGD_AES_ECB");
        checkArgument(symEncryptedECDSAPrivateKey, 1, null, "The symEncryptedECDSAPrivateKey should not be null");
        checkArgument(ecdsaPublicKey, 1, null, "The ecdsaPublicKey should not be null");
        checkArgument(rsaEncryptedSymKey, 1, null, "The rsaEncryptedSymKey should not be null");
        try {
            hsmCmd.importECDSAKeyPair(version, rsaKeyIndex, rsaKeyType, ecdsaKeyIndex, ecdsaKeyType, pin, symAlgorithm, symEncryptedECDSAPrivateKey, ecdsaPublicKey, rsaEncryptedSymKey);
        } catch (CryptoException ex) {
            throw new CryptoException("import ECDSA KeyPair error "+ex.getMessage());
        }
    }
}
