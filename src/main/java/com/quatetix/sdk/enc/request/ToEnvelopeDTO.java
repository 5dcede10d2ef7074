/*
 * Holds the six string parts of a digital envelope, with no defaults; Lombok's @Data supplies the
 * accessors, equals and hashCode.
 */
package com.quatetix.sdk.enc.request;

import com.quatetix.sdk.common.util.JSONUtil;
import lombok.Data;

@Data
public class ToEnvelopeDTO {
    /**
     * 密钥标识
     */
    private String keyType;
    /**
     * 算法标识
     */
    private String algType;
    /**
     * 初始化向量
     */
    private String iv;
    /**
     * 公钥加密对称密钥
     */
    private String cipherKey;
    /**
     * 私钥加密保护密钥
     */
    private String privateKey;
    /**
     * 数字信封
     */
    private String envelope;

    @Override
    public String toString() {
        return JSONUtil.toJSONString(this);
    }
}
