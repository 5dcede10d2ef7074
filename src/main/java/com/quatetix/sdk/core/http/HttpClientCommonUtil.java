/*
 * Sends JSON POST requests through the shared pooled client from HttpClientPoolFactory and turns
 * each reply into a Java object. The TypeReference variant adds authentication headers taken from
 * ApplicationTokenContext, delegates to the Class variant with String.class, and then parses the
 * raw text. postWithWrapper instead keeps the status code, headers and a fastjson-parsed body, and
 * rejects any status other than 200. A connect timeout becomes an SDKException carrying the
 * request-timeout error code.
 */
package com.quatetix.sdk.core.http;

import com.quatetix.sdk.common._enum.ErrorCodeEnum;
import com.quatetix.sdk.common.constant.CommonConstant;
import com.quatetix.sdk.common.exception.SDKException;
import com.quatetix.sdk.common.util.JSONUtil;
import com.quatetix.sdk.common.util.StringUtil;
import com.quatetix.sdk.core.applicationcontext.ApplicationTokenContext;
import com.quatetix.sdk.core.http.model.ResponseWrapper;
import org.apache.commons.lang3.StringUtils;
import com.fasterxml.jackson.core.type.TypeReference;
import com.alibaba.fastjson2.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.hc.client5.http.ConnectTimeoutException;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.io.HttpClientResponseHandler;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;

public class HttpClientCommonUtil {

    private HttpClientCommonUtil() {}

    /**
     * 默认响应处理器
     */
    private static HttpClientResponseHandler<String> getDefaultHttpClientResponseHandler(){
        // Reads the body as text without checking the status code, so an error page comes back
        // like a normal reply.
        return classicHttpResponse -> EntityUtils.toString(classicHttpResponse.getEntity());
    }

    /**
     * POST请求
     * @param uri uri
     * @param data 请求参数
     * @param headerMap header
     */
    public static <T> T post(HttpHost httpHost, String uri, String data, Map<String, String> headerMap, Class<T> beanType) {
        // Content-Type is set before the caller's headers because setHeader replaces by name, so a
        // Content-Type entry in headerMap overrides the JSON default.
        HttpPost post = new HttpPost(uri);
        post.setHeader("Content-Type","application/json");

        if(headerMap!=null){
            headerMap.forEach(post::setHeader);
        }
        //json传参
        if(StringUtils.isNotBlank(data)){
            // A null, empty or whitespace-only payload sends the POST with no body.
            post.setEntity(new StringEntity(data, StandardCharsets.UTF_8));
        }

        try {
            String s =  HttpClientPoolFactory.getHttpClient().execute(httpHost, post, getDefaultHttpClientResponseHandler());
            if (StringUtil.isNull(s)) {
                throw new SDKException("请求失败");
            }
            // String.class skips parsing and returns the raw body; any other type goes through
            // JSONUtil.
            if (beanType == String.class) {
                return (T) s;
            } else {
                return JSONUtil.parseObject(s, beanType);
            }
        } catch (ConnectTimeoutException ex) {
            throw new SDKException(ErrorCodeEnum.SYS_REQUEST_TIMEOUT_0001.getCode());
        } catch (Exception e) {
            // This also catches the SDKException thrown for an empty reply and re-wraps it,
            // keeping only its message.
            throw new SDKException(e.getMessage());
        }
    }

    /**
     * POST请求
     * @param uri uri
     * @param data 请求参数
     */
    public static <T> T post(HttpHost httpHost, String uri, String data, TypeReference<T> typeReference) {

        // Headers depend on the token type. CPCS sends the held token plus a URL header, so uri
        // "/v1/key" yields "POST /v1/key". Other types send the current token, loading one when it
        // is blank, and ZX also adds tenant and app codes.
        Map<String, String> headers = new HashMap<>();
        if (CommonConstant.CPCS.equals(ApplicationTokenContext.applicationTokenEngine.getTokenType())) {
            headers.put(ApplicationTokenContext.applicationTokenEngine.getCpcsAuthConfig().getCpcsTokenHeader(), ApplicationTokenContext.getCurrentTokenHolder());
            headers.put(ApplicationTokenContext.applicationTokenEngine.getCpcsAuthConfig().getxCpcsUrlHeader(), "POST " + uri);
        } else {
            headers.put("X-SW-Authorization-Token", StringUtils.isBlank(ApplicationTokenContext.getCurrentToken()) ? ApplicationTokenContext.loadToken() : ApplicationTokenContext.getCurrentToken());
            if (CommonConstant.ZX.equals(ApplicationTokenContext.applicationTokenEngine.getTokenType())) {
                headers.put("X-SW-Authorization-TenantCode", ApplicationTokenContext.getTenantCode());
                headers.put("X-SW-Authorization-AppCode", ApplicationTokenContext.getAppCode());
            }
        }

        // The reply is fetched as raw text first because a TypeReference can carry generic
        // parameters that a Class cannot.
        String s = post(httpHost, uri, data, headers, String.class);
        return JSONUtil.parseObject(s, typeReference);
    }




    /**
     * post请求（包含各种请求头等信息）
     */
    public static <T> ResponseWrapper<T> postWithWrapper(HttpHost httpHost, String uri, String data, Map<String, String> headerMap, Class<T> beanType) {
        HttpPost post = new HttpPost(uri);
        post.setHeader("Content-Type", "application/json");

        if (headerMap != null) {
            headerMap.forEach(post::setHeader);
        }
        if (StringUtils.isNotBlank(data)) {
            post.setEntity(new StringEntity(data, StandardCharsets.UTF_8));
        }
        try {
            // The handler parses the body before the status check below runs, so a non-JSON error
            // body may fail as a parse error rather than with the status message.
            ResponseWrapper<T> responseWrapper = HttpClientPoolFactory.getHttpClient().execute(httpHost, post, httpClientResponseHandler(beanType));
            // Only exactly 200 passes, so 201 or 204 are rejected as well.
            if (responseWrapper.getStatusCode() != 200){
                throw new SDKException("请求失败,iam状态码:"+responseWrapper.getStatusCode());
            }
            return responseWrapper;
        } catch (ConnectTimeoutException ex) {
            // Unlike post, both catch branches keep the original exception as the cause.
            throw new SDKException(ErrorCodeEnum.SYS_REQUEST_TIMEOUT_0001.getCode(), ex);
        } catch (Exception e) {
            throw new SDKException(e.getMessage(), e);
        }
    }

    private static <T> HttpClientResponseHandler<ResponseWrapper<T>> httpClientResponseHandler(Class<T> clazz){

        return classicHttpResponse -> {
            ResponseWrapper<T> responseWrapper = new ResponseWrapper<>();
            responseWrapper.setStatusCode(classicHttpResponse.getCode());
            responseWrapper.setHeaders(Arrays.asList(classicHttpResponse.getHeaders()));
            responseWrapper.setBody(JSONObject.parseObject(EntityUtils.toString(classicHttpResponse.getEntity()),clazz));
            return responseWrapper;
        };
    }

}
