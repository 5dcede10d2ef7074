/*
 * Supplies the post-quantum operations of its interface for the SKF class chain: Kyber key
 * generation, encapsulation and decapsulation, and Dilithium, SPHINCS+ and Falcon key generation,
 * signing and verification. Every key-generation, encapsulation, decapsulation and signing method
 * throws CryptoException with one fixed message, and every verify method returns false. Each
 * operation comes as a pair whose second form adds an hsmIP string, and both forms of a pair
 * behave the same without reading any argument. No state is held, so calls may come in any order.
 */
package com.quatetix.devicev4.crypto_hsm.sds.skf;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto010PostQuantum;
import com.quatetix.devicev4.gb.struct.key.dilithium.DilithiumRefKeyPair;
import com.quatetix.devicev4.gb.struct.key.dilithium.DilithiumRefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.dilithium.DilithiumRefPublicKey;
import com.quatetix.devicev4.gb.struct.key.falcon.FalconRefKeyPair;
import com.quatetix.devicev4.gb.struct.key.falcon.FalconRefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.falcon.FalconRefPublicKey;
import com.quatetix.devicev4.gb.struct.key.kyber.KyberRefKeyPair;
import com.quatetix.devicev4.gb.struct.key.kyber.KyberRefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.kyber.KyberRefPublicKey;
import com.quatetix.devicev4.gb.struct.key.kyber.KyberWrappedKey;
import com.quatetix.devicev4.gb.struct.key.sphincsplus.SphincsPlusRefKeyPair;
import com.quatetix.devicev4.gb.struct.key.sphincsplus.SphincsPlusRefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sphincsplus.SphincsPlusRefPublicKey;

/**
 * Abstract, so only a subclass can be instantiated; it inherits what SKFCrypto009Mac provides,
 * adds this post-quantum layer, and SKFCrypto011GMT0018 builds on it in turn. A subclass that
 * overrides one of these methods replaces the throwing or false-returning body with its own.
 */
public abstract class SKFCrypto010PostQuantum extends SKFCrypto009Mac implements ISDSCrypto010PostQuantum {
    /**
     * Takes no arguments and sets nothing; construction runs only the implicit no-argument
     * superclass constructor.
     */
    public SKFCrypto010PostQuantum() {
    }

    /**
     * Throws before looking at securityLevel, so no value of it leads to a key pair; callers must
     * catch CryptoException rather than test the result for null.
     */
    @Override
    public KyberRefKeyPair generateKyberKeyPair(int securityLevel) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * Same outcome as the one-argument form: hsmIP is not read, so naming a particular device
     * changes nothing.
     */
    @Override
    public KyberRefKeyPair generateKyberKeyPair(int securityLevel, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * Throws for any publicKey, null included, because the body never dereferences it; no
     * KyberWrappedKey is ever returned.
     */
    @Override
    public KyberWrappedKey kyberEncap(KyberRefPublicKey publicKey) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public KyberWrappedKey kyberEncap(KyberRefPublicKey publicKey, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * Throws without touching privateKey or keyCipher, so neither the array length nor its content
     * is checked.
     */
    @Override
    public byte[] kyberDecap(KyberRefPrivateKey privateKey, byte[] keyCipher) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] kyberDecap(KyberRefPrivateKey privateKey, byte[] keyCipher, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public DilithiumRefKeyPair generateDilithiumKeyPair(int securityLevel) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public DilithiumRefKeyPair generateDilithiumKeyPair(int securityLevel, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * randomizeSigning is not read, so every value of it ends in the same CryptoException.
     */
    @Override
    public byte[] dilithiumSign(DilithiumRefPrivateKey privateKey, int randomizeSigning, byte[] pucInData) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] dilithiumSign(DilithiumRefPrivateKey privateKey, int randomizeSigning, byte[] pucInData, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * Unlike the key and signing methods, verification neither throws nor checks anything: it
     * returns false for any key, data and signature, null included, so a caller sees a rejected
     * signature rather than an error.
     */
    @Override
    public boolean dilithiumVerify(DilithiumRefPublicKey publicKey, byte[] pucInData, byte[] signature) throws CryptoException {
        return false;
    }

    @Override
    public boolean dilithiumVerify(DilithiumRefPublicKey publicKey, byte[] pucInData, byte[] signature, String hsmIP) throws CryptoException {
        return false;
    }

    /**
     * The three int selectors are not range-checked; the exception comes before any of them is
     * used.
     */
    @Override
    public SphincsPlusRefKeyPair generateSphincsPlusKeyPair(int sphincsPlusMode, int securityLevel, int hashMode) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public SphincsPlusRefKeyPair generateSphincsPlusKeyPair(int sphincsPlusMode, int securityLevel, int hashMode, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] sphincsPlusSign(SphincsPlusRefPrivateKey privateKey, byte[] pucInData) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] sphincsPlusSign(SphincsPlusRefPrivateKey privateKey, byte[] pucInData, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * Returns false just as dilithiumVerify does, so any SPHINCS+ signature, whatever its source,
     * is reported as not verified.
     */
    @Override
    public boolean sphincsPlusVerify(SphincsPlusRefPublicKey publicKey, byte[] pucInData, byte[] signature) throws CryptoException {
        return false;
    }

    @Override
    public boolean sphincsPlusVerify(SphincsPlusRefPublicKey publicKey, byte[] pucInData, byte[] signature, String hsmIP) throws CryptoException {
        return false;
    }

    @Override
    public FalconRefKeyPair generateFalconKeyPair(int securityLevel) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public FalconRefKeyPair generateFalconKeyPair(int securityLevel, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] falconSign(FalconRefPrivateKey privateKey, byte[] pucInData) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] falconSign(FalconRefPrivateKey privateKey, byte[] pucInData, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * Both falconVerify forms end the same way: false, with no exception even for null arguments.
     */
    @Override
    public boolean falconVerify(FalconRefPublicKey publicKey, byte[] pucInData, byte[] signature) throws CryptoException {
        return false;
    }

    @Override
    public boolean falconVerify(FalconRefPublicKey publicKey, byte[] pucInData, byte[] signature, String hsmIP) throws CryptoException {
        return false;
    }
}
