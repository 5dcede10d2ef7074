package com.quatetix.sdk.enc.response;

import com.quatetix.sdk.enc.base.BaseOutData;

/**
 * outData is the result; iv is the chaining IV for the next chunk of the same stream.
 */
public class SymmetricInternalEncryptVO extends BaseOutData {

    private byte[] iv;

    public byte[] getIv() {
        return iv;
    }

    public void setIv(byte[] iv) {
        this.iv = iv;
    }
}
