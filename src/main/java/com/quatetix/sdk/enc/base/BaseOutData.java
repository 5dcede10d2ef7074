/*
 * Holds one byte-array result, stored and returned as the same reference.
 */
package com.quatetix.sdk.enc.base;

public class BaseOutData {
    private byte[] outData;

    public byte[] getOutData() {
        return outData;
    }

    public void setOutData(byte[] outData) {
        this.outData = outData;
    }
}
