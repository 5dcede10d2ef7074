/*
 * Response holder for symmetric decryption with an external key, keeping the plaintext and the IV
 * as strings; an IV given as bytes is Base64-encoded when set.
 */
package com.quatetix.sdk.enc.response;

import com.quatetix.sdk.common.util.Base64Util;

/**
 * 外部密钥对称解密返回参数
 */
public class SymmetricExternalDecryptVO {

    /**返回的解密后的原文 */
    private String outData;
    /** 返回iv值*/
    private String iv;

    public String getOutData() {
        return outData;
    }

    public void setOutData(String outData) {
        this.outData = outData;
    }

    public String getIv() {
        return iv;
    }

    /**
     * A null or empty array returns early and keeps the previous IV, so no empty encoding is
     * stored.
     */
    public void setIv(byte[] iv) {
        if(null == iv || iv.length == 0){
            return;
        }
        this.iv = Base64Util.encodeToString(iv);
    }
    public void setIv(String iv) {
        this.iv = iv;
    }

}
