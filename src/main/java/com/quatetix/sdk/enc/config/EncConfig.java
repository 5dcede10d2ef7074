/*
 * Sets up the encryption service once per process: copies the caller's address, port and SSL
 * socket type into an HttpEncServiceConfig and hands it to ApplicationContextConfig. It then runs
 * the service health check, records the call mode, and in HARD_SOFT mode applies the key-name
 * cache limit and starts the key-cache task. Other code reads the recorded mode through
 * getEncCallMode.
 */
package com.quatetix.sdk.enc.config;

import com.quatetix.sdk.common.exception.SDKException;
import com.quatetix.sdk.core.config.ApplicationContextConfig;
import com.quatetix.sdk.core.config.HttpEncServiceConfig;
import com.quatetix.sdk.enc.cache.encryptcache.KeyNameCacheUtil;
import com.quatetix.sdk.enc.enums.EncCallModeEnum;
import com.quatetix.sdk.enc.schedule.findkey.EncKeyCacheTask;
import com.quatetix.sdk.enc.schedule.healthcheck.EncHealthCheck;
import org.apache.commons.lang3.StringUtils;

import java.util.Objects;

/**
 * @ClassName EncConfig
 */
public class EncConfig {

    /**
     * Set only as the last step, so if any earlier step throws, the flag stays false and the next
     * call runs the whole setup again.
     */
    private static boolean isChecked = false;
    private static Integer encCallMode;

    /**
     * Runs once per process: after a call that succeeded, later calls return at once and ignore
     * their argument. The service address must not be blank.
     */
    public static synchronized void initEncConfig(EncServiceConfig encServiceConfig) {
        if (isChecked) {
            return;
        }
        if (StringUtils.isBlank(encServiceConfig.getServiceIp())) {
            throw new SDKException("请初始化服务地址");
        }
        HttpEncServiceConfig serviceConfig = new HttpEncServiceConfig();
        serviceConfig.setServiceIp(encServiceConfig.getServiceIp());
        serviceConfig.setServicePort(encServiceConfig.getServicePort());
        serviceConfig.setSslSocketType(encServiceConfig.getSslSocketType());
        ApplicationContextConfig.initServiceConfig(serviceConfig);
        EncHealthCheck.checkEncServiceAviableStatus();
        // A null enum falls back to HARD, so the stored code is 1 unless HARD_SOFT (2) was chosen.
        encCallMode = encServiceConfig.getEncCallModeEnum() == null ?
                EncCallModeEnum.HARD.getType() : encServiceConfig.getEncCallModeEnum().getType();
        if (EncCallModeEnum.HARD_SOFT.getType().equals(encCallMode)) {
            Integer maxNum = encServiceConfig.getKeyNameMaxCacheNum();
            // With no limit given, KeyNameCacheUtil keeps whatever limit it already has.
            if (Objects.nonNull(maxNum)) {
                KeyNameCacheUtil.setKeyNameMaxCacheNum(maxNum);
            }
            EncKeyCacheTask.encKeyCacheTask();
        }
        isChecked = true;
    }

    /**
     * Null until initEncConfig has reached the mode step.
     */
    public static Integer getEncCallMode() {
        return encCallMode;
    }
}
