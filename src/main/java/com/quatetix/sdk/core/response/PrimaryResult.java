/*
 * Wraps the services' common JSON envelope, with code, message, requestID and typed result. The
 * two check methods differ only in which code counts as success; each returns this for chaining or
 * throws SDKException.
 */
package com.quatetix.sdk.core.response;

import com.quatetix.sdk.common.exception.SDKException;

/**
 * 服务统一响应: {"code":"200","message":"...","requestID":"...","result":{...}}
 */
public class PrimaryResult<T> {

    /**
     * 加密、签名服务的成功码
     */
    public static final String SUCCESS_CODE = "200";

    /**
     * 认证服务的成功码
     */
    public static final String RES_SUCCESS_CODE = "0";

    private String code;

    private String message;

    private String requestID;

    private T result;

    /**
     * Returns this when the code is "200", else throws with the code and message.
     */
    public PrimaryResult<T> checkResultCode() {
        return check(SUCCESS_CODE);
    }

    /**
     * The auth service's variant: its success code is "0".
     */
    public PrimaryResult<T> checkResCode() {
        return check(RES_SUCCESS_CODE);
    }

    /**
     * Calls equals on the expected code, so a null code counts as failure; an empty envelope
     * throws with the message "null:null".
     */
    private PrimaryResult<T> check(String successCode) {
        // Codes are compared as strings, so a numeric 200 would have to arrive as the text "200".
        if (!successCode.equals(code)) {
            throw new SDKException(code + ":" + message);
        }
        return this;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRequestID() {
        return requestID;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
