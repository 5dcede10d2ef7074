package com.quatetix.devicev4.crypto_hsm.sds;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.crypto_hsm.config.Config;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmd;
import com.quatetix.devicev4.gb.GBKeyConst;
import com.quatetix.devicev4.gb.struct.key.IRSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.IRSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.SyncInfoDataSt;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefSignature;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.devicev4.util.ECDSAUtil;
import com.quatetix.devicev4.util.IpUtil;

/**
 * Front end that validates caller arguments, maps the caller's keyType to a key-usage code, and
 * forwards each request to the HSM command layer. Any CryptoException from that layer is rethrown
 * with the operation and the original message prefixed.
 */
public class CMDCrypto extends AbstractCrypto {

    /**
     * Supplies the host list that the sync-import methods check the target address against.
     */
    private Config config;
    private HSMCmd hsmCmd;

    @Override
    public boolean eddsaVerify(int keyIndex, int keyType, byte[] dataInput, EdDSArefSignature refSig, String hsmIP)
            throws CryptoException {

        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(dataInput, 1, null, "Input data is empty");
        checkArgument(refSig == null, "refSig is null.");

        // Only keyType 2 selects the first code. Every other value, including unchecked ones, gets
        // the same code the external-key overload always uses.
        int keyUsage = (keyType == 2)
                ? 2098176
                : 2097664;
        try {
            // A stored key is addressed by index, so the key object is null. Unlike the sync
            // methods, the rethrown exception keeps only the message and does not chain the cause.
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

        // An external key is passed as an object, so index 0 stands in for "no stored key" on the
        // call below.
        int keyUsage = 2097664;
        try {
            return hsmCmd.eddsaVerify(keyUsage, 0, refPublicKey, dataInput, refSig, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("External EDDSA verification error: " + ex.getMessage());
        }
    }


    @Override
    public SyncInfoDataSt rsaSyncImportKeyPair(int keyIndex, int keyType, IRSArefPublicKey refPublicKey,
                                               IRSArefPrivateKey refPrivateKey, String ipAddress) throws CryptoException {

        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        // Only types 2 and 1 are accepted here. Of these, 2 selects the first usage code below.
        checkArgument(keyType, new int[]{2, 1}, "Illegal keyType parameter(%s)", keyType);
        checkArgument(refPublicKey == null, "refPublicKey is null");
        checkArgument(refPrivateKey == null, "refPrivateKey is null");
        // The address must be one of the configured HSM hosts, so an import cannot be sent to an
        // arbitrary machine.
        checkContains(config.getHsmInfoList(), ipAddress);

        int keyUsage = keyType == 2
                ? 66048
                : 65792;

        try {
            // The key size comes from the private key, and both halves are sent in their encoded
            // form.
            return hsmCmd.syncImportKeyPair(keyUsage, keyIndex, refPrivateKey.getBits(), refPublicKey.encode(), refPrivateKey.encode(), ipAddress);
        } catch (CryptoException ex) {
            // The cause is chained here, so the device-side stack trace survives.
            throw new CryptoException("syncImport RSA(No." + keyIndex + ")ip=" + ipAddress + GBKeyConst.toKeyPairName(keyType) + " error: " + ex.getMessage(), ex);
        }
    }


    @Override
    public SyncInfoDataSt sm2SyncImportKeyPair(int keyIndex, int keyType, SM2refPublicKey refPublicKey, SM2refPrivateKey refPrivateKey,
                                               String ipAddress) throws CryptoException {

        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(keyType, new int[]{2, 1}, "Illegal keyType parameter(%s)", keyType);
        checkArgument(refPublicKey == null, "refPublicKey is null");
        checkArgument(refPrivateKey == null, "refPrivateKey is null");
        checkContains(config.getHsmInfoList(), ipAddress);

        // Same 2-versus-1 mapping as the RSA import, with the SM2 usage codes.
        int keyUsage = keyType == 2
                ? 132096
                : 131328;
        try {
            return hsmCmd.syncImportKeyPair(keyUsage, keyIndex, refPrivateKey.getBits(), refPublicKey.encode(), refPrivateKey.encode(),
                    ipAddress);
        } catch (CryptoException ex) {
            throw new CryptoException("syncImport SM2(No." + keyIndex + ")ip=" + ipAddress + GBKeyConst.toKeyPairName(keyType) + " error: " + ex.getMessage(), ex);
        }
    }


    @Override
    public SyncInfoDataSt ecdsaSyncImportKeyPair(int keyIndex, int keyType, ECDSArefPublicKey refPublicKey,
                                                 ECDSArefPrivateKey refPrivateKey, String ipAddress) throws CryptoException {

        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(keyType, new int[]{2, 1}, "Illegal keyType parameter(%s)", keyType);
        checkArgument(refPublicKey == null, "refPublicKey is null");
        checkArgument(refPrivateKey == null, "refPrivateKey is null");
        checkContains(config.getHsmInfoList(), ipAddress);

        // These two codes are shared with the ECDSA sign and verify paths for the same keyType.
        int keyUsage = keyType == 2
                ? 524800
                : 524544;

        try {
            return hsmCmd.syncImportKeyPair(keyUsage, keyIndex, refPrivateKey.getBits(), refPublicKey.encode(), refPrivateKey.encode(),
                    ipAddress);
        } catch (CryptoException ex) {
            throw new CryptoException("syncImport ECDSA(No." + keyIndex + ")ip=" + ipAddress + GBKeyConst.toKeyPairName(keyType) + " error: " + ex.getMessage(), ex);
        }
    }


    @Override
    public SyncInfoDataSt syncImportKey(int keyIndex, byte[] key, String ipAddress) throws CryptoException {

        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(key == null || key.length == 0, "key is null");
        // The address is checked against the configured list before its format is checked. Both
        // checks must pass.
        checkContains(config.getHsmInfoList(), ipAddress);
        checkArgument(!IpUtil.ipCheck(ipAddress), "ipAddress format error");

        try {
            return hsmCmd.syncInputKEK(keyIndex, key, ipAddress);
        } catch (CryptoException ex) {
            throw new CryptoException("syncInputKey(" + keyIndex + ") ip=" + ipAddress + " error: " + ex.getMessage(), ex);
        }
    }


    @Override
    public byte[] ecdsaSign_BC(int keyIndex, int keyType, int mode, byte[] pin, byte[] input) throws CryptoException {

        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(input, 1, null, "Input data is empty");
        checkArgument(keyType, new int[]{2, 1},
                "Illegal keyType parameter(%s)", keyType);
        // The PIN must be 8 to 16 bytes long. The same bound applies to every PIN-taking method in
        // this class.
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


    @Override
    public byte[] ecdsaSign_BC(ECDSArefPrivateKey refPrivateKey, int mode, byte[] input) throws CryptoException {

        checkArgument(refPrivateKey == null, "refPrivateKey is null");
        checkArgument(input, 1, null, "Input data is empty");
        checkArgument(mode, 1, null, "mode should be bigger than 0");


        int keyUsage = 524544;
        try {
            // An external key needs no PIN, so null is sent. The usage code is fixed to the
            // keyType-1 value.
            return hsmCmd.ecdsaSign_BC(keyUsage, 0, refPrivateKey, mode, input, null);
        } catch (CryptoException ex) {
            throw new CryptoException("External ECDSA signature error: " + ex.getMessage());
        }
    }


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

    @Override
    public byte[] ecdsaSign_BC_Bip(int keyIndex, byte[] keyPath, int mode, byte[] pin, byte[] input) throws CryptoException {

        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        // A non-empty key path is required. It goes to the HSM as-is, together with the stored key
        // index.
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

    @Override
    public byte[] getECDSAPublicKey_BC_Bip_Ex(int keyIndex, int mod, byte[] keyPath) throws CryptoException {

        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        // The parameter is named mod but is checked like mode in the other methods: it must be at
        // least 1.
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
        // Type 7 is accepted here and in deleteECDSAKeyPair, but not in the sign or verify
        // methods.
        checkArgument(keyType, new int[]{2, 1, 7},
                "Illegal keyType parameter(%s)", keyType);
        // The curve is validated first, then the key size is validated against that curve.
        // Reversing the order would test a size against an unsupported curve.
        checkArgument(!ECDSAUtil.checkCurveType(curveType),
                "Illegal ECDSA curve parameters(%s)",
                curveType);
        checkArgument(!ECDSAUtil.checkKeyLength(curveType, keySize),
                "Illegal ECDSA key parameters(%s)",
                keySize);

        // This code stays in effect only for keyType 7. Types 2 and 1 overwrite it below.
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
        // Sizes are in bits: 64, 128, 192 or 256, i.e. 8, 16, 24 or 32 bytes.
        checkArgument(keySize, new int[]{8 * 8, 16 * 8, 24 * 8, 32 * 8}, "Not support keySize  : %s",
                keySize);

        try {
            hsmCmd.generateKey(keyIndex, keySize, pin);
        } catch (CryptoException ex) {

            throw new CryptoException("Generate KEK error " + ex.getMessage());
        }
    }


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

        // Same mapping as generateECDSAKeyPair. A pair must be deleted with the type it was
        // generated under, or a different usage code reaches the HSM.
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
        // Unlike the key-pair methods, 2 is rejected here.
        checkArgument(keyType, new int[]{1, 7},
                "KeyType should be KEY_TYPE_ECDSA or KEY_TYPE_KEK, but is %s",
                keyType);
        checkArgument(pinOld, 8, 16, "The length of pinOld should be %s-%s", 8, 16);
        // Both the old and new PIN must satisfy the 8-16 byte rule.
        checkArgument(pinNew, 8, 16, "The length of pinNew should be %s-%s", 8, 16);

        // Type 7 reuses the base code from the key-pair methods. Type 1 maps to the literal 1, not
        // to the 524544 used elsewhere for type 1.
        int keyUsage = (keyType == 7) ? 524288 : 1;

        try {
            hsmCmd.setKeyAccessRight(keyIndex, keyUsage, pinOld, pinNew);
        } catch (CryptoException ex) {
            throw new CryptoException("Set Key pin error " + ex.getMessage());
        }
    }

}
