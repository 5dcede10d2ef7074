/*
 * Relative request paths for the signature service, all under /svs/api/v6: internal ones for SM2
 * signing, verification, signed-data encoding and decoding and certificate checks, external ones
 * for SM2 signing and verification, and common ones for fetching a certificate and generating
 * random data.
 */
package com.quatetix.sdk.svs.constant;

public class ApiConstant {
    public static final String INTERNAL_ECC_SIGN = "/svs/api/v6/internal/sm2/eccSign";
    public static final String INTERNAL_ECC_VERIFY_SIGN = "/svs/api/v6/internal/sm2/eccVerifySign";
    public static final String EXTERNAL_ECC_VERIFY_SIGN = "/svs/api/v6/external/sm2/eccVerifySign";
    public static final String EXTERNAL_ECC_VERIFY_SIGN_BY_CERT = "/svs/api/v6/external/sm2/eccVerifySignByCert";
    public static final String EXTERNAL_ECC_SIGN = "/svs/api/v6/external/sm2/eccSign";
    public static final String CERT_SIGN_DATA = "/svs/api/v6/common/obtain/kms/cert";
    public static final String INTERNAL_CERT_VERIFY_CERTIFICATE = "/svs/api/v6/internal/cert/verifyCertificate";
    public static final String SVS_GENERATE_RANDOM = "/svs/api/v6/common/generate/random";
    public static final String INTERNAL_ENCODE_SIGN = "/svs/api/v6/internal/sm2/sm2EncodeSignedData";
    public static final String INTERNAL_DECODE_SIGN = "/svs/api/v6/internal/sm2/sm2DecodeSignedData";

    private ApiConstant() {
    }
}
