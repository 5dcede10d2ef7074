/*
 * EC private key holding the scalar d, marked private by every constructor. Only the constructor
 * that takes a key index also records a PIN; the others leave pin null.
 */
package com.quatetix.crypto.params;

import org.bouncycastle.crypto.params.ECDomainParameters;
import java.math.BigInteger;

public class ECPrivateKeyParameters
    extends ECKeyParameters
{
    BigInteger d;
    String pin;
    public ECPrivateKeyParameters(
        BigInteger          d,
        ECDomainParameters  params)
    {
        super(true, params);
        this.d = d;
    }
    
    public ECPrivateKeyParameters(String hsmIp,BigInteger d, ECDomainParameters  params)
    {
        super(hsmIp,true,params);
        this.d = d;
    }
    
    public ECPrivateKeyParameters(String hsmIP,int bits,int curveType,BigInteger d, ECDomainParameters  params)
    {
        super(hsmIP,bits,curveType,true,params);
        this.d = d;
    }

    public ECPrivateKeyParameters(String hsmIP,int keyIndex,int keyType,int bits,int curveType,BigInteger d, ECDomainParameters  params,String pin)
    {
        super(hsmIP,keyIndex,keyType,bits,curveType,true,params);
        this.d = d;
        this.pin = pin;
    }

    public BigInteger getD()
    {
        return d;
    }
    
    public String getPin() {
		return pin;
	}
}
