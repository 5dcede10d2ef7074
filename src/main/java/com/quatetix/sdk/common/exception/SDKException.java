/*
 * Unchecked exception for SDK errors. One constructor takes its message from an ErrorCodeEnum, and
 * another keeps the underlying cause.
 */
package com.quatetix.sdk.common.exception;

import com.quatetix.sdk.common._enum.ErrorCodeEnum;

public class SDKException extends RuntimeException {

    public SDKException(String message) {
        super(message);
    }

    public SDKException(ErrorCodeEnum errorCodeEnum) {
        super(errorCodeEnum.getMessage());
    }

    public SDKException(String message, Throwable cause) {
        super(message, cause);
    }

}
