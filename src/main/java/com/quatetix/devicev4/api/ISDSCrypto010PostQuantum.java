/*
 * Declares post-quantum key generation and use for Kyber, Dilithium, SPHINCS+ and Falcon. Key
 * pairs are created under a device keyIndex, but encapsulation, decapsulation, signing and
 * verifying take the key structures themselves, each typed per algorithm so keys of one scheme
 * cannot be passed to another. Every call has a twin that adds a trailing String authCode.
 */
package com.quatetix.devicev4.api;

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

public interface ISDSCrypto010PostQuantum {

    // ========== Kyber (ML-KEM) ==========
    KyberRefKeyPair generateKyberKeyPair(int keyIndex) throws CryptoException;
    KyberRefKeyPair generateKyberKeyPair(int keyIndex, String authCode) throws CryptoException;
    /**
     * Encapsulation returns a KyberWrappedKey structure, while decapsulation below takes the raw
     * ciphertext bytes and returns a byte array.
     */
    KyberWrappedKey kyberEncap(KyberRefPublicKey publicKey) throws CryptoException;
    KyberWrappedKey kyberEncap(KyberRefPublicKey publicKey, String authCode) throws CryptoException;
    byte[] kyberDecap(KyberRefPrivateKey privateKey, byte[] ciphertext) throws CryptoException;
    byte[] kyberDecap(KyberRefPrivateKey privateKey, byte[] ciphertext, String authCode) throws CryptoException;

    // ========== Dilithium (ML-DSA) ==========
    DilithiumRefKeyPair generateDilithiumKeyPair(int keyIndex) throws CryptoException;
    DilithiumRefKeyPair generateDilithiumKeyPair(int keyIndex, String authCode) throws CryptoException;
    /**
     * Takes a securityLevel and a context array but no separate message argument, unlike
     * falconSign.
     */
    byte[] dilithiumSign(DilithiumRefPrivateKey privateKey, int securityLevel, byte[] context) throws CryptoException;
    byte[] dilithiumSign(DilithiumRefPrivateKey privateKey, int securityLevel, byte[] context, String authCode) throws CryptoException;
    /**
     * Verification likewise takes only the signature and context, with no securityLevel.
     */
    boolean dilithiumVerify(DilithiumRefPublicKey publicKey, byte[] signature, byte[] context) throws CryptoException;
    boolean dilithiumVerify(DilithiumRefPublicKey publicKey, byte[] signature, byte[] context, String authCode) throws CryptoException;

    // ========== SPHINCS+ (SLH-DSA) ==========
    SphincsPlusRefKeyPair generateSphincsPlusKeyPair(int keyIndex, int flags, int parameterSet) throws CryptoException;
    SphincsPlusRefKeyPair generateSphincsPlusKeyPair(int keyIndex, int flags, int parameterSet, String authCode) throws CryptoException;
    /**
     * Signs hashData rather than an argument named data; verification below takes the same
     * hashData.
     */
    byte[] sphincsPlusSign(SphincsPlusRefPrivateKey privateKey, byte[] hashData) throws CryptoException;
    byte[] sphincsPlusSign(SphincsPlusRefPrivateKey privateKey, byte[] hashData, String authCode) throws CryptoException;
    boolean sphincsPlusVerify(SphincsPlusRefPublicKey publicKey, byte[] signature, byte[] hashData) throws CryptoException;
    boolean sphincsPlusVerify(SphincsPlusRefPublicKey publicKey, byte[] signature, byte[] hashData, String authCode) throws CryptoException;

    // ========== Falcon ==========
    FalconRefKeyPair generateFalconKeyPair(int keyIndex) throws CryptoException;
    FalconRefKeyPair generateFalconKeyPair(int keyIndex, String authCode) throws CryptoException;
    /**
     * Falcon signs a data array and returns the signature as raw bytes, like the other schemes
     * here.
     */
    byte[] falconSign(FalconRefPrivateKey privateKey, byte[] data) throws CryptoException;
    byte[] falconSign(FalconRefPrivateKey privateKey, byte[] data, String authCode) throws CryptoException;
    /**
     * Argument order is key, signature, then data, matching the SPHINCS+ and Dilithium verify
     * methods.
     */
    boolean falconVerify(FalconRefPublicKey publicKey, byte[] signature, byte[] data) throws CryptoException;
    boolean falconVerify(FalconRefPublicKey publicKey, byte[] signature, byte[] data, String authCode) throws CryptoException;
}
