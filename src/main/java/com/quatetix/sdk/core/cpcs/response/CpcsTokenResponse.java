/*
 * Carries the token lifetime, in seconds, from a CPCS token response.
 */
package com.quatetix.sdk.core.cpcs.response;

/**
 * CPCS获取token 响应体
 */
public class CpcsTokenResponse {

    /**
     * token有效期(秒)
     */
    private long expireTime;

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
}
