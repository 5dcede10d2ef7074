/*
 * Carries a key lookup as two plain strings, a key type and a management mode, on top of what
 * BaseKMS supplies; toString renders it through JSONUtil.
 */
package com.quatetix.sdk.enc.request;

import com.quatetix.sdk.common.util.JSONUtil;
import com.quatetix.sdk.enc.base.BaseKMS;

/**
 * @description : 查找 密钥
 */
public class FindLmkKeyDTO extends BaseKMS {
    /**
     * 密钥标识
     */
    private String keyType;
    /**
     * 管理方式
     */
    private String operType;

    @Override
    public String toString() {
        return JSONUtil.toJSONString(this);
    }

    public String getKeyType() {
        return keyType;
    }

    public String getOperType() {
        return operType;
    }

    /**
     * Setters return this, so both fields can be set in one chain; null is stored as given.
     */
    public FindLmkKeyDTO setKeyType(String keyType) {
        this.keyType = keyType;
        return this;
    }

    public FindLmkKeyDTO setOperType(String operType) {
        this.operType = operType;
        return this;
    }
}
