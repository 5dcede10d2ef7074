/*
 * Combines the server's verification result with the certificate CN that
 * externalEccVerifySignAndCertInfo extracts locally. The setters return this for chaining.
 */
package com.quatetix.sdk.svs.response;

public class ExternalEccVerifySignAndCertInfoVO {
    /**
     * true 验证成功 false 验证失败
     */
    private Boolean verifyResult;
    /**
     * 用户标识
     */
    String cn;

    /**
     * A boxed Boolean, so it is null if it was never set.
     */
    public Boolean getVerifyResult() {
        return verifyResult;
    }

    public String getCn() {
        return cn;
    }

    public ExternalEccVerifySignAndCertInfoVO setVerifyResult(Boolean verifyResult) {
        this.verifyResult = verifyResult;
        return this;
    }

    public ExternalEccVerifySignAndCertInfoVO setCn(String cn) {
        this.cn = cn;
        return this;
    }
}
