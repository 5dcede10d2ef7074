/*
 * EC public key holding the point Q, marked public by every constructor. Each constructor
 * normalizes Q before storing it, so the kept point is in affine form, and a null Q throws at
 * construction.
 */
package com.quatetix.crypto.params;

import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.math.ec.ECPoint;

public class ECPublicKeyParameters
    extends ECKeyParameters
{
    ECPoint             Q;

    public ECPublicKeyParameters(
        ECPoint             Q,
        ECDomainParameters  params)
    {
        super(false, params);

        this.Q = Q.normalize();
    }
    
    public ECPublicKeyParameters(String hsmIP,ECPoint Q, ECDomainParameters  params)
    {
        super(hsmIP,false,params);
        this.Q = Q.normalize();
    }
    
    public ECPublicKeyParameters(String hsmIP,int bits,int curveType,ECPoint Q, ECDomainParameters  params)
    {
        super(hsmIP,bits,curveType,false,params);
        this.Q = Q.normalize();
    }

    public ECPublicKeyParameters(String hsmIP,int keyIndex,int keyType,int bits,int curveType,ECPoint Q, ECDomainParameters  params)
    {
        super(hsmIP,keyIndex,keyType,bits,curveType,false,params);
        this.Q = Q.normalize();
    }

    public ECPoint getQ()
    {
        return Q;
    }
}
