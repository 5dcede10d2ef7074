/*
 * Checks the arguments of derivative-key and SM2 point/scalar calls, hands them to the shared
 * hsmCmd object, and for the SM2 calls decodes the returned bytes into a fresh key object. The
 * four derivative methods and the two full-key methods pass raw byte arrays straight through. The
 * SM2 methods first encode their key objects and send null wherever an optional key is absent.
 * Each overload without hsmIP delegates with a null hsmIP. A CryptoException from hsmCmd is
 * rethrown with a method-specific prefix and the original kept as its cause.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto014ShouJiDun;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;

/**
 * ShouJiDun derivative key functions and SM2 point/scalar arithmetic, forwarded to hsmCmd.
 */
public abstract class CMDCrypto014ShouJiDun extends CMDCrypto013ALi implements ISDSCrypto014ShouJiDun {

    /**
     * @param P  输入数据
     * @param kS 输入数据
     * @param i  整型, 不大于 65535
     * @param j  整型, 不大于 255
     * @return 派生结果
     * @throws CryptoException
     */
    @Override
    public byte[] SDF_DerivativePubSign(byte[] P, byte[] kS, int i, int j) throws CryptoException {
        // P and kS are each checked against a lower bound of 1 with no upper bound; the failure
        // messages report them as null.
        checkArgument(P, Integer.valueOf(1), null, "Input A data is null.", new Object[0]);
        checkArgument(kS, Integer.valueOf(1), null, "Input kS data is null.", new Object[0]);
        // Only upper bounds are set here: i may be at most 65535 and j at most 255, so i = 65536
        // or j = 256 fails before any device call.
        checkArgument(i, null, Integer.valueOf(65535), "Input i >65535.", new Object[0]);
        checkArgument(j, null, Integer.valueOf(255), "Input j >255.", new Object[0]);
        try
        {
            // The byte arrays and both counters reach hsmCmd as given; the result is whatever
            // bytes the device returns.
            return hsmCmd.derivativePubSign(P, kS, i, j);
        }
        catch (CryptoException ex)
        {
            // Wrapping keeps the underlying failure as the cause and prefixes its message, so
            // callers can tell which call failed.
            throw new CryptoException(" do SDF_DerivativePubSign error: " + ex.getMessage(), ex);
        }
    }

    /**
     * Applies the same argument checks and bounds as the signing variant, with kE in place of kS.
     */
    @Override
    public byte[] SDF_DerivativePubEnc(byte[] P, byte[] kE, int i, int j) throws CryptoException {
        checkArgument(P, Integer.valueOf(1), null, "Input A data is null.", new Object[0]);
        checkArgument(kE, Integer.valueOf(1), null, "Input kS data is null.", new Object[0]);
        checkArgument(i, null, Integer.valueOf(65535), "Input i >65535.", new Object[0]);
        checkArgument(j, null, Integer.valueOf(255), "Input j >255.", new Object[0]);
        try
        {
            return hsmCmd.derivativePubEnc(P, kE, i, j);
        }
        catch (CryptoException ex)
        {
            throw new CryptoException(" do SDF_DerivativePubSign error: " + ex.getMessage(), ex);
        }
    }

    /**
     * Takes A rather than P as its first array; the checks and forwarding otherwise match the
     * other derivative methods.
     */
    @Override
    public byte[] SDF_DerivativePriSign(byte[] A, byte[] kS, int i, int j) throws CryptoException {
        checkArgument(A, Integer.valueOf(1), null, "Input A data is null.", new Object[0]);
        checkArgument(kS, Integer.valueOf(1), null, "Input kS data is null.", new Object[0]);
        checkArgument(i, null, Integer.valueOf(65535), "Input i >65535.", new Object[0]);
        checkArgument(j, null, Integer.valueOf(255), "Input j >255.", new Object[0]);
        try
        {
            return hsmCmd.derivativePriSign(A, kS, i, j);
        }
        catch (CryptoException ex)
        {
            throw new CryptoException(" do SDF_DerivativePriSign error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public byte[] SDF_DerivativePriEnc(byte[] P, byte[] kE, int i, int j) throws CryptoException {
        checkArgument(P, Integer.valueOf(1), null, "Input A data is null.", new Object[0]);
        checkArgument(kE, Integer.valueOf(1), null, "Input kS data is null.", new Object[0]);
        checkArgument(i, null, Integer.valueOf(65535), "Input i >65535.", new Object[0]);
        checkArgument(j, null, Integer.valueOf(255), "Input j >255.", new Object[0]);
        try
        {
            return hsmCmd.derivativePriEnc(P, kE, i, j);
        }
        catch (CryptoException ex)
        {
            throw new CryptoException(" do SDF_DerivativePriEnc error: " + ex.getMessage(), ex);
        }
    }

    /**
     * Both inputs only need to pass the minimum-of-1 check; there is no length or range check on
     * either.
     */
    @Override
    public byte[] SDF_MakeFullPubKey(byte[] Qij, byte[] C) throws CryptoException {
        checkArgument(Qij, Integer.valueOf(1), null, "Input Qij data is null.", new Object[0]);
        checkArgument(C, Integer.valueOf(1), null, "Input C data is null.", new Object[0]);
        try
        {
            return hsmCmd.makeFullPubKey(Qij, C);
        }
        catch (CryptoException ex)
        {
            throw new CryptoException(" do SDF_MakeFullPubKey error: " + ex.getMessage(), ex);
        }

    }

    @Override
    public byte[] SDF_MakeFullPriKey(byte[] bij, byte[] c) throws CryptoException {
        checkArgument(bij, Integer.valueOf(1), null, "Input bij data is null.", new Object[0]);
        checkArgument(c, Integer.valueOf(1), null, "Input c data is null.", new Object[0]);
        try
        {
            return hsmCmd.makeFullPriKey(bij, c);
        }
        catch (CryptoException ex)
        {
            throw new CryptoException(" do SDF_MakeFullPriKey error: " + ex.getMessage(), ex);
        }

    }

    /**
     * Convenience overload; it delegates with a null hsmIP.
     */
    @Override
    public SM2refPublicKey sm2MultAdd(int k, SM2refPublicKey a, SM2refPublicKey b) throws CryptoException {
        return sm2MultAdd(k, a, b, null);
    }

    /**
     * The key index k chooses the form of the call. With k = 0, a and b are both required. With k
     * > 0, b may be null and is then sent as null.
     */
    @Override
    public SM2refPublicKey sm2MultAdd(int k, SM2refPublicKey a, SM2refPublicKey b, String hsmIP) throws CryptoException {
        // k must be at least 0; negative indexes are rejected.
        checkArgument(k, 0, null, "The key index should be more than %d", 0);
        checkArgument(a == null, "The a public key should not be null");
        // This check fails only when both parts hold. k = 0 with a null b is rejected, while k = 3
        // with a null b is accepted.
        checkArgument(k == 0 && b == null, "The b public key should not be null when k is 0");

        try {
            // No private key is sent here, so the second argument is null. Key objects go to the
            // device in their encoded byte form.
            byte[] data = hsmCmd.sm2MultAdd(k, null, a.encode(), b == null ? null : b.encode(), hsmIP);
            SM2refPublicKey sm2refPublicKey = new SM2refPublicKey();
            // The device reply is decoded into a new SM2refPublicKey, which is the only value
            // handed back.
            sm2refPublicKey.decode(data);
            return sm2refPublicKey;
        } catch (CryptoException e) {
            throw new CryptoException("Fail to sm2MultAdd:" + e.getMessage(), e);
        }
    }

    /**
     * Convenience overload; it delegates with a null hsmIP.
     */
    @Override
    public SM2refPublicKey sm2MultAdd(SM2refPrivateKey e, SM2refPublicKey a, SM2refPublicKey b) throws CryptoException {
        return sm2MultAdd(e, a, b, null);
    }

    @Override
    public SM2refPublicKey sm2MultAdd(SM2refPrivateKey e, SM2refPublicKey a, SM2refPublicKey b, String hsmIP) throws CryptoException {
        checkArgument(a == null, "The a public key should not be null");
        // b may be omitted only when e is given. A null e together with a null b is rejected.
        checkArgument(e == null && b == null, "The b public key should not be null when e is null");

        try {
            // The key-index slot is fixed at 0 because the private key e is supplied directly
            // instead of being referenced by index.
            byte[] data = hsmCmd.sm2MultAdd(0, e == null ? null : e.encode(), a.encode(), b == null ? null : b.encode(), hsmIP);
            SM2refPublicKey sm2refPublicKey = new SM2refPublicKey();
            sm2refPublicKey.decode(data);
            return sm2refPublicKey;
        } catch (CryptoException e1) {
            throw new CryptoException("Fail to sm2MultAdd:" + e1.getMessage(), e1);
        }
    }

    /**
     * Convenience overload; it delegates with a null hsmIP.
     */
    @Override
    public SM2refPrivateKey sm2ModMultAdd(SM2refPrivateKey k, SM2refPrivateKey a, SM2refPrivateKey b) throws CryptoException {
        return sm2ModMultAdd(k, a, b, null);
    }

    @Override
    public SM2refPrivateKey sm2ModMultAdd(SM2refPrivateKey k, SM2refPrivateKey a, SM2refPrivateKey b, String hsmIP) throws CryptoException {
        // Only a is required; k and b may each be null and are then sent to the device as null.
        checkArgument(a == null, "The private key a should not be null");

        try {
            // The reply is decoded as an SM2refPrivateKey rather than a public key.
            byte[] data = hsmCmd.sm2ModMultAdd(k == null ? null : k.encode(), a.encode(), b == null ? null : b.encode(), hsmIP);
            SM2refPrivateKey sm2refPrivateKey = new SM2refPrivateKey();
            sm2refPrivateKey.decode(data);
            return sm2refPrivateKey;
        } catch (CryptoException e1) {
            throw new CryptoException("Fail to sm2ModMultAdd:" + e1.getMessage(), e1);
        }
    }

    /**
     * Convenience overload; it delegates with a null hsmIP.
     */
    @Override
    public SM2refPublicKey sm2MultAdd2(SM2refPrivateKey e1, SM2refPublicKey a1, SM2refPrivateKey e2, SM2refPublicKey a2, SM2refPublicKey b)
            throws CryptoException {
        return sm2MultAdd2(e1, a1, e2, a2, b, null);
    }

    @Override
    public SM2refPublicKey sm2MultAdd2(SM2refPrivateKey e1, SM2refPublicKey a1, SM2refPrivateKey e2, SM2refPublicKey a2, SM2refPublicKey b, String hsmIP)
            throws CryptoException {
        // At least one complete pair is required, either e1 with a1 or e2 with a2. For example, e1
        // and a1 present with a null e2 passes, but e1 alone with a null a1 and a null a2 fails.
        checkArgument((e1 == null || a1 == null) && (e2 == null || a2 == null), "e1,a1,e2,a2 should not be all empty");
        checkArgument(b == null, "b should not be empty");

        try {
            // Any member of either pair may be null here and is sent to the device as null.
            byte[] data = hsmCmd.sm2MultAdd2(
                    e1 == null ? null : e1.encode(), a1 == null ? null : a1.encode(),
                    e2 == null ? null : e2.encode(), a2 == null ? null : a2.encode(),
                    b == null ? null : b.encode(), hsmIP);
            SM2refPublicKey sm2refPublicKey = new SM2refPublicKey();
            // The reply is decoded as an SM2refPublicKey.
            sm2refPublicKey.decode(data);
            return sm2refPublicKey;
        } catch (CryptoException e) {
            throw new CryptoException("Fail to sm2MultAdd2:" + e.getMessage(), e);
        }
    }
}
