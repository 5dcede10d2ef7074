/*
 * Uses the shared asymmetric key attributes unchanged for post-quantum keys. Each constructor
 * delegates to the matching AsymmetricKeyParameter overload and adds no state.
 */
package com.quatetix.crypto.params;

public class PQCParameters extends AsymmetricKeyParameter{	
	    public PQCParameters(boolean privateKey) {
	        super(privateKey);
	    }

	    public PQCParameters(boolean privateKey, int bits) {
	        super(privateKey,bits);
	    }
	    
	    public PQCParameters(String hsmIP,boolean privateKey) {
	        super(hsmIP,privateKey);
	    }

	    public PQCParameters(String hsmIP,boolean privateKey, int bits) {
	        super(hsmIP,privateKey,bits);
	    }

	    public PQCParameters(String hsmIP,boolean privateKey, int keyIndex,int keyType,int bits) {
	        super(hsmIP,privateKey, keyIndex,keyType,bits);
	    }
}
