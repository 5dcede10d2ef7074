/*
 * Carries SM2 key-generation inputs: the base point G, a certainty and whether the key is a cipher
 * key, next to the random source and strength held by the base class. The HsmKeyParameter
 * constructor skips the strength check and leaves G null, certainty 0 and cipherKey false.
 */
package com.quatetix.crypto.params;

import com.quatetix.crypto.KeyGenerationParameters;
import com.quatetix.jcajce.provider.hsm.HsmKeyParameter;

import java.security.SecureRandom;

public class SM2KeyGenerationParameters extends KeyGenerationParameters
{
    private SM2Point    G;
    private int         certainty;
    private boolean     cipherKey;
        
    public SM2KeyGenerationParameters(
    		 SM2Point G,
            SecureRandom            random, 
            int                     strength, 
            int                     certainty,
            boolean                 cipherKey)
    {
        super(random, strength);
        
        // Strengths below 12 are rejected: 8 throws, while 12 passes.
        if (strength < 12)
        {
            throw new IllegalArgumentException("key strength too small,strength "+strength);
        }
        this.G                 = G;
        this.certainty         = certainty;
        this.cipherKey         = cipherKey;
    }

	public SM2KeyGenerationParameters(HsmKeyParameter hsmKeyParameter) {
		super(hsmKeyParameter);
	}

	public SM2Point getG() {
		return G;
	}

	public int getCertainty() {
		return certainty;
	}

	public boolean getCipherKey() {
		return cipherKey;
	}

}
