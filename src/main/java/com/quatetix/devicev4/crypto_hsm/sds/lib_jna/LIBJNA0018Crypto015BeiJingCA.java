/*
 * Adds the ISDSCrypto015BeiJingCA methods to the chain on top of LIBJNA0018Crypto014ShouJiDun, and
 * each of them answers with a CryptoException without reading its arguments. The List returned by
 * the key pair method is never built, so callers never see an empty or partial list from this
 * class. LIBJNA0018Crypto016JiDaAnXin extends it and inherits this behaviour.
 */
package com.quatetix.devicev4.crypto_hsm.sds.lib_jna;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto015BeiJingCA;

import java.util.List;

public abstract class LIBJNA0018Crypto015BeiJingCA
        extends LIBJNA0018Crypto014ShouJiDun
        implements ISDSCrypto015BeiJingCA {

    @Override
    public List<byte[]> SDF_GenerateEncKeyPairWithKEK(int alg, int bits, int kekIndex, int kekAlg) throws CryptoException {
        // No key pair is produced for any alg, bits, kekIndex or kekAlg, including values outside
        // any valid range; the exception comes before they are looked at.
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }


    @Override
    public byte[] SDF_SignWithEncPrivateKey(int signAlg, int hashAlg, int kekAlg, int kekIndex, byte[] encPrivateKey, byte[] data) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] SDF_GeneratSymEncKey(int alg, int kekIndex, int keyBits) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] SDF_SymEncryptWithEncKey(int alg, byte[] encKey, int paddingType, byte[] iv, int kekAlg, int kekIndex, byte[] data) throws CryptoException {
        // Encrypting and decrypting with a wrapped key both throw, so a round trip through this
        // class fails at its first call; iv and paddingType are never checked.
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] SDF_SymDecryptWithEncKey(int alg, byte[] encKey, int paddingType, byte[] iv, int kekAlg, int kekIndex, byte[] data) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] SDF_HMACWithKEK(int alg, int kekIndex, byte[] data) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] SDF_DecryptWithEncPrivateKey(int kekAlg, int kekIndex, byte[] encPrivateKey, byte[] data, int decDataAlg) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] SDF_SymEncryptWithKek(int kekAlg, int kekIndex, byte[] data, int paddingType, byte[] iv) throws CryptoException {
        // The KEK variants behave the same: data, iv and paddingType are ignored and a
        // CryptoException is the only outcome.
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] SDF_SymDecryptWithKek(int kekAlg, int kekIndex, byte[] data, int paddingType, byte[] iv) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

}
