/*
 * Holds the result returned by the external SM2 verify endpoints as a boxed Boolean, with a
 * chainable setter.
 */
package com.quatetix.sdk.svs.response;

public class ExternalEccVerifySignVO {

    /**
     * true 验证成功 false 验证失败
     */
    private Boolean verifyResult;

    public Boolean getVerifyResult() {
        return verifyResult;
    }

    public ExternalEccVerifySignVO setVerifyResult(Boolean verifyResult) {
        this.verifyResult = verifyResult;
        return this;
    }
}
