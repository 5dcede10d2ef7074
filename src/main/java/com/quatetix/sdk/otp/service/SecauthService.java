/*
 * Calls the authentication service over HTTP through one shared instance returned by
 * buildInstance. Each call looks up the service host from the application configuration at call
 * time, posts to a path from ApiConstant, and parses the reply into a PrimaryResult envelope that
 * passes through checkResCode before a value is taken out. Because the host is read on every call,
 * a change to that configuration applies to the next request without rebuilding the instance.
 */
package com.quatetix.sdk.otp.service;

import com.quatetix.sdk.common.util.JSONUtil;
import com.quatetix.sdk.core.config.ApplicationContextConfig;
import com.quatetix.sdk.core.http.HttpClientCommonUtil;
import com.quatetix.sdk.core.response.PrimaryResult;
import com.quatetix.sdk.otp.constant.ApiConstant;
import com.quatetix.sdk.otp.request.AttestRequestData;
import com.quatetix.sdk.otp.request.RequestBase;
import com.quatetix.sdk.otp.response.VersionResponse;
import com.fasterxml.jackson.core.type.TypeReference;

import org.apache.hc.core5.http.HttpHost;

/**
 * 认证服务API
 */
public class SecauthService {

    public static SecauthService buildInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 获取http地址
     *
     * @return 返回认证服务地址
     */
    public HttpHost getHttpHost() {
        return ApplicationContextConfig.getHttpSecauthServiceConfig().getServiceHost();
    }

    /**
     * 获取版本信息
     *
     * @return 返回版本信息结果
     */
    public VersionResponse getVersion() {
        // The version query sends no request body, and the result payload is returned only after
        // checkResCode has been applied.
        PrimaryResult<VersionResponse> primaryResult = HttpClientCommonUtil.post(getHttpHost(),
                ApiConstant.INTERNAL_VERSION, null, new TypeReference<PrimaryResult<VersionResponse>>() {
                });
        return primaryResult.checkResCode().getResult();
    }

    /**
     * 验证动态口令
     *
     * @param dto 认证服务认证请求对象
     * @return 认证服务认证结果
     */
    public String verifyCode(RequestBase<AttestRequestData> dto) {
        PrimaryResult<VersionResponse> primaryResult = HttpClientCommonUtil.post(getHttpHost(),
                ApiConstant.INTERNAL_VERIFY, JSONUtil.toJSONString(dto),
                new TypeReference<PrimaryResult<VersionResponse>>() {
                });
        // Unlike getVersion, the verification outcome is read from the envelope's message rather
        // than its result payload.
        return primaryResult.checkResCode().getMessage();
    }

    /**
     * Holder idiom: INSTANCE is created when this class is first loaded, on the first
     * buildInstance call, and JVM class initialisation creates it once even with concurrent
     * callers.
     */
    private static class InstanceHolder {
        private static final SecauthService INSTANCE = new SecauthService();
    }

}
