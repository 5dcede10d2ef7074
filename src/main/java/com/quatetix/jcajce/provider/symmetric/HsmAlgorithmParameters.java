package com.quatetix.jcajce.provider.symmetric;

import org.bouncycastle.jcajce.provider.symmetric.util.IvAlgorithmParameters;

/**
 * Algorithm parameters of the device block ciphers.
 */
public class HsmAlgorithmParameters {

    /**
     * The IV, as BouncyCastle keeps it.
     */
    public static class IVAlgorithmParameters extends IvAlgorithmParameters {
    }
}
