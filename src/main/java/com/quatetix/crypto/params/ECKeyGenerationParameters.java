/*
 * Carries EC domain parameters and an optional curve name for key generation, with the strength
 * taken from the bit length of the group order n. The constructor taking an HsmKeyParameter passes
 * it to the base class and leaves domainParams and curveType null, so getDomainParameters returns
 * null on that path.
 */
package com.quatetix.crypto.params;

import org.bouncycastle.crypto.params.ECDomainParameters;
import com.quatetix.crypto.KeyGenerationParameters;
import com.quatetix.jcajce.provider.hsm.HsmKeyParameter;

import java.security.SecureRandom;

public class ECKeyGenerationParameters
    extends KeyGenerationParameters
{
    private ECDomainParameters  domainParams;
    private String curveType;
    public String getCurveType() {
		return curveType;
	}

	public ECKeyGenerationParameters(
        ECDomainParameters domainParams,
        SecureRandom        random)
    {
        super(random, domainParams.getN().bitLength());
        this.domainParams = domainParams;
    }
    
	public ECKeyGenerationParameters(
			String curveType, 
	        ECDomainParameters domainParams,
	        SecureRandom        random)
	{
	    super(random, domainParams.getN().bitLength());
	    this.domainParams = domainParams;
	    this.curveType=curveType;
	}
	
	  public ECKeyGenerationParameters(HsmKeyParameter hsmKeyParameter)
	  {
		  super(hsmKeyParameter);
	  }

    public ECDomainParameters getDomainParameters()
    {
        return domainParams;
    }
}
