/*
 * Error codes pairing a code string with a readable message; only the request-timeout code exists.
 */
package com.quatetix.sdk.common._enum;

/**
 * 错误码
 */
public enum ErrorCodeEnum {

    /**
     * 请求超时
     */
    SYS_REQUEST_TIMEOUT_0001("SYS_REQUEST_TIMEOUT_0001", "请求超时"),

    /**
     * This semicolon ends the constant list before the fields.
     */
    ;

    private final String code;

    private final String message;

    ErrorCodeEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
