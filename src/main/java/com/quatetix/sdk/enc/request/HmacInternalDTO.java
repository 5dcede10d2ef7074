/*
 * Describes an HMAC request over an in-memory byte array, with the algorithm preset to SGD_SM3 so
 * callers need only supply data. Setters return this for chaining.
 */
package com.quatetix.sdk.enc.request;

import com.quatetix.sdk.common.util.JSONUtil;
import com.quatetix.sdk.enc.base.BaseKMS;
import com.quatetix.sdk.enc.enums.HmacAlgEnum;

/**
 * @description : 内部生成消息摘要
 */
public class HmacInternalDTO extends BaseKMS {
    /**
     * 算法类型，默认 {@link HmacAlgEnum#SGD_SM3}
     */
    private HmacAlgEnum algType = HmacAlgEnum.SGD_SM3;
    /**
     * 待计算HMAC值的数据
     */
    private byte[] inData;

    @Override
    public String toString() {
        return JSONUtil.toJSONString(this);
    }

    public HmacAlgEnum getAlgType() {
        return algType;
    }

    public byte[] getInData() {
        return inData;
    }

    /**
     * Passing null replaces the SM3 default with null, and nothing here restores it.
     */
    public HmacInternalDTO setAlgType(HmacAlgEnum algType) {
        this.algType = algType;
        return this;
    }

    /**
     * Keeps the caller's array reference, so later writes to that array show up in this request.
     */
    public HmacInternalDTO setInData(byte[] inData) {
        this.inData = inData;
        return this;
    }
}
