/*
 * Maps the body returned when a token is requested with AK/SK: a return code, request ID and
 * message, plus a nested result that carries the access token.
 */
package com.quatetix.sdk.core.token.response;

import java.util.Objects;

/**
 * ak/sk获取token
 *
 */
public class AkskTokenVO {
    /**
     * 返回码
     */
    private String code;

    /**
     * 请求ID
     */
    private String requestID;

    /**
     * 消息
     */
    private String message;

    private AkskTokenResultVO result;

    /**
     * Unwraps result.getAccessToken(). It returns null when result is absent, for example in a
     * reply that has only a code and message, so callers must handle null.
     */
    public String getToken(){
        if (Objects.nonNull(result)){
            return result.getAccessToken();
        }
        return null;
    }

    public String getCode() {
        return code;
    }

    public String getRequestID() {
        return requestID;
    }

    public String getMessage() {
        return message;
    }

    public AkskTokenResultVO getResult() {
        return result;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(AkskTokenResultVO result) {
        this.result = result;
    }
}
