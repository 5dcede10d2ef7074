/*
 * Provides the symmetric-cipher layer of an inherited chain of device-library bindings. Only the
 * raw-key encrypt and decrypt methods call the native SDF functions. Every other operation either
 * throws CryptoException or, when it takes an extra hsmIP argument, ignores that argument and
 * forwards to the overload without it. The two working methods share one sequence: validate the
 * arguments, open a session, import the key to get a handle, run the cipher into a buffer the size
 * of the input, destroy the handle, check the result code, and close the session in a finally
 * block. The native interface, sessions, config and logger come from inherited members.
 */
package com.quatetix.devicev4.crypto_hsm.sds.lib_jna;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto007Symmetric;
import com.quatetix.devicev4.gb.struct.key.SyncInfoDataSt;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.devicev4.util.SymmetryUtil;
import com.quatetix.net.log.logging.Level;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.List;

/** 国标算法  0.0.1.8版 调用库中对称算法同步实现
 */

public abstract class LIBJNA0018Crypto007Symmetric extends LIBJNA0018Crypto006SM9 implements ISDSCrypto007Symmetric {

    /**
     * Generating a key at an index is not available in this binding, so this overload always
     * throws. The hsmIP overload below reaches the same exception.
     */
    @Override
    public void generateKey(int keyIndex, int keySize) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * hsmIP is dropped and the call goes to the two-argument form, so callers get that form's
     * CryptoException and nothing is sent anywhere by address.
     */
    @Override
    public void generateKey(int keyIndex, int keySize, String hsmIP) throws CryptoException {
        generateKey(keyIndex, keySize);

    }

    /**
     * Loading a key-encryption key into an index is not supported and throws. Its hsmIP wrapper
     * delegates here and ends the same way.
     */
    @Override
    public void inputKEK(int keyIndex, byte[] key) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public void inputKEK(int keyIndex, byte[] key, String hsmIP) throws CryptoException {
        inputKEK(keyIndex, key);

    }

    /**
     * Deleting by index throws, and so does the hsmIP overload that forwards to it.
     */
    @Override
    public void deleteKey(int keyIndex) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public void deleteKey(int keyIndex, String hsmIP) throws CryptoException {
        deleteKey(keyIndex);

    }

    /**
     * A check value cannot be produced for an indexed key here; the method throws before doing any
     * work.
     */
    @Override
    public byte[] genKCV(int keyIndex) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * PBKDF2 derivation is not offered by this binding, and neither is the indexed variant below;
     * both throw regardless of the hash, iteration count or salt passed.
     */
    @Override
    public byte[] genPBKDF2Key(int hashAlg, int iteraCount,
            int outLength, char[] pwd, byte[] salt) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] genPBKDF2KeyExt(int hashAlg, int iteraCount,
            int outLength, char[] pwd, byte[] salt,int keyIndex) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * Encrypts input with a caller-supplied raw key that lives only for this call inside a session
     * opened just for it. algId is first validated through SymmetryUtil and then translated into
     * the device's identifier by swAlgId2gmAlgId using the inherited config. The result is a new
     * array whose length equals input.length.
     */
    @Override
    public byte[] encrypt(int algId, byte[] key, byte[] iv,byte[] input) throws CryptoException {
        logger.info("-> LIBJNA0018Crypto.encrypt()...");
        if (logger.isLoggable(Level.FINE)) {
        	logger.fine("algId:"+algId);
            logger.fine("iv:" + BytesUtil.bytes2hex(iv));
            logger.fine("input:" + BytesUtil.bytes2hex(input));
        }
        // Each condition names the failing case next to its message, so the three SymmetryUtil
        // tests are negated. The key test comes first because key.length is read later in the
        // import call. The IV and input lengths must fit the chosen algId.
        checkArgument(key == null || 0 == key.length ,"The Key data is null.");
        checkArgument(!SymmetryUtil.isRightAlg(algId),"Illegal GBAlgorithmID_SGD:"+Integer.toHexString(algId));
        checkArgument(!SymmetryUtil.isRightIV(algId,iv),"IV data length error.");
        checkArgument(!SymmetryUtil.isRightInput(algId,input),"Input data length error.");

        // The session is opened before the try, so the finally clause only closes a session that
        // was actually obtained. If openSession fails, there is nothing to release.
        Pointer pSessionHandle = openSession();
        byte[] pucDataOutput;
        try {
            PointerByReference phKeyHandle = new PointerByReference();
            IntByReference puiOutputLength = new IntByReference();
            // Importing the raw bytes returns a handle in phKeyHandle that is bound to this
            // session. A failing code stops here through checkSuccess, before any handle exists
            // that would need destroying.
            int code = sdfInterface.SDF_ImportKey(pSessionHandle, key, key.length, phKeyHandle);
            checkSuccess(code, "SDF_ImportKey");
            // The output buffer is sized to the input: for example, 32 input bytes give a 32-byte
            // result. The returned array keeps this length whatever value the device writes into
            // puiOutputLength.
            pucDataOutput = new byte[input.length];
            code = sdfInterface.SDF_Encrypt(pSessionHandle, phKeyHandle.getValue(), swAlgId2gmAlgId(config,algId), iv,
                    input, input.length, pucDataOutput, puiOutputLength);
            // The handle is destroyed before the encrypt result is checked, so the imported key is
            // released on the device whether encryption succeeded or failed.
            sdfInterface.SDF_DestroyKey(pSessionHandle, phKeyHandle.getValue());

            checkSuccess(code, "SDF_Encrypt");
        } finally {
            // Closing in finally releases the session even when the import or the cipher step
            // throws.
            closeSession(pSessionHandle);
        }

        // The output bytes are hex-logged only at FINE level, after the session has already been
        // closed.
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("pucDataOutput:" + BytesUtil.bytes2hex(pucDataOutput));
        }
        logger.info("-> LIBJNA0018Crypto.encrypt() end.");

        return pucDataOutput;

    }

    /**
     * Forwards to the four-argument form with hsmIP unused, so validation, the session and the
     * result all come from that method.
     */
    @Override
    public byte[] encrypt(int algId, byte[] key, byte[] iv,
    		byte[] input, String hsmIP) throws CryptoException {
        return encrypt( algId, key, iv,input);

    }

    /**
     * Mirrors encrypt step for step but calls SDF_Decrypt. The same SymmetryUtil checks apply, so
     * a ciphertext whose length the algorithm rejects fails before any session is opened.
     */
    @Override
    public byte[] decrypt(int algId, byte[] key, byte[] iv,
    		byte[] input) throws CryptoException {
    	logger.info("-> LIBJNA0018Crypto.decrypt()...");
        if (logger.isLoggable(Level.FINE)) {
        	logger.fine("algId:"+algId);
            logger.fine("iv:" + BytesUtil.bytes2hex(iv));
            logger.fine("input:" + BytesUtil.bytes2hex(input));
        }
        checkArgument(key == null || 0 == key.length ,"The Key data is null.");
        checkArgument(!SymmetryUtil.isRightAlg(algId),"Illegal GBAlgorithmID_SGD:"+Integer.toHexString(algId));
        checkArgument(!SymmetryUtil.isRightIV(algId,iv),"IV data length error.");
        checkArgument(!SymmetryUtil.isRightInput(algId,input),"Input data length error.");

        Pointer pSessionHandle = openSession();
        byte[] pucDataOutput;
        try {
            PointerByReference phKeyHandle = new PointerByReference();
            IntByReference puiOutputLength = new IntByReference();
            // The key must be imported into this new session because key handles are tied to the
            // session that created them.
            int code = sdfInterface.SDF_ImportKey(pSessionHandle, key, key.length, phKeyHandle);
            checkSuccess(code, "SDF_ImportKey");
            // As in encrypt, the plaintext buffer takes the ciphertext length, and that full array
            // is what the method returns.
            pucDataOutput = new byte[input.length];
            code = sdfInterface.SDF_Decrypt(pSessionHandle, phKeyHandle.getValue(), swAlgId2gmAlgId(config,algId), iv,
                    input, input.length, pucDataOutput, puiOutputLength);
            // Destroying before checking the decrypt code keeps the handle from outliving a failed
            // decryption.
            sdfInterface.SDF_DestroyKey(pSessionHandle, phKeyHandle.getValue());

            checkSuccess(code, "SDF_Decrypt");
        } finally {
            // Runs on every path out of the try, including the CryptoException raised by
            // checkSuccess.
            closeSession(pSessionHandle);
        }

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("pucDataOutput:" + BytesUtil.bytes2hex(pucDataOutput));
        }
        logger.info("-> LIBJNA0018Crypto.decrypt() end.");

        return pucDataOutput;

    }

    @Override
    public byte[] decrypt(int algId, byte[] key, byte[] iv,
    		byte[] input, String hsmIP) throws CryptoException {
        // hsmIP plays no part; the call resolves to the raw-key decrypt above.
        return decrypt( algId,  key, iv,input);

    }

    /**
     * Ciphering with a key held at an index is not supported. This overload and the indexed
     * decrypt both throw, and so do the hsmIP wrappers that call them.
     */
    @Override
    public byte[] encrypt(int algId, int keyIndex, byte[] iv,
    		byte[] input) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");

    }

    @Override
    public byte[] encrypt(int algoType, int keyIndex, byte[] iv,
    		byte[] input, String hsmIP) throws CryptoException {
        return encrypt( algoType,  keyIndex, iv,  input);

    }

    @Override
    public byte[] decrypt(int algId, int keyIndex, byte[] iv,
    		byte[] input) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");

    }


    @Override
    public byte[] decrypt(int algoType, int keyIndex, byte[] iv,
    		byte[] input, String hsmIP) throws CryptoException {
        return  decrypt( algoType,  keyIndex, iv,  input);

    }



    /**
     * Forms that take an extra addInput array are not supported for raw keys, indexed keys or key
     * labels. Each base overload throws, and each hsmIP wrapper forwards to one of them.
     */
    @Override
    public byte[] encrypt_add(int algId, byte[] key, byte[] iv, byte[] input, byte[] addInput) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] encrypt_add(int algoType, byte[] key, byte[] iv, byte[] input, byte[] addInput, String hsmIP) throws CryptoException {
        return encrypt_add( algoType,  key, iv,  input,  addInput);

    }

    @Override
    public byte[] decrypt_add(int algId, byte[] key, byte[] iv, byte[] input, byte[] addInput) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] decrypt_add(int algoType, byte[] key, byte[] iv, byte[] input, byte[] addInput, String hsmIP) throws CryptoException {
        return  decrypt_add( algoType,  key, iv,  input,  addInput);

    }


    @Override
    public byte[] encrypt_add(int algId, int keyIndex, byte[] iv, byte[] input, byte[] addInput) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] encrypt_add(int algoType, int keyIndex, byte[] iv, byte[] input, byte[] addInput, String hsmIP) throws CryptoException {
        return encrypt_add( algoType,  keyIndex, iv,  input,  addInput);

    }

    @Override
    public byte[] decrypt_add(int algId, int keyIndex, byte[] iv, byte[] input, byte[] addInput) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] decrypt_add(int algoType, int keyIndex, byte[] iv, byte[] input, byte[] addInput, String hsmIP) throws CryptoException {
        return  decrypt_add( algoType,  keyIndex, iv,  input,  addInput);

    }

    /**
     * None of the XTS overloads works, whether given two indexes or two raw keys. Each throws,
     * directly or through its hsmIP wrapper.
     */
    @Override
    public byte[] encrypt_xts(int algoType, int keyIndex1, int keyIndex2, byte[] iv, byte[] input) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] encrypt_xts(int algoType, int keyIndex1, int keyIndex2, byte[] iv, byte[] input, String hsmIP) throws CryptoException {
        return encrypt_xts( algoType,  keyIndex1,  keyIndex2,  iv,  input);

    }

    @Override
    public byte[] encrypt_xts(int algoType, byte[] key1, byte[] key2, byte[] iv, byte[] input) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] encrypt_xts(int algoType, byte[] key1, byte[] key2, byte[] iv, byte[] input, String hsmIP) throws CryptoException {
        return  encrypt_xts( algoType,  key1,  key2,  iv,  input);

    }

    @Override
    public byte[] decrypt_xts(int algoType, int keyIndex1, int keyIndex2, byte[] iv, byte[] input) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] decrypt_xts(int algoType, int keyIndex1, int keyIndex2, byte[] iv, byte[] input, String hsmIP) throws CryptoException {
        return  decrypt_xts( algoType,  keyIndex1,  keyIndex2,  iv,  input);
    }

    @Override
    public byte[] decrypt_xts(int algoType, byte[] key1, byte[] key2, byte[] iv, byte[] input) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }


    @Override
    public byte[] decrypt_xts(int algoType, byte[] key1, byte[] key2, byte[] iv, byte[] input, String hsmIP) throws CryptoException {
        return  decrypt_xts( algoType,  key1,  key2,  iv,  input);
    }


    /**
     * The FPE forms taking a charset throw for both indexed and raw keys. The hsmIP overloads only
     * pass their arguments along unchanged.
     */
    @Override
    public byte[] encrypt_fpe(int algoType, int keyIndex, byte[] iv, byte[] charset, byte[] input) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] encrypt_fpe(int algoType, int keyIndex, byte[] iv, byte[] charset, byte[] input, String hsmIP) throws CryptoException {
        return encrypt_fpe( algoType,  keyIndex, iv, charset, input);
    }




    @Override
    public byte[] encrypt_fpe(int algoType, byte[] key, byte[] iv, byte[] charset, byte[] input) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");

    }

    @Override
    public byte[] encrypt_fpe(int algoType, byte[] key, byte[] iv, byte[] charset, byte[] input, String hsmIP) throws CryptoException {
        return encrypt_fpe( algoType,  key, iv, charset, input);

    }

    @Override
    public byte[] decrypt_fpe(int algoType, int keyIndex, byte[] iv, byte[] charset, byte[] input) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");

    }
    @Override
    public byte[] decrypt_fpe(int algoType, int keyIndex, byte[] iv, byte[] charset, byte[] input, String hsmIP) throws CryptoException {
        return decrypt_fpe( algoType,  keyIndex, iv, charset, input);

    }



    @Override
    public byte[] decrypt_fpe(int algoType, byte[] key, byte[] iv, byte[] charset, byte[] input) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");

    }
    @Override
    public byte[] decrypt_fpe(int algoType, byte[] key, byte[] iv, byte[] charset, byte[] input, String hsmIP) throws CryptoException {
        return decrypt_fpe( algoType,  key, iv, charset, input);

    }

    /**
     * The vfpe forms, with an id, a nonce and a radix, are likewise not supported. All eight
     * overloads end in CryptoException.
     */
    @Override
    public byte[] encrypt_vfpe(int algoType, int keyIndex, int id, byte[] nonce, int radix, byte[] input ) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] encrypt_vfpe(int algoType, int keyIndex, int id, byte[] nonce, int radix, byte[] input, String hsmIP ) throws CryptoException {
        return encrypt_vfpe( algoType,  keyIndex, id, nonce,radix, input);
    }

    @Override
    public byte[] encrypt_vfpe(int algoType, byte[] key, int id, byte[] nonce, int radix, byte[] input ) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] encrypt_vfpe(int algoType, byte[] key, int id, byte[] nonce, int radix, byte[] input, String hsmIP ) throws CryptoException {
        return encrypt_vfpe( algoType,  key, id, nonce,radix, input);
    }

    @Override
    public byte[] decrypt_vfpe(int algoType, int keyIndex, int id, byte[] nonce, int radix, byte[] input ) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] decrypt_vfpe(int algoType, int keyIndex, int id, byte[] nonce, int radix, byte[] input, String hsmIP ) throws CryptoException {
        return decrypt_vfpe( algoType,  keyIndex, id, nonce,radix, input);
    }

    @Override
    public byte[] decrypt_vfpe(int algoType, byte[] key, int id, byte[] nonce, int radix, byte[] input ) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] decrypt_vfpe(int algoType, byte[] key, int id, byte[] nonce, int radix, byte[] input, String hsmIP ) throws CryptoException {
        return decrypt_vfpe( algoType,  key, id, nonce,radix, input);
    }

    /**
     * The forms taking lists of IVs and inputs are not supported: all four list overloads throw,
     * with no per-element processing.
     */
    @Override
    public List<byte[]> encrypt(int algId, byte[] key, List<byte[]> ivList,List<byte[]> inputList) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public List<byte[]> decrypt(int algId, byte[] key, List<byte[]> ivList,List<byte[]> inputList) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public List<byte[]> encrypt(int algoType, int keyIndex, List<byte[]> ivList,List<byte[]> inputList) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public List<byte[]> decrypt(int algoType, int keyIndex, List<byte[]> ivList,List<byte[]> inputList) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * Key management addressed by label is not supported here: generating, importing and deleting
     * by keyLabel all throw.
     */
    @Override
    public void generateKey(String keyLabel, int keysize) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public void importKey(String keyLabel, byte[] key) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * No SyncInfoDataSt is ever returned; the call throws whatever the index, key or ipAddress.
     */
    @Override
    public SyncInfoDataSt syncImportKey(int keyIndex, byte[] key, String ipAddress) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public void deleteKey(String keyLabel) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * Cipher calls addressed by key label throw before any argument is checked.
     */
    @Override
    public byte[] encrypt(int algId, String keyLabel, byte[] iv, byte[] input) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] decrypt(int algId, String keyLabel, byte[] iv, byte[] input) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] encrypt_add(int algId, String keyLabel, byte[] iv, byte[] input, byte[] addInput) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] decrypt_add(int algId, String keyLabel, byte[] iv, byte[] input, byte[] addInput) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * The label-based PBKDF2 variant throws like the two index-based forms above.
     */
    @Override
    public byte[] genPBKDF2KeyExt(int hashAlg, int iteraCount, int outLength, char[] pwd, byte[] salt, String keyLabel) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }
}
