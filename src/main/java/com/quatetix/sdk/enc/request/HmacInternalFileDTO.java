/*
 * Describes an HMAC request over a file named by path rather than in-memory bytes, with the
 * algorithm preset to SGD_SM3. Setters return this so the fields can be set in one chain.
 */
package com.quatetix.sdk.enc.request;

import com.quatetix.sdk.common.util.JSONUtil;
import com.quatetix.sdk.enc.base.BaseKMS;
import com.quatetix.sdk.enc.enums.HmacAlgEnum;

/**
 * @description : 内部生成文件消息摘要
 */
public class HmacInternalFileDTO extends BaseKMS {
    /**
     * 算法类型,默认是 {@link HmacAlgEnum#SGD_SM3}
     */
    private HmacAlgEnum algType = HmacAlgEnum.SGD_SM3;
    /**
     * 输入文件路径
     */
    private String inFilePath;

    @Override
    public String toString() {
        return JSONUtil.toJSONString(this);
    }

    public HmacAlgEnum getAlgType() {
        return algType;
    }

    public String getInFilePath() {
        return inFilePath;
    }

    /**
     * Returns HmacInternalFileDTO, so in a chain on HmacInternalFileVerifyDTO any subclass-only
     * setter has to come before this call.
     */
    public HmacInternalFileDTO setAlgType(HmacAlgEnum algType) {
        this.algType = algType;
        return this;
    }

    public HmacInternalFileDTO setInFilePath(String inFilePath) {
        this.inFilePath = inFilePath;
        return this;
    }
}
