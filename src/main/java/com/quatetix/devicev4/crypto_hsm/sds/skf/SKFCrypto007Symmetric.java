/*
 * Supplies the symmetric-crypto part of the SKF class chain with methods that do no cryptography.
 * Each base method, whether it is addressed by raw key, key index or label, throws CryptoException
 * with one fixed message. Overloads that end in an extra hsmIP or flag String drop that argument
 * and call the shorter overload through this, so they fail the same way. Because those calls
 * dispatch virtually, a subclass that overrides only the shorter overload makes both work.
 * deleteKey(int, String) is the one hsmIP overload that throws directly instead of delegating.
 */
package com.quatetix.devicev4.crypto_hsm.sds.skf;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto007Symmetric;

/**
 * Stays abstract and builds on the SM9 layer. Every method declared here either throws or forwards
 * to another method of this class, so all working behaviour has to come from subclasses.
 */
public abstract class SKFCrypto007Symmetric extends SKFCrypto006SM9 implements ISDSCrypto007Symmetric
{

    /**
     * The hsmIP overload below routes here, so overriding this method alone serves both
     * generateKey index forms.
     */
    @Override
    public void generateKey(int keyIndex, int keySize) throws CryptoException
    {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * hsmIP is never read. The request goes through the two-argument overload, so both calls
     * behave the same, and any CryptoException from it propagates unchanged.
     */
    @Override
    public void generateKey(int keyIndex, int keysize, String hsmIP) throws CryptoException
    {
        this.generateKey(keyIndex, keysize);
    }

    @Override
    public void inputKEK(int keyindex, byte[] key) throws CryptoException
    {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * flag is ignored. The key array reaches the two-argument overload as is, with no copy or
     * length check at this level.
     */
    @Override
    public void inputKEK(int keyindex, byte[] key, String flag) throws CryptoException
    {
        this.inputKEK(keyindex, key);
    }


    @Override
    public void deleteKey(int keyIndex) throws CryptoException
    {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * Unlike the other hsmIP and flag overloads, this one does not delegate. Overriding
     * deleteKey(int) alone therefore still leaves this overload throwing.
     */
    @Override
    public void deleteKey(int keyIndex, String hsmIP) throws CryptoException
    {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] genKCV(int keyIndex) throws CryptoException
    {
        throw new CryptoException("SKFCrypto unrealized method...");
    }


    @Override
    public byte[] genPBKDF2Key(int algId, int iterationCount, int keySize, char[] password, byte[] salt)
            throws CryptoException
    {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * There is no delegation to genPBKDF2Key, so each PBKDF2 overload, including the label form
     * further down, has to be overridden separately.
     */
    @Override
    public byte[] genPBKDF2KeyExt(int algId, int iterationCount, int keySize, char[] password, byte[] salt, int keyIndex)
            throws CryptoException
    {
        throw new CryptoException("SKFCrypto unrealized method...");
    }


    @Override
    public byte[] encrypt(int algoType, byte[] key, byte[] iv, byte[] input) throws CryptoException
    {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * The raw-key flag overloads pass algoType, key, iv and input straight through and return
     * whatever the four-argument form returns. Today that means they throw as well.
     */
    @Override
    public byte[] encrypt(int algoType, byte[] key, byte[] iv, byte[] input, String flag) throws CryptoException
    {
        return this.encrypt(algoType, key, iv, input);
    }

    @Override
    public byte[] decrypt(int algoType, byte[] key, byte[] iv, byte[] input) throws CryptoException
    {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] decrypt(int algoType, byte[] key, byte[] iv, byte[] input, String flag) throws CryptoException
    {
        return this.decrypt(algoType, key, iv, input);
    }

    /**
     * The int keyIndex parameter, instead of byte[] key, is what selects this overload at compile
     * time. The two families never call each other.
     */
    @Override
    public byte[] encrypt(int algoType, int keyIndex, byte[] iv, byte[] input) throws CryptoException
    {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * Only the flag is dropped; keyIndex, iv and input are forwarded in the same order.
     */
    @Override
    public byte[] encrypt(int algoType, int keyIndex, byte[] iv, byte[] input, String flag) throws CryptoException
    {
        return this.encrypt(algoType, keyIndex, iv, input);
    }

    @Override
    public byte[] decrypt(int algoType, int keyIndex, byte[] iv, byte[] input) throws CryptoException
    {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] decrypt(int algoType, int keyIndex, byte[] iv, byte[] input, String flag) throws CryptoException
    {
        return this.decrypt(algoType, keyIndex, iv, input);
    }


    // ============== add

    @Override
    public byte[] encrypt_add(int algoType, byte[] key, byte[] iv, byte[] input, byte[] aad) throws CryptoException
    {
        // Authenticated form: aad is a separate argument from input and is never merged with it
        // here.
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] encrypt_add(int algoType, byte[] key, byte[] iv, byte[] input, byte[] aad, String flag)
            throws CryptoException
    {
        // aad travels with the other arguments unchanged; the flag is the only value discarded.
        return this.encrypt_add(algoType, key, iv, input, aad);
    }

    @Override
    public byte[] decrypt_add(int algoType, byte[] key, byte[] iv, byte[] input, byte[] aad) throws CryptoException
    {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] decrypt_add(int algoType, byte[] key, byte[] iv, byte[] input, byte[] aad, String flag)
            throws CryptoException
    {
        // Same forwarding as the encrypt side. Overriding the five-argument decrypt_add is enough
        // for both raw-key decrypt forms.
        return this.decrypt_add(algoType, key, iv, input, aad);
    }

    @Override
    public byte[] encrypt_add(int algoType, int keyIndex, byte[] iv, byte[] input, byte[] aad) throws CryptoException
    {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] encrypt_add(int algoType, int keyIndex, byte[] iv, byte[] input, byte[] aad, String flag)
            throws CryptoException
    {
        // Index-addressed authenticated encryption follows the same rule: this overload works as
        // soon as the five-argument index version is overridden.
        return this.encrypt_add(algoType, keyIndex, iv, input, aad);
    }

    @Override
    public byte[] decrypt_add(int algoType, int keyIndex, byte[] iv, byte[] input, byte[] aad) throws CryptoException
    {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] decrypt_add(int algoType, int keyIndex, byte[] iv, byte[] input, byte[] aad, String flag)
            throws CryptoException
    {
        return this.decrypt_add(algoType, keyIndex, iv, input, aad);
    }

    // ============== xts
    @Override
    public byte[] encrypt_xts(int algoType, int keyIndex1, int keyIndex2, byte[] iv, byte[] input)
            throws CryptoException
    {
        // Takes two key indexes. The flag overload forwards them in the order received, keyIndex1
        // then keyIndex2.
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] encrypt_xts(int algoType, int keyIndex1, int keyIndex2, byte[] iv, byte[] input, String flag)
            throws CryptoException
    {
        return this.encrypt_xts(algoType, keyIndex1, keyIndex2, iv, input);
    }

    @Override
    public byte[] encrypt_xts(int algoType, byte[] key1, byte[] key2, byte[] iv, byte[] input) throws CryptoException
    {
        // The raw-key XTS form takes key1 and key2 in the same positions as the two indexes above.
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] encrypt_xts(int algoType, byte[] key1, byte[] key2, byte[] iv, byte[] input, String flag)
            throws CryptoException
    {
        return this.encrypt_xts(algoType, key1, key2, iv, input);
    }

    @Override
    public byte[] decrypt_xts(int algoType, int keyIndex1, int keyIndex2, byte[] iv, byte[] input)
            throws CryptoException
    {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] decrypt_xts(int algoType, int keyIndex1, int keyIndex2, byte[] iv, byte[] input, String flag)
            throws CryptoException
    {
        // Decrypt side of the index XTS pair, with identical argument order.
        return this.decrypt_xts(algoType, keyIndex1, keyIndex2, iv, input);
    }

    @Override
    public byte[] decrypt_xts(int algoType, byte[] key1, byte[] key2, byte[] iv, byte[] input) throws CryptoException
    {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] decrypt_xts(int algoType, byte[] key1, byte[] key2, byte[] iv, byte[] input, String flag)
            throws CryptoException
    {
        return this.decrypt_xts(algoType, key1, key2, iv, input);
    }

    // ================= fpe
    @Override
    public byte[] encrypt_fpe(int algoType, int keyIndex, byte[] iv, byte[] charset, byte[] input)
            throws CryptoException
    {
        // Format-preserving form: charset sits between iv and input and is forwarded with them by
        // the flag overload.
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] encrypt_fpe(int algoType, int keyIndex, byte[] iv, byte[] charset, byte[] input, String flag)
            throws CryptoException
    {
        // The five remaining arguments pass through untouched, so the charset bytes reach the base
        // overload exactly as the caller gave them.
        return this.encrypt_fpe(algoType, keyIndex, iv, charset, input);

    }

    @Override
    public byte[] encrypt_fpe(int algoType, byte[] key, byte[] iv, byte[] charset, byte[] input) throws CryptoException
    {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] encrypt_fpe(int algoType, byte[] key, byte[] iv, byte[] charset, byte[] input, String flag)
            throws CryptoException
    {
        return this.encrypt_fpe(algoType, key, iv, charset, input);
    }

    @Override
    public byte[] decrypt_fpe(int algoType, int keyIndex, byte[] iv, byte[] charset, byte[] input)
            throws CryptoException
    {
        // The FPE decrypt overloads mirror the encrypt ones: the index forms delegate to index
        // forms and the key forms to key forms.
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] decrypt_fpe(int algoType, int keyIndex, byte[] iv, byte[] charset, byte[] input, String flag)
            throws CryptoException
    {
        return this.decrypt_fpe(algoType, keyIndex, iv, charset, input);
    }

    @Override
    public byte[] decrypt_fpe(int algoType, byte[] key, byte[] iv, byte[] charset, byte[] input) throws CryptoException
    {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] decrypt_fpe(int algoType, byte[] key, byte[] iv, byte[] charset, byte[] input, String flag)
            throws CryptoException
    {
        return this.decrypt_fpe(algoType, key, iv, charset, input);
    }

    // ================= vfpe
    @Override
    public byte[] encrypt_vfpe(int algoType, int keyIndex, int tweakMode, byte[] tweak, int fieldSize, byte[] in)
            throws CryptoException
    {
        // tweakMode and fieldSize are plain ints. No range is enforced at this layer before the
        // throw.
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] encrypt_vfpe(int algoType, int keyIndex, int tweakMode, byte[] tweak, int fieldSize, byte[] in,
            String flag) throws CryptoException
    {
        // All six arguments, including tweak and fieldSize, are forwarded in their declared order.
        return this.encrypt_vfpe(algoType, keyIndex, tweakMode, tweak, fieldSize, in);
    }

    @Override
    public byte[] encrypt_vfpe(int algoType, byte[] key, int tweakMode, byte[] tweak, int fieldSize, byte[] in)
            throws CryptoException
    {
        // The raw-key vfpe form swaps keyIndex for a byte[] key and keeps the other five arguments
        // identical.
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] encrypt_vfpe(int algoType, byte[] key, int tweakMode, byte[] tweak, int fieldSize, byte[] in,
            String flag) throws CryptoException
    {
        return this.encrypt_vfpe(algoType, key, tweakMode, tweak, fieldSize, in);
    }

    @Override
    public byte[] decrypt_vfpe(int algoType, int keyIndex, int tweakMode, byte[] tweak, int fieldSize, byte[] in)
            throws CryptoException
    {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] decrypt_vfpe(int algoType, int keyIndex, int tweakMode, byte[] tweak, int fieldSize, byte[] in,
            String flag) throws CryptoException
    {
        return this.decrypt_vfpe(algoType, keyIndex, tweakMode, tweak, fieldSize, in);
    }

    @Override
    public byte[] decrypt_vfpe(int algoType, byte[] key, int tweakMode, byte[] tweak, int fieldSize, byte[] in)
            throws CryptoException
    {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] decrypt_vfpe(int algoType, byte[] key, int tweakMode, byte[] tweak, int fieldSize, byte[] in,
            String flag) throws CryptoException
    {
        return this.decrypt_vfpe(algoType, key, tweakMode, tweak, fieldSize, in);
    }

    // 列表形式的批量加解密

    @Override
    public java.util.List<byte[]> encrypt(int algoType, byte[] key, java.util.List<byte[]> ivList, java.util.List<byte[]> input) throws CryptoException
    {
        // Batch form: ivList and input are separate lists. No flag overload delegates to any of
        // the four list methods, so a subclass must override each of them itself.
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public java.util.List<byte[]> decrypt(int algoType, byte[] key, java.util.List<byte[]> ivList, java.util.List<byte[]> input) throws CryptoException
    {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public java.util.List<byte[]> encrypt(int algoType, int keyIndex, java.util.List<byte[]> ivList, java.util.List<byte[]> input) throws CryptoException
    {
        // The list overloads are told apart only by byte[] key versus int keyIndex. Both return
        // List<byte[]> and both throw here.
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public java.util.List<byte[]> decrypt(int algoType, int keyIndex, java.util.List<byte[]> ivList, java.util.List<byte[]> input) throws CryptoException
    {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * The label-addressed methods from here on take a String labelStr in place of an int index.
     * None of them has a delegating overload, so each one throws until it is overridden.
     */
    @Override
    public void generateKey(String labelStr, int keysize) throws CryptoException
    {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public void importKey(String labelStr, byte[] key) throws CryptoException
    {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * Declared to return a SyncInfoDataSt, but the body throws before producing one, so callers
     * never receive a null from it.
     */
    @Override
    public com.quatetix.devicev4.gb.struct.key.SyncInfoDataSt syncImportKey(int keyIndex, byte[] key, String destpipe) throws CryptoException
    {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * Overload resolution keeps this apart from deleteKey(int), so a label deletion never reaches
     * the index-based stubs.
     */
    @Override
    public void deleteKey(String labelStr) throws CryptoException
    {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] genPBKDF2KeyExt(int algId, int iterationCount, int keySize, char[] password, byte[] salt, String labelStr)
            throws CryptoException
    {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * The label form of encrypt is separate from the key and index forms and has no flag variant.
     */
    @Override
    public byte[] encrypt(int algoType, String labelStr, byte[] iv, byte[] input) throws CryptoException
    {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] decrypt(int algoType, String labelStr, byte[] iv, byte[] input) throws CryptoException
    {
        throw new CryptoException("SKFCrypto unrealized method...");
    }


    // ============== add

    @Override
    public byte[] encrypt_add(int algoType, String labelStr, byte[] iv, byte[] input, byte[] aad) throws CryptoException
    {
        // Label-addressed authenticated encryption likewise has no flag overload forwarding to it.
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] decrypt_add(int algoType, String labelStr, byte[] iv, byte[] input, byte[] aad) throws CryptoException
    {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

}
