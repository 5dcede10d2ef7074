/*
 * Obtains an access token according to the token type held by the shared application token engine.
 * Types 1 to 3 post to the configured token host: a signed header, then a username and password
 * body, then a signed header with a certificate body. Type 4 instead calls a CPCS domain with
 * AK/SK, authenticated by an IAM token. One instance is shared through buildInstance. For type 4
 * the token's expiry also resets the delay of the scheduled CPCS reload task, and isTokenError
 * checks a response body for a lapsed token.
 */
package com.quatetix.sdk.core.token.service;

import com.quatetix.sdk.common.exception.SDKException;
import com.quatetix.sdk.common.util.JSONUtil;
import com.quatetix.sdk.common.util.StringUtil;
import com.quatetix.sdk.core.applicationcontext.ApplicationTokenContext;
import com.quatetix.sdk.core.cpcs.IamTokenContext;
import com.quatetix.sdk.core.cpcs.request.CpcsTokenRequest;
import com.quatetix.sdk.core.cpcs.response.CpcsTokenResponse;
import com.quatetix.sdk.core.engine.ApplicationTokenEngine;
import com.quatetix.sdk.core.http.HttpClientCommonUtil;
import com.quatetix.sdk.core.http.model.ResponseWrapper;
import com.quatetix.sdk.core.token.config.AkSkAuthConfig;
import com.quatetix.sdk.core.token.config.CPCSAuthConfig;
import com.quatetix.sdk.core.token.config.GaysAkSkAuthConfig;
import com.quatetix.sdk.core.token.config.UsernameAuthConfig;
import com.quatetix.sdk.core.token.request.UsernameTokenReqParmamDTO;
import com.quatetix.sdk.core.token.response.AkskTokenVO;
import com.quatetix.sdk.core.token.response.UsernameTokenVO;
import com.quatetix.sdk.core.token.schedule.DynamicTokenLoadTask;
import org.apache.commons.lang3.StringUtils;
import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpHost;

/**
 * {@code @description:} 获取token
 */

public class TokenService {

    public static final String GET_TOKEN_WAY_COMMON = "0";

    public static final String GET_TOKEN_WAY_GAYS = "1";


    /**
     * The holder idiom lets the JVM's class initialisation create INSTANCE exactly once, on the
     * first buildInstance call, without explicit locking.
     */
    private static class InstanceHolder {
        private static final TokenService INSTANCE = new TokenService();
    }
    public static TokenService buildInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 获取token
     */
    public String getToken() {
        // The engine is read from a static field on every call, so a changed configuration applies
        // to the next request; any type other than 1 to 4 returns null.
        ApplicationTokenEngine applicationCoreEngine = ApplicationTokenContext.applicationTokenEngine;
        if(1 == applicationCoreEngine.getTokenType()){
            //AK/SK认证
            AkSkAuthConfig akSkAuthConfig = applicationCoreEngine.getAkSkAuthConfig();
            akSkAuthConfig.checkNoneParam();
            String signature = akSkAuthConfig.buildSignature();
            Map<String, String> headers = new HashMap<>();
            headers.put("X-SW-Signature", signature);
            HttpHost httpHost = ApplicationTokenContext.getTokenHost();
            // No body is sent (null), so the X-SW-Signature header alone carries the credentials
            // for this endpoint.
            AkskTokenVO result = HttpClientCommonUtil.post(httpHost, "/ccsp/auth/hwaksk/v1/token",
                    null, headers, AkskTokenVO.class);
            // Success is judged by the string "200" in the body's code field, not the HTTP status;
            // writing "200".equals also tolerates a null code without a NullPointerException.
            if (!"200".equals(result.getCode())) {
                throw new SDKException("Failed to obtain the token");
            }
            return  result.getResult().getAccessToken();

        }else if(2 == applicationCoreEngine.getTokenType()){
            //用户名密码认证
            UsernameAuthConfig usernameAuthConfig = applicationCoreEngine.getUsernameAuthConfig();
            usernameAuthConfig.checkNoneParam();
            HttpHost httpHost = ApplicationTokenContext.getTokenHost();
            // The credentials travel in a JSON body, and no extra headers are passed.
            UsernameTokenReqParmamDTO tokenReqParmamDTO = new UsernameTokenReqParmamDTO(usernameAuthConfig.getUserName(), usernameAuthConfig.getUserPwd());
            UsernameTokenVO result = HttpClientCommonUtil.post(httpHost, "/ccsp/auth/app/v1/token",
                    JSONUtil.toJSONString(tokenReqParmamDTO), null, UsernameTokenVO.class);
            if (!result.isSuccess()) {
                throw new SDKException("Failed to obtain the token");
            }
            return result.getData().getAccessToken();
        }else if(3 == applicationCoreEngine.getTokenType()){
            //证书方式AK/SK认证
            GaysAkSkAuthConfig gaysAkSkAuthConfig = applicationCoreEngine.getGaysAkSkAuthConfig();
            gaysAkSkAuthConfig.checkNoneParam();
            String signature = null;
            try {
                // Any exception from building the signature is replaced by an SDKException with a
                // fixed message.
                signature = gaysAkSkAuthConfig.buildSignature();
            } catch (Exception e) {
                throw new SDKException("token signature fail");
            }
            Map<String, String> headers = new HashMap<>();
            headers.put("X-SW-Signature", signature);
            // The body pairs the Base64 public certificate with mode 1 and is sent alongside the
            // same kind of signature header as type 1.
            JSONObject param = new JSONObject();
            param.put("pubCert",gaysAkSkAuthConfig.getPubCertGaBase64());
            param.put("mode", 1);
            String json = param.toString();
            HttpHost httpHost = ApplicationTokenContext.getTokenHost();
            AkskTokenVO result = HttpClientCommonUtil.post(httpHost, "/ccsp/auth/hwaksk/v1/certToken",
                    json, headers, AkskTokenVO.class);
            if (!"200".equals(result.getCode())) {
                throw new SDKException("Failed to obtain the token");
            }
            return  result.getResult().getAccessToken();
        }else if(4 == applicationCoreEngine.getTokenType()){
            // CPCS 认证
            CPCSAuthConfig cpcsAuthConfig = applicationCoreEngine.getCpcsAuthConfig();

            //1.获取 iam token、 project id
            String iamToken = IamTokenContext.getInstance().getToken();
            // The project id may be blank, which selects the shorter URI form below.
            String projectId = IamTokenContext.getInstance().getProjectId();

            //2.获取 CPCS token
            long tokenCacheSecond ;
            String cpcsToken;
            // Any failure inside this block, including a null body or a missing token header, is
            // rethrown as an SDKException that keeps the cause.
            try {
                HttpHost cpcsHost = HttpHost.create(cpcsAuthConfig.getCpcsDomain());
                CpcsTokenRequest cpcsTokenRequest = new CpcsTokenRequest(cpcsAuthConfig.getAk(), cpcsAuthConfig.getSk());
                String cpcsTokenRequestJson = JSON.toJSONString(cpcsTokenRequest);

                Map<String, String> headers = new HashMap<>();
                headers.put("X-Auth-Token", iamToken);

                String cpcsTokenUri;
                // For example, a configured URI "/v1/{project_id}/token" becomes "/v1/p1/token"
                // for project "p1", and "/v1/token" when the id is blank, because the placeholder
                // is dropped together with its trailing slash.
                if (StringUtils.isNotBlank(projectId)) {
                    cpcsTokenUri = cpcsAuthConfig.getCpcsTokenUri().replace("{project_id}", projectId);
                } else {
                    cpcsTokenUri = cpcsAuthConfig.getCpcsTokenUri().replace("{project_id}/", "");
                }
                ResponseWrapper<CpcsTokenResponse> cpcsTokenResponseWrapper = HttpClientCommonUtil.
                        postWithWrapper(cpcsHost, cpcsTokenUri, cpcsTokenRequestJson, headers, CpcsTokenResponse.class);

                CpcsTokenResponse cpcsTokenResponse = cpcsTokenResponseWrapper.getBody();
                // The expiry from the body is kept and used below as the reload task's delay.
                tokenCacheSecond = cpcsTokenResponse.getExpireTime();

                // The token itself comes from a response header whose name is configured, not from
                // the body.
                Header tokenHeader = cpcsTokenResponseWrapper.getHeader(cpcsAuthConfig.getCpcsTokenHeader());
                cpcsToken = tokenHeader.getValue();

            } catch (Exception e) {
                throw new SDKException("cpcs get token error:" ,e);
            }

            //动态更新 cpcs token 定时任务的时间
            DynamicTokenLoadTask.getCpcsTokenTask().setDelay(tokenCacheSecond);

            // The reload delay is set only after both the token and its expiry were read, so a
            // failed request leaves the previous delay untouched.
            return cpcsToken;
        }else{
            // Callers must handle null for an unrecognised token type.
            return null;
        }
    }


    /**
     * apptoken是否失效
     * @return true：token已经失效
     */
    public static boolean isTokenError(String json) {
        // A body without a code defaults to "500", which lacks "0003" and so counts as a valid
        // token; contains matches anywhere, so both "0003" and "A0003" return true.
        Map<String, Object> tempMap = JSONUtil.parseToMap(json);
        String code = StringUtil.getStringDefaultWithMap(tempMap, "code", "500");
        return code.contains("0003");
    }

}
