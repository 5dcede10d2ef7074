/*
 * Describes a batch of symmetric decryptions that share one algorithm, IV and padding, each input
 * keyed by a String name in inDataMap. The algorithm starts as SGD_SM4_CBC and the padding as
 * PKCS7PADDING. The IV starts as the bytes ByteUtil.stringToByte derives from sixteen zero
 * characters, so only the map has to be supplied. Setters return this for chaining.
 */
package com.quatetix.sdk.enc.request;

import com.quatetix.sdk.common.util.ByteUtil;
import com.quatetix.sdk.common.util.JSONUtil;
import com.quatetix.sdk.enc.base.BaseKMS;
import com.quatetix.sdk.enc.enums.PaddingEnum;
import com.quatetix.sdk.enc.enums.SymmAlgEnum;

import java.util.Map;

/**
 * @description : 批量内部解密数据
 */
public class SymmetricInternalDecryptBatchDTO extends BaseKMS {
    /**
     * 算法类型
     */
    private SymmAlgEnum algType = SymmAlgEnum.SGD_SM4_CBC;
    /**
     * IV值,默认使用 0000000000000000
     */
    private byte[] iv = ByteUtil.stringToByte("0000000000000000");
    /**
     * 待加解密数据
     */
    private Map<String, byte[]> inDataMap;
    /**
     * 填充方式，PKCS7PADDING、ZEROPADDING，默认PKCS7PADDING
     */
    private PaddingEnum paddingType = PaddingEnum.PKCS7PADDING;

    @Override
    public String toString() {
        return JSONUtil.toJSONString(this);
    }

    /**
     * Returns a new array holding the same bytes as iv, or null when iv is null. For a 16-byte iv
     * the copy is 16 bytes, and writing to it leaves this request's iv unchanged, unlike getIv,
     * which returns the stored array itself.
     */
    public byte[] getCloneIv() {
        if(iv == null) {
            return null;
        }
        byte[] clonedArray = new byte[iv.length];
        System.arraycopy(iv, 0, clonedArray, 0, iv.length);
        return clonedArray;
    }

    public SymmAlgEnum getAlgType() {
        return algType;
    }

    public byte[] getIv() {
        return iv;
    }

    public Map<String, byte[]> getInDataMap() {
        return inDataMap;
    }

    public PaddingEnum getPaddingType() {
        return paddingType;
    }

    public SymmetricInternalDecryptBatchDTO setAlgType(SymmAlgEnum algType) {
        this.algType = algType;
        return this;
    }

    public SymmetricInternalDecryptBatchDTO setIv(byte[] iv) {
        this.iv = iv;
        return this;
    }

    public SymmetricInternalDecryptBatchDTO setInDataMap(Map<String, byte[]> inDataMap) {
        this.inDataMap = inDataMap;
        return this;
    }

    public SymmetricInternalDecryptBatchDTO setPaddingType(PaddingEnum paddingType) {
        this.paddingType = paddingType;
        return this;
    }
}
