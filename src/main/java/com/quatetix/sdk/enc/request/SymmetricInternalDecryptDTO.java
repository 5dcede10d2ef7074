/*
 * Describes one symmetric decryption of an in-memory byte array. It defaults to SGD_SM4_CBC,
 * PKCS7PADDING and an IV that ByteUtil.stringToByte derives from sixteen zero characters, so only
 * inData has to be set. Setters return this.
 */
package com.quatetix.sdk.enc.request;

import com.quatetix.sdk.common.util.ByteUtil;
import com.quatetix.sdk.common.util.JSONUtil;
import com.quatetix.sdk.enc.base.BaseKMS;
import com.quatetix.sdk.enc.enums.PaddingEnum;
import com.quatetix.sdk.enc.enums.SymmAlgEnum;

/**
 * @description : 内部对称解密数据
 */
public class SymmetricInternalDecryptDTO extends BaseKMS {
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
    private byte[] inData;
    /**
     * 填充方式，PKCS7PADDING、ZEROPADDING，默认PKCS7PADDING
     */
    private PaddingEnum paddingType = PaddingEnum.PKCS7PADDING;

    @Override
    public String toString() {
        return JSONUtil.toJSONString(this);
    }

    public SymmAlgEnum getAlgType() {
        return algType;
    }

    /**
     * Returns the stored array, not a copy, so changes made through it alter this request.
     */
    public byte[] getIv() {
        return iv;
    }

    public byte[] getInData() {
        return inData;
    }

    public PaddingEnum getPaddingType() {
        return paddingType;
    }

    public SymmetricInternalDecryptDTO setAlgType(SymmAlgEnum algType) {
        this.algType = algType;
        return this;
    }

    /**
     * Keeps the caller's array reference; null replaces the default IV and is stored as given.
     */
    public SymmetricInternalDecryptDTO setIv(byte[] iv) {
        this.iv = iv;
        return this;
    }

    public SymmetricInternalDecryptDTO setInData(byte[] inData) {
        this.inData = inData;
        return this;
    }

    /**
     * A null padding is stored as given, and the PKCS7PADDING default is lost.
     */
    public SymmetricInternalDecryptDTO setPaddingType(PaddingEnum paddingType) {
        this.paddingType = paddingType;
        return this;
    }
}
