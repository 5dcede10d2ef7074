/*
 * Registers the signature service's connection settings once per JVM, copying IP, port and SSL
 * socket type into an HttpSvsServiceConfig handed to ApplicationContextConfig.
 */
package com.quatetix.sdk.svs.config;

import com.quatetix.sdk.common.exception.SDKException;
import com.quatetix.sdk.core.config.ApplicationContextConfig;
import com.quatetix.sdk.core.config.HttpSvsServiceConfig;
import org.apache.commons.lang3.StringUtils;

/**
 * 设置参数类：IP，端口等
 */
public class SvsConfig {
    private static boolean isChecked = false;

    public static synchronized void initSvsConfig(SvsServiceConfig svsServiceConfig) {
        // Later calls return here even with different settings, so the first accepted
        // configuration stays in effect.
        if (isChecked) {
            return;
        }

        if (StringUtils.isBlank(svsServiceConfig.getServiceIp())) {
            throw new SDKException("请初始化服务地址");
        }
        // Set only after the IP check, so a call rejected for a blank IP can be retried.
        isChecked = true;

        HttpSvsServiceConfig httpSvsService  = new HttpSvsServiceConfig();
        httpSvsService.setServiceIp(svsServiceConfig.getServiceIp());
        httpSvsService.setServicePort(svsServiceConfig.getServicePort());
        httpSvsService.setSslSocketType(svsServiceConfig.getSslSocketType());

        ApplicationContextConfig.initServiceConfig(httpSvsService);

    }

}
