/*
 * Adds two optional settings to the HTTP service settings, and EncConfig.initEncConfig reads both
 * of them.
 */
package com.quatetix.sdk.enc.config;

import com.quatetix.sdk.core.config.HttpEncServiceConfig;
import com.quatetix.sdk.enc.enums.EncCallModeEnum;

public class EncServiceConfig extends HttpEncServiceConfig {

    /**
     * Read only in HARD_SOFT mode; null leaves the cache limit unchanged.
     */
    private Integer keyNameMaxCacheNum;

    /**
     * Null is treated as HARD by EncConfig.
     */
    private EncCallModeEnum encCallModeEnum;

    public Integer getKeyNameMaxCacheNum() {
        return keyNameMaxCacheNum;
    }

    public EncCallModeEnum getEncCallModeEnum() {
        return encCallModeEnum;
    }

    public void setKeyNameMaxCacheNum(Integer keyNameMaxCacheNum) {
        this.keyNameMaxCacheNum = keyNameMaxCacheNum;
    }

    public void setEncCallModeEnum(EncCallModeEnum encCallModeEnum) {
        this.encCallModeEnum = encCallModeEnum;
    }
}
