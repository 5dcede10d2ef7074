package com.quatetix.crypto.signers;

import com.quatetix.crypto.params.ECKeyParameters;

/**
 * ECDSA signer; the device signers extend it and work on the key set by their init.
 */
public class ECDSASigner
{
    protected ECKeyParameters key;
}
