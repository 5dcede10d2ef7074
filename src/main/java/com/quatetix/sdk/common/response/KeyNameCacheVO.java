/*
 * Mutable holder for a key name and a key type, both plain strings that stay null until their
 * setters run.
 */
package com.quatetix.sdk.common.response;

/**
 * 缓存密钥别名的对象，封装密钥名称及密钥类型
 */
public class KeyNameCacheVO {

    private String keyName;

    private String keyType;


    public String getKeyName() {
        return keyName;
    }

    public String getKeyType() {
        return keyType;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }
}
