package com.quatetix.sdk.core.token.config;

import com.quatetix.sdk.common.exception.SDKException;
import com.quatetix.sdk.core.util.HmacUtils;
import com.quatetix.sdk.core.util.SM3Tools;
import org.apache.commons.lang3.StringUtils;

/***
 * AK/SK的认证信息
 *
 */
public class AkSkAuthConfig extends BaseAuthConfig {
    /**
     * ak
     */
    private String ak;
    /**
     * sk
     */
    private String sk;

    /**
     * Defaults to 1; UsernameAuthConfig, GaysAkSkAuthConfig and CPCSAuthConfig default to 2, 3 and
     * 4.
     */
    private Integer tokenType = 1;

    /**
     * 校验参数是否为空
     */
    public void checkNoneParam() {
        // The address is checked first, so a config missing both address and keys reports the
        // address error. Blank covers null, empty and whitespace-only.
        if (StringUtils.isBlank(getIp())) {
            throw new SDKException("地址不能为空");
        }
        if (StringUtils.isBlank(ak) || StringUtils.isBlank(sk)) {
            throw new SDKException("aksk不能为空");
        }
    }

    /**
     * 生成AkSk签名
     * Algorithm=HMAC-SM3;Access=&lt;ak&gt;;Timestamp=&lt;timestamp&gt;;Signature=&lt;signature&gt;
     */
    public String buildSignature() {
        //时间戳
        String timeStamp = String.valueOf(System.currentTimeMillis());
        //生成密钥
        String AkSk = ak + ";" + sk + ";" + timeStamp;
        byte[] signKey = new byte[0];
        try {
            // The HMAC key is the SM3 digest of "ak;sk;timestamp", so it changes on every call.
            signKey = SM3Tools.digestByBC(AkSk.getBytes());
        } catch (Exception e) {
            throw new SDKException("签名密钥生成失败: " + e);
        }
        //拼接算法
        String StringToSign = "HMAC-SM3;POST;/ccsp/auth/hwaksk/v1/token;" + timeStamp;
        //签名
        String SigResult = HmacUtils.doFinalByBC(signKey, StringToSign);
        // The sk is never sent. Only ak, the one millisecond timestamp used above, and the
        // HMAC-SM3 result appear in the value.
        return "Algorithm=HMAC-SM3;" + "Access=" + ak + ";" + "Timestamp=" + timeStamp + ";" + "Signature="
                + SigResult;
    }

    /**
     * Getter method for property <tt>ak</tt>.
     *
     * @return property value of ak
     */
    public String getAk() {
        return ak;
    }

    /**
     * Setter method for property <tt>ak</tt>.
     *
     * @param ak value to be assigned to property ak
     */
    public void setAk(String ak) {
        this.ak = ak;
    }

    /**
     * Getter method for property <tt>sk</tt>.
     *
     * @return property value of sk
     */
    public String getSk() {
        return sk;
    }

    /**
     * Setter method for property <tt>sk</tt>.
     *
     * @param sk value to be assigned to property sk
     */
    public void setSk(String sk) {
        this.sk = sk;
    }

    /**
     * Getter method for property <tt>tokenType</tt>.
     *
     * @return property value of tokenType
     */
    public Integer getTokenType() {
        return tokenType;
    }

    /**
     * Setter method for property <tt>tokenType</tt>.
     *
     * @param tokenType value to be assigned to property tokenType
     */
    public void setTokenType(Integer tokenType) {
        this.tokenType = tokenType;
    }
}
