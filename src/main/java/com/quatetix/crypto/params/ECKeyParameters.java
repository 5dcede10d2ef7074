/*
 * Adds EC domain parameters and an integer curve type to the shared asymmetric key attributes. The
 * two shortest constructors leave bits and curveType at 0, and only the longest one records a key
 * index and key type.
 */
package com.quatetix.crypto.params;

import org.bouncycastle.crypto.params.ECDomainParameters;

public class ECKeyParameters
    extends AsymmetricKeyParameter
{
	ECDomainParameters  params;
	/**
	 * An integer curve code, separate from the String curve name in ECKeyGenerationParameters; it
	 * is 0 unless a constructor sets it.
	 */
	int curveType;  
    protected ECKeyParameters(
        boolean             isPrivate,
        ECDomainParameters  params)
    {
        super(isPrivate);

        this.params = params;
    }
    
    protected ECKeyParameters(String hsmIP, boolean isPrivate,ECDomainParameters params) 
    {
    	super(hsmIP,isPrivate);
        this.params = params;
	}
    
    public ECKeyParameters(String hsmIP,int bits,int curveType, boolean isPrivate,ECDomainParameters params) 
    {
    	super(hsmIP,isPrivate,bits);
        this.params = params;
        this.curveType = curveType;
	}

	protected ECKeyParameters(String hsmIP, int keyIndex,int keyType,int bits,int curveType, boolean isPrivate,ECDomainParameters params) 
    {
    	super(hsmIP,isPrivate,keyIndex,keyType,bits);
        this.params = params;
        this.curveType = curveType;
	}
   
    public ECDomainParameters getParameters()
    {
        return params;
    }
    
    public int getCurveType() {
		return curveType;
	}

}
