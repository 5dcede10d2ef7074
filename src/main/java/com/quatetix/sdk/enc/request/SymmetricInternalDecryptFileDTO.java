/*
 * Describes a symmetric decryption that reads the file at inFilePath and names outFilePath for the
 * result. Algorithm, IV and padding are preset as in the in-memory requests: SGD_SM4_CBC, an IV
 * from ByteUtil.stringToByte on sixteen zero characters, and PKCS7PADDING. Both paths are plain
 * strings stored as given. Setters return this for chaining.
 */
package com.quatetix.sdk.enc.request;

import com.quatetix.sdk.common.util.ByteUtil;
import com.quatetix.sdk.common.util.JSONUtil;
import com.quatetix.sdk.enc.base.BaseKMS;
import com.quatetix.sdk.enc.enums.PaddingEnum;
import com.quatetix.sdk.enc.enums.SymmAlgEnum;

/**
 * @description : 内部解密文件数据
 */
public class SymmetricInternalDecryptFileDTO extends BaseKMS {
    /**
     * 算法类型
     */
    private SymmAlgEnum algType = SymmAlgEnum.SGD_SM4_CBC;
    /**
     * IV值,默认使用 0000000000000000
     */
    private byte[] iv = ByteUtil.stringToByte("0000000000000000");
    /**
     * 待加解密文件路径名
     */
    private String inFilePath;
    /**
     * 输出数据文件路径名
     */
    private String outFilePath;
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
     * Returns the stored array itself; a caller that needs an independent IV has to copy it.
     */
    public byte[] getIv() {
        return iv;
    }

    public String getInFilePath() {
        return inFilePath;
    }

    public String getOutFilePath() {
        return outFilePath;
    }

    public PaddingEnum getPaddingType() {
        return paddingType;
    }

    public SymmetricInternalDecryptFileDTO setAlgType(SymmAlgEnum algType) {
        this.algType = algType;
        return this;
    }

    /**
     * Stores the given reference; setting null drops the default IV.
     */
    public SymmetricInternalDecryptFileDTO setIv(byte[] iv) {
        this.iv = iv;
        return this;
    }

    public SymmetricInternalDecryptFileDTO setInFilePath(String inFilePath) {
        this.inFilePath = inFilePath;
        return this;
    }

    public SymmetricInternalDecryptFileDTO setOutFilePath(String outFilePath) {
        this.outFilePath = outFilePath;
        return this;
    }

    /**
     * Stores null as given, losing the PKCS7PADDING default.
     */
    public SymmetricInternalDecryptFileDTO setPaddingType(PaddingEnum paddingType) {
        this.paddingType = paddingType;
        return this;
    }
}
