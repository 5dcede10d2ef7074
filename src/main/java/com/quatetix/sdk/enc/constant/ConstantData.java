/*
 * Holds a second set of request paths. Several of them repeat values from ApiConstant under other
 * names; for example, SYMMETRIC_ENC has the same value as INTERNAL_SYMMETRIC_ENC and
 * PKI_GENERATE_RANDOM the same value as GENERATE_RANDOM. It also adds SM2 sign and verify,
 * signed-data encoding and decoding, batch symmetric, and symmetric-key generation paths.
 */
package com.quatetix.sdk.enc.constant;

/**
 * @ClassName ConstantData
 */
public class ConstantData {

    public static final String TOKEN_URL = "/ccsp/auth/app/v1/token";
    public static final String SYMMETRIC_ENC = "/pki/api/v6/encrypt/internal/symmetric";
    public static final String SYMMETRIC_DEC = "/pki/api/v6/decrypt/internal/symmetric";
    public static final String SYMMETRIC_HMAC = "/pki/api/v6/hmac/internal/symmetric";
    public static final String OBTAIN_KMS_KEY = "/pki/api/v6/common/obtain/kms/key";
    public static final String GENERATE_SM2_KEY = "/pki/api/v6/generate/sm2";
    public static final String ENCRYPT_EXTERNAL_SM2 = "/pki/api/v6/encrypt/external/sm2";
    public static final String TRANS_ENC_TO_KEK = "/pki/api/v6/common/transEncToKEK";
    public static final String INTERNAL_SM2_SIGN = "/pki/api/v6/sign/internal/sm2";
    public static final String INTERNAL_SM2_VERIFY = "/pki/api/v6/verify/internal/sm2";
    /**
     * These two signed-data paths sit under /svs/api/v6, not /pki/api/v6 like the rest.
     */
    public static final String INTERNAL_SM2_ENCODE_SIGN_DATA = "/svs/api/v6/internal/sm2/sm2EncodeSignedData";
    public static final String INTERNAL_SM2_DECODE_SIGN_DATA = "/svs/api/v6/internal/sm2/sm2DecodeSignedData";
    /**
     * The batch paths are the internal symmetric encrypt and decrypt paths with /batch appended.
     */
    public static final String INTERNAL_SYMMETRIC_ENCRYPT_BATCH = "/pki/api/v6/encrypt/internal/symmetric/batch";
    public static final String INTERNAL_SYMMETRIC_DECRYPT_BATCH = "/pki/api/v6/decrypt/internal/symmetric/batch";
    public static final String PKI_GENERATE_RANDOM = "/pki/api/v6/common/generate/random";
    public static final String PKI_GENERATE_SYMMETRIC = "/pki/api/v6/generate/symmetric";
    public static final String DECRYPT_EXTERNAL_SYMMETRIC = "/pki/api/v6/decrypt/external/symmetric";

    /**
     * Private constructor keeps this a constants-only holder.
     */
    private ConstantData() {
    }
}
