package com.quatetix.sdk.enc.response;

import lombok.Data;

/**
 * @description : sm2密钥对
 */
@Data
public class GenerateSm2KeyVO {
    /**
     * 公钥
     */
    private String publicKey;
    /**
     * 私钥
     */
    private String privateKey;
}
