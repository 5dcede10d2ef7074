/*
 * Sends SVS signing, verification, certificate and PKCS7 requests over HTTP to the host named in
 * ApplicationContextConfig, and SvsService delegates to it. Each remote method posts a serialized
 * request to a fixed /svs/api/v6 path, parses the reply as a PrimaryResult of the matching VO,
 * checks its result code and returns the payload. internalEccSignToUkey re-encodes the returned
 * signature. externalEccVerifySignAndCertInfo parses the client certificate for its CN before
 * reusing the certificate-based verify call. Beyond its single shared instance, the class holds no
 * state.
 */
package com.quatetix.sdk.svs.service;

import com.quatetix.sdk.common.exception.SDKException;
import com.quatetix.sdk.common.util.Base64Util;
import com.quatetix.sdk.common.util.CryptoUtil;
import com.quatetix.sdk.common.util.JSONUtil;
import com.quatetix.sdk.common.util.StringUtil;
import com.quatetix.sdk.core.config.ApplicationContextConfig;
import com.quatetix.sdk.core.http.HttpClientCommonUtil;
import com.quatetix.sdk.core.response.PrimaryResult;
import com.quatetix.sdk.svs.request.CommonCertDTO;
import com.quatetix.sdk.svs.request.ExternalEccSignDTO;
import com.quatetix.sdk.svs.request.ExternalEccVerifyByCertDTO;
import com.quatetix.sdk.svs.request.ExternalEccVerifySignAndCertInfoDTO;
import com.quatetix.sdk.svs.request.ExternalEccVerifySignDTO;
import com.quatetix.sdk.svs.request.InternalDecodeSignDTO;
import com.quatetix.sdk.svs.request.InternalEccSignDTO;
import com.quatetix.sdk.svs.request.InternalEccVerifySignDTO;
import com.quatetix.sdk.svs.request.InternalEncodeSignDTO;
import com.quatetix.sdk.svs.response.CommonCertVO;
import com.quatetix.sdk.svs.response.ExternalEccSignVO;
import com.quatetix.sdk.svs.response.ExternalEccVerifySignAndCertInfoVO;
import com.quatetix.sdk.svs.response.ExternalEccVerifySignVO;
import com.quatetix.sdk.svs.response.InternalDecodeSignVO;
import com.quatetix.sdk.svs.response.InternalEccSignVO;
import com.quatetix.sdk.svs.response.InternalEccVerifySignVO;
import com.quatetix.sdk.svs.response.InternalEncodeSignVO;
import com.fasterxml.jackson.core.type.TypeReference;
import org.bouncycastle.util.encoders.Base64;

import java.security.cert.X509Certificate;

import org.apache.hc.core5.http.HttpHost;

/**
 * SVS硬安全接口
 */
public class SvsHardService {
    /**
     * In the holder idiom the JVM creates INSTANCE on first access to this nested class, so the
     * singleton is built lazily and once, without explicit locking.
     */
    private static class InstanceHolder {
        private final static SvsHardService INSTANCE = new SvsHardService();
    }

    public static SvsHardService buildInstance() {
        return SvsHardService.InstanceHolder.INSTANCE;
    }

    /**
     * The host is read from configuration on every call rather than cached. Each request therefore
     * goes to whatever host the configuration holds at that moment.
     */
    public HttpHost getHttpHost() {
        return ApplicationContextConfig.getHttpSvsServiceConfig().getServiceHost();
    }

    /**
     * 内部椭圆签名
     */
    public InternalEccSignVO internalEccSign(InternalEccSignDTO in) {
        // The request is serialized with JSONUtil. checkResultCode is applied to the PrimaryResult
        // before getResult, so the payload is taken only after the result code has been examined.
        InternalEccSignVO vo1 = HttpClientCommonUtil
                .post(getHttpHost(),
                        "/svs/api/v6/internal/sm2/eccSign",
                        JSONUtil.toJSONString(in),
                        new TypeReference<PrimaryResult<InternalEccSignVO>>() {
                        })
                .checkResultCode()
                .getResult();

        return vo1;
    }

    /**
     * 内部椭圆签名使用ukey支持国密ukey
     */
    public InternalEccSignVO internalEccSignToUkey(InternalEccSignDTO in) {
        // Uses the same eccSign endpoint as internalEccSign; only the post-processing below
        // differs.
        InternalEccSignVO vo = HttpClientCommonUtil
                .post(getHttpHost(),
                        "/svs/api/v6/internal/sm2/eccSign",
                        JSONUtil.toJSONString(in),
                        new TypeReference<PrimaryResult<InternalEccSignVO>>() {
                        })
                .checkResultCode()
                .getResult();
        // The server's Base64 signature is decoded, passed through
        // CryptoUtil.transSM2SignatureDER2GM and re-encoded to Base64. It is then written back
        // into the same VO, so callers receive only the converted form.
        String signatureUkey = Base64Util.encodeToString(CryptoUtil.transSM2SignatureDER2GM(Base64.decode(vo.getSignature())));
        vo.setSignature(signatureUkey);
        return vo;
    }

    /**
     * 内部椭圆验证签名
     */
    public InternalEccVerifySignVO internalEccVerifySign(InternalEccVerifySignDTO in) {
        InternalEccVerifySignVO vo = HttpClientCommonUtil
                .post(getHttpHost(),
                        "/svs/api/v6/internal/sm2/eccVerifySign",
                        JSONUtil.toJSONString(in),
                        new TypeReference<PrimaryResult<InternalEccVerifySignVO>>() {
                        })
                .checkResultCode()
                .getResult();

        return vo;
    }

    /**
     * 外部椭圆验证签名
     */
    public ExternalEccVerifySignVO externalEccVerifySign(ExternalEccVerifySignDTO in) {
        ExternalEccVerifySignVO vo = HttpClientCommonUtil
                .post(getHttpHost(),
                        "/svs/api/v6/external/sm2/eccVerifySign",
                        JSONUtil.toJSONString(in),
                        new TypeReference<PrimaryResult<ExternalEccVerifySignVO>>() {
                        })
                .checkResultCode()
                .getResult();

        return vo;
    }

    /**
     * 外部椭圆验证签名(使用证书)
     */
    public ExternalEccVerifySignVO externalEccVerifySignByCertP1(ExternalEccVerifyByCertDTO in) {
        // externalEccVerifySignAndCertInfo builds its own request and calls this method for the
        // actual verification.
        ExternalEccVerifySignVO vo = HttpClientCommonUtil
                .post(getHttpHost(),
                        "/svs/api/v6/external/sm2/eccVerifySignByCert",
                        JSONUtil.toJSONString(in),
                        new TypeReference<PrimaryResult<ExternalEccVerifySignVO>>() {
                        })
                .checkResultCode()
                .getResult();

        return vo;
    }

    /**
     * 外部椭圆验证签名并获取证书信息
     */
    public ExternalEccVerifySignAndCertInfoVO externalEccVerifySignAndCertInfo(ExternalEccVerifySignAndCertInfoDTO in) {
        X509Certificate x509Certificate = null;
        String pkey = null;
        String cn = null;
        try {
            // The certificate is parsed locally before any request is sent, so a bad certificate
            // fails without contacting the server. A null parse result and an exception from
            // parsing both end in SDKException with the same message. The original exception is
            // not attached.
            x509Certificate = CryptoUtil.getCertificateFromSpec(in.getClientCertData());
            if (null != x509Certificate) {
                cn = CryptoUtil.getCNFromCertificate(x509Certificate);
            } else {
                throw new SDKException("解析用户证书错误");
            }
        } catch (Exception e) {
            throw new SDKException("解析用户证书错误");
        }
        // Field names differ between the two DTOs: clientCertData maps to cert, hashAlgorithm to
        // hashAlg and signedData to signData, while inData keeps its name.
        ExternalEccVerifyByCertDTO externalEccVerifyByCertDTO = new ExternalEccVerifyByCertDTO();
        externalEccVerifyByCertDTO.setCert(in.getClientCertData());
        externalEccVerifyByCertDTO.setHashAlg(in.getHashAlgorithm());
        externalEccVerifyByCertDTO.setInData(in.getInData());
        externalEccVerifyByCertDTO.setSignData(in.getSignedData());
        // Verification itself happens on the server through the certificate-based call. The CN
        // comes only from the local parse above.
        Boolean verifyResult = this.externalEccVerifySignByCertP1(externalEccVerifyByCertDTO).getVerifyResult();
        ExternalEccVerifySignAndCertInfoVO vo = new ExternalEccVerifySignAndCertInfoVO();
        vo.setVerifyResult(verifyResult);
        vo.setCn(cn);
        return vo;
    }

    /**
     * 外部椭圆签名
     */
    public ExternalEccSignVO externalEccSign(ExternalEccSignDTO in) {
        ExternalEccSignVO vo = HttpClientCommonUtil
                .post(getHttpHost(),
                        "/svs/api/v6/external/sm2/eccSign",
                        JSONUtil.toJSONString(in),
                        new TypeReference<PrimaryResult<ExternalEccSignVO>>() {
                        })
                .checkResultCode()
                .getResult();

        return vo;
    }

    /**
     * Fetches key and certificate material from the obtain/kms/cert endpoint into a CommonCertVO.
     */
    public CommonCertVO certData(CommonCertDTO in) {
        CommonCertVO vo = HttpClientCommonUtil
                .post(getHttpHost(),
                        "/svs/api/v6/common/obtain/kms/cert",
                        JSONUtil.toJSONString(in),
                        new TypeReference<PrimaryResult<CommonCertVO>>() {
                        })
                .checkResultCode()
                .getResult();
        return vo;

    }

    public InternalEncodeSignVO internalEncodeSign(InternalEncodeSignDTO in) {

        // Unlike the JSONUtil-based methods, the body here is in.toString(), so the wire format
        // depends on how InternalEncodeSignDTO renders itself.
        InternalEncodeSignVO vo = HttpClientCommonUtil
                .post(getHttpHost(),
                        "/svs/api/v6/internal/sm2/sm2EncodeSignedData",
                        in.toString(),
                        new TypeReference<PrimaryResult<InternalEncodeSignVO>>() {
                        })
                .checkResultCode()
                .getResult();
        return vo;
    }

    public InternalDecodeSignVO internalDecodeSign(InternalDecodeSignDTO in) {
        // The constant is on the left, so a null attach skips the check instead of throwing. The
        // match is case-sensitive, so only exactly DETACHED requires data. Missing data is
        // rejected locally, before any request.
        if ("DETACHED".equals(in.getAttach())) {
            if (StringUtil.isNull(in.getData())) {
                throw new SDKException("data不可为空");
            }
        }
        // The body is in.toString(), as in internalEncodeSign.
        InternalDecodeSignVO vo = HttpClientCommonUtil
                .post(getHttpHost(),
                        "/svs/api/v6/internal/sm2/sm2DecodeSignedData",
                        in.toString(),
                        new TypeReference<PrimaryResult<InternalDecodeSignVO>>() {
                        })
                .checkResultCode()
                .getResult();
        return vo;
    }
}
