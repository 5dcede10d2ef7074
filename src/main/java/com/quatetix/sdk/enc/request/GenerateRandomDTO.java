/*
 * Holds the requested random length and renders itself as JSON through JSONUtil for the enc
 * service.
 */
package com.quatetix.sdk.enc.request;

import com.quatetix.sdk.common.util.JSONUtil;

/**
 * @description : 生成随机数
 */
public class GenerateRandomDTO {
    /**
     * 随机数长度
     */
    private Integer length;

    /**
     * The JSON form produced by JSONUtil, not a debug string.
     */
    @Override
    public String toString() {
        return JSONUtil.toJSONString(this);
    }

    public Integer getLength() {
        return length;
    }

    public void setLength(Integer length) {
        this.length = length;
    }
}
