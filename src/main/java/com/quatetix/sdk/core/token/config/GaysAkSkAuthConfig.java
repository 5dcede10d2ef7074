package com.quatetix.sdk.core.token.config;

import com.quatetix.jcajce.provider.hsm.HsmPKCS8EncodedKeySpec;
import com.quatetix.jce.provider.SwxaProvider;
import com.quatetix.sdk.common.exception.SDKException;
import org.apache.commons.lang3.StringUtils;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;
import java.util.Base64;

/***
 * 公安的认证信息
 *
 */
public class GaysAkSkAuthConfig extends BaseAuthConfig {
    /**
     * ak
     */
    private String ak;
    /**
     * sk
     */
    private String sk;

    /**
     * Defaults to 3. The AK/SK, username and CPCS configs use 1, 2 and 4.
     */
    private Integer tokenType = 3;

    /**
     * 公安用户证书base64
     */
    private String pubCertGaBase64;

    /**
     * 公安加密私钥base64
     */
    private String priKeyGaBase64;


    /**
     * 校验参数是否为空
     */
    public void checkNoneParam() {
        if (StringUtils.isBlank(getIp())) {
            throw new SDKException("地址不能为空");
        }
        if (StringUtils.isBlank(ak) || StringUtils.isBlank(sk)) {
            throw new SDKException("aksk不能为空");
        }
        // Only blankness is checked. Malformed base64 or key bytes fail later, inside
        // buildSignature.
        if (StringUtils.isBlank(pubCertGaBase64) || StringUtils.isBlank(priKeyGaBase64)) {
            throw new SDKException("用户证书不能为空");
        }
    }

    /**
     * 生成签名
     * Algorithm=SM3WithSM2;Access=&lt;ak&gt;;Timestamp=&lt;timestamp&gt;;Signature=&lt;signature&gt;
     */
    public String buildSignature() throws Exception {
        //时间戳
        String timeStamp = String.valueOf(System.currentTimeMillis());

        //生成密钥
        String akSkInfo = ak + ";" + sk + ";" + timeStamp;

        // Here the "ak;sk;timestamp" string itself is SM2-signed, so the sk is never sent.
        // getBytes uses the platform default charset, so non-ASCII ak/sk bytes depend on it.
        String signature = signData(priKeyGaBase64, akSkInfo.getBytes());
        return "Algorithm=SM3WithSM2;Access=" + ak + ";Timestamp=" + timeStamp + ";Signature=" + signature;
    }

    /**
     * 使用SM2私钥对数据做SM3WithSM2签名，返回base64编码的签名值
     */
    private static String signData(String privateKeyBase64, byte[] data) throws Exception {
        // Registers SwxaJCE once per JVM, and later calls reuse it. The QUATETIX.SSL property is set
        // only on that first registration.
        if (Security.getProvider("SwxaJCE") == null) {
            Security.addProvider(new SwxaProvider(null, null));
            System.setProperty("QUATETIX.SSL", "TRUE");
        }
        // Both this and the key factory name SwxaJCE explicitly, so they depend on the
        // registration above.
        Signature signature = Signature.getInstance("SM3WithSM2", "SwxaJCE");
        signature.initSign(generateKeyPair(privateKeyBase64));
        signature.update(data);
        // Produces standard base64 with padding and no line breaks.
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    /**
     * 从base64编码的PKCS8私钥生成SM2私钥
     */
    private static PrivateKey generateKeyPair(String privateKeyBase64) throws Exception {
        // Expects base64 of PKCS#8 key bytes. The basic decoder throws IllegalArgumentException on
        // line breaks or other non-alphabet characters.
        HsmPKCS8EncodedKeySpec hsmPKCS8EncodedKeySpec = new HsmPKCS8EncodedKeySpec(Base64.getDecoder()
                .decode(privateKeyBase64));
        KeyFactory factory = KeyFactory.getInstance("SM2", "SwxaJCE");
        return factory.generatePrivate(hsmPKCS8EncodedKeySpec);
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
     * Getter method for property <tt>pubCertGaBase64</tt>.
     *
     * @return property value of pubCertGaBase64
     */
    public String getPubCertGaBase64() {
        return pubCertGaBase64;
    }

    /**
     * Setter method for property <tt>pubCertGaBase64</tt>.
     *
     * @param pubCertGaBase64 value to be assigned to property pubCertGaBase64
     */
    public void setPubCertGaBase64(String pubCertGaBase64) {
        this.pubCertGaBase64 = pubCertGaBase64;
    }

    /**
     * Getter method for property <tt>priKeyGaBase64</tt>.
     *
     * @return property value of priKeyGaBase64
     */
    public String getPriKeyGaBase64() {
        return priKeyGaBase64;
    }

    /**
     * Setter method for property <tt>priKeyGaBase64</tt>.
     *
     * @param priKeyGaBase64 value to be assigned to property priKeyGaBase64
     */
    public void setPriKeyGaBase64(String priKeyGaBase64) {
        this.priKeyGaBase64 = priKeyGaBase64;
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
