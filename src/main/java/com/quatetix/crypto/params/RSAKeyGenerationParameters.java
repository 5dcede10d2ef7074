/*
 * Adds the RSA public exponent and a certainty value to the random source and strength held by
 * KeyGenerationParameters, for RSA key generation.
 */
package com.quatetix.crypto.params;

import com.quatetix.crypto.KeyGenerationParameters;

import java.math.BigInteger;
import java.security.SecureRandom;

public class RSAKeyGenerationParameters
    extends KeyGenerationParameters
{
    private BigInteger publicExponent;
    private int certainty;

    public RSAKeyGenerationParameters(
        BigInteger      publicExponent,
        SecureRandom    random,
        int             strength,
        int             certainty)
    {
        // The random source and strength go to the base class; only the exponent and certainty are
        // kept here.
        super(random, strength);
        this.publicExponent = publicExponent;
        this.certainty = certainty;
    }

    public BigInteger getPublicExponent()
    {
        return publicExponent;
    }
}
