/*
 * Adds the ECDSA and secp256k1 operations of its interface to the chain above SKFCrypto011GMT0018.
 * Each of its seven methods throws CryptoException with the same message and reads none of its
 * arguments. This includes the two verify methods, which therefore never return true or false.
 * Nothing is stored, so the order of calls does not matter.
 */
package com.quatetix.devicev4.crypto_hsm.sds.skf;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto012ChangHong;
import com.quatetix.devicev4.gb.struct.key.changhongecdsa.ECCSignature;
import com.quatetix.devicev4.gb.struct.key.changhongecdsa.ECCrefCurveParam;
import com.quatetix.devicev4.gb.struct.key.changhongecdsa.ECCrefKeyPair;
import com.quatetix.devicev4.gb.struct.key.changhongecdsa.ECCrefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.changhongecdsa.ECCrefPublicKey;

public abstract class SKFCrypto012ChangHong extends SKFCrypto011GMT0018 implements ISDSCrypto012ChangHong {
    public SKFCrypto012ChangHong() {
    }

    /**
     * Has no return value, so the thrown CryptoException is the only signal a caller receives, and
     * no curve setup happens before later ECDSA calls.
     */
    @Override
    public void SDF_InitECC_Secp256k1() throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public void SWCSM_GenerateECCKeyPair_ECDSA(int keyIndex, ECCrefCurveParam pECCParam) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public ECCrefKeyPair SDF_GenerateKeyPair_ECDSA(int uiAlgID, int uiKeyBits, ECCrefCurveParam pECCParam) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public ECCSignature SDF_ExternalSign_ECDSA(int uiAlgID, ECCrefPrivateKey pucPrivateKey, byte[] pucData, int uiDataLength) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * Verification here throws instead of returning false, unlike the post-quantum verify methods
     * of SKFCrypto010PostQuantum, so a caller going through both layers must handle both outcomes.
     */
    @Override
    public boolean SDF_ExternalVerify_ECDSA(int uiAlgID, ECCrefPublicKey pucPublicKey, byte[] pucDataInput, int uiInputLength, ECCSignature pucSignature) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public ECCSignature SDF_InternalSign_ECDSA_Ex(int keyIndex, int uiAlgID, byte[] pucData, int uiDataLength) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public boolean SDF_InternalVerify_ECDSA_Ex(int keyIndex, int uiAlgID, byte[] pucData, int uiDataLength, ECCSignature pucSignature) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }
}
