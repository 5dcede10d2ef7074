/*
 * Holds request paths that are joined to the configured service address, covering the token,
 * symmetric encrypt, decrypt and HMAC, KMS key, SM2, KEK transfer and random-number operations.
 * Most operations come as internal and external pairs whose paths differ only in that one segment.
 * Apart from the token path, all paths sit under /pki/api/v6.
 */
package com.quatetix.sdk.enc.constant;

/**
 * @ClassName ApiConstant
 */
public class ApiConstant {

    public static final String TOKEN_URL = "/ccsp/auth/app/v1/token";
    public static final String INTERNAL_SYMMETRIC_ENC = "/pki/api/v6/encrypt/internal/symmetric";
    public static final String EXTERNAL_SYMMETRIC_ENC = "/pki/api/v6/encrypt/external/symmetric";
    public static final String INTERNAL_SYMMETRIC_DEC = "/pki/api/v6/decrypt/internal/symmetric";
    public static final String EXTERNAL_SYMMETRIC_DEC = "/pki/api/v6/decrypt/external/symmetric";
    public static final String SYMMETRIC_HMAC = "/pki/api/v6/hmac/internal/symmetric";
    public static final String EXTERNAL_SYMMETRIC_HMAC = "/pki/api/v6/hmac/external/symmetric";
    public static final String OBTAIN_KMS_KEY = "/pki/api/v6/common/obtain/kms/key";
    public static final String GENERATE_SM2_KEY = "/pki/api/v6/generate/sm2";
    public static final String ENCRYPT_EXTERNAL_SM2 = "/pki/api/v6/encrypt/external/sm2";
    public static final String ENCRYPT_INTERNAL_SM2 = "/pki/api/v6/encrypt/internal/sm2";
    public static final String TRANS_ENC_TO_KEK = "/pki/api/v6/common/transEncToKEK";
    public static final String GENERATE_RANDOM = "/pki/api/v6/common/generate/random";

    /**
     * Private constructor, so the class is never instantiated.
     */
    private ApiConstant() {
    }
}
