package com.quatetix.devicev4.gb.struct.key.ed;

import com.quatetix.devicev4.gb.struct.key.AbstractRSSignature;

/**
 * Ed25519 signature: the raw 64 bytes R[32] S[32] as RFC 8032 defines them.
 */
public class EdDSArefSignature extends AbstractRSSignature {

    public EdDSArefSignature() {
        super(32);
    }
}
