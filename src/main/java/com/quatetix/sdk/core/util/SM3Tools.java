/*
 * Computes SM3 digests with Bouncy Castle, either as raw bytes or, by hex-encoding that result, as
 * a lowercase string.
 */
package com.quatetix.sdk.core.util;

import org.bouncycastle.crypto.digests.SM3Digest;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class SM3Tools {

    public static final String SM3 = "SM3";

    public static final String BC = "BC";

    /**
     * 摘要
     */
    public static byte[] digestByBC(byte[] input) throws NoSuchAlgorithmException, NoSuchProviderException {
        // A fresh digest object is used per call, so no state is shared between threads; SM3
        // always yields 32 bytes.
        SM3Digest digest = new SM3Digest();
        digest.update(input, 0, input.length);
        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);
        return hash;
    }

    /**
     * 摘要
     */
    public static String digestStrByBC(String inputStr) throws NoSuchAlgorithmException, NoSuchProviderException {
        // The string is encoded with the platform default charset, and the result is 64 lowercase
        // hex characters.
        byte[] info = digestByBC(inputStr.getBytes());
        StringBuilder result = new StringBuilder();
        for (byte aByte : info) {
            result.append(String.format("%02x", aByte));
        }
        return result.toString();
    }
}
