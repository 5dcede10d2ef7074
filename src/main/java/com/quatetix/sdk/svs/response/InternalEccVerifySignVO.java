/*
 * Holds the internal SM2 verify result as a boxed Boolean, which stays null if never set. The
 * setter chains.
 */
package com.quatetix.sdk.svs.response;

public class InternalEccVerifySignVO {
    /**
     * true 验证成功 false 验证失败
     */
    private Boolean verifyResult;

    public Boolean getVerifyResult() {
        return verifyResult;
    }

    public InternalEccVerifySignVO setVerifyResult(Boolean verifyResult) {
        this.verifyResult = verifyResult;
        return this;
    }
}
