/*
 * Declares how a signature's r and s values are encoded to bytes, optionally with a third value n,
 * and decoded back.
 */
package com.quatetix.jcajce.provider.asymmetric.util;

import java.io.IOException;
import java.math.BigInteger;

public interface DSAEncoder
{
	byte[] encode(BigInteger r, BigInteger s, BigInteger n) throws IOException;

    byte[] encode(BigInteger r, BigInteger s) throws IOException;
    
    BigInteger[] decode(byte[] encoding) throws IOException;
}
