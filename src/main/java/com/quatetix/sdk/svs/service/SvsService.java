/*
 * Exposes the SVS operations through a single shared instance and forwards nearly all of them
 * unchanged to the SvsHardService singleton. Only generateRandom builds its own request, posting
 * in.toString() to the random-number endpoint on the configured host. No state is held: each call
 * fetches the delegate and returns its result as is, so exceptions from the delegate propagate
 * unchanged.
 */
package com.quatetix.sdk.svs.service;

import com.quatetix.sdk.core.config.ApplicationContextConfig;
import com.quatetix.sdk.core.http.HttpClientCommonUtil;
import com.quatetix.sdk.core.response.PrimaryResult;
import com.quatetix.sdk.svs.request.CommonCertDTO;
import com.quatetix.sdk.svs.request.ExternalEccSignDTO;
import com.quatetix.sdk.svs.request.ExternalEccVerifyByCertDTO;
import com.quatetix.sdk.svs.request.ExternalEccVerifySignAndCertInfoDTO;
import com.quatetix.sdk.svs.request.ExternalEccVerifySignDTO;
import com.quatetix.sdk.svs.request.GenerateRandomDTO;
import com.quatetix.sdk.svs.request.InternalDecodeSignDTO;
import com.quatetix.sdk.svs.request.InternalEccSignDTO;
import com.quatetix.sdk.svs.request.InternalEccVerifySignDTO;
import com.quatetix.sdk.svs.request.InternalEncodeSignDTO;
import com.quatetix.sdk.svs.response.CommonCertVO;
import com.quatetix.sdk.svs.response.ExternalEccSignVO;
import com.quatetix.sdk.svs.response.ExternalEccVerifySignAndCertInfoVO;
import com.quatetix.sdk.svs.response.ExternalEccVerifySignVO;
import com.quatetix.sdk.svs.response.GenerateRandomVO;
import com.quatetix.sdk.svs.response.InternalDecodeSignVO;
import com.quatetix.sdk.svs.response.InternalEccSignVO;
import com.quatetix.sdk.svs.response.InternalEccVerifySignVO;
import com.quatetix.sdk.svs.response.InternalEncodeSignVO;
import com.fasterxml.jackson.core.type.TypeReference;

import org.apache.hc.core5.http.HttpHost;

/**
 * SVS硬安全接口
 */
public class SvsService {

    /**
     * A lazily created singleton via the holder idiom, separate from SvsHardService's own
     * instance.
     */
    private static class InstanceHolder {
        private final static SvsService INSTANCE = new SvsService();
    }

    public static SvsService buildInstance() {
        return SvsService.InstanceHolder.INSTANCE;
    }

    /**
     * Read from configuration on each call. Only generateRandom uses it directly; delegated calls
     * resolve the host inside SvsHardService.
     */
    public HttpHost getHttpHost() {
        return ApplicationContextConfig.getHttpSvsServiceConfig().getServiceHost();
    }

    /**
     * 内部椭圆签名
     */
    public InternalEccSignVO internalEccSign(InternalEccSignDTO in) {
        InternalEccSignVO vo = SvsHardService.buildInstance().internalEccSign(in);
        return vo;
    }

    /**
     * 内部椭圆签名使用ukey支持国密ukey
     */
    public InternalEccSignVO internalEccSignToUkey(InternalEccSignDTO in) {
        // The conversion of the signature's encoding happens in the delegate, not here.
        InternalEccSignVO vo = SvsHardService.buildInstance().internalEccSignToUkey(in);
        return vo;
    }

    /**
     * 内部椭圆验证签名
     */
    public InternalEccVerifySignVO internalEccVerifySign(InternalEccVerifySignDTO in) {
        InternalEccVerifySignVO vo = SvsHardService.buildInstance().internalEccVerifySign(in);

        return vo;
    }

    /**
     * 外部椭圆验证签名
     */
    public ExternalEccVerifySignVO externalEccVerifySign(ExternalEccVerifySignDTO in) {
        ExternalEccVerifySignVO vo = SvsHardService.buildInstance().externalEccVerifySign(in);
        return vo;
    }

    /**
     * 外部椭圆验证签名(使用证书)
     */
    private ExternalEccVerifySignVO externalEccVerifySignByCertP1(ExternalEccVerifyByCertDTO in) {
        // This method is private here, so outside code reaches certificate-based verification
        // through externalEccVerifySignAndCertInfo or through SvsHardService directly.
        ExternalEccVerifySignVO vo = SvsHardService.buildInstance().externalEccVerifySignByCertP1(in);

        return vo;
    }

    /**
     * 外部椭圆验证签名并获取证书信息
     */
    public ExternalEccVerifySignAndCertInfoVO externalEccVerifySignAndCertInfo(ExternalEccVerifySignAndCertInfoDTO in) {
        // If certificate parsing fails, the delegate throws SDKException before any request is
        // sent.
        ExternalEccVerifySignAndCertInfoVO vo = SvsHardService.buildInstance().externalEccVerifySignAndCertInfo(in);

        return vo;
    }

    /**
     * 外部椭圆签名
     */
    public ExternalEccSignVO externalEccSign(ExternalEccSignDTO in) {
        ExternalEccSignVO vo = SvsHardService.buildInstance().externalEccSign(in);

        return vo;
    }

    /**
     * 获取外部证书
     */
    public CommonCertVO certData(CommonCertDTO in) {
        // Returns the key algorithm, keys and certificate from the obtain/kms/cert endpoint via
        // the delegate.
        CommonCertVO vo = SvsHardService.buildInstance().certData(in);
        return vo;

    }

    /**
     * 生成随机数
     */
    public GenerateRandomVO generateRandom(GenerateRandomDTO in) {
        // The body is in.toString() rather than JSONUtil output. The result code is checked before
        // the GenerateRandomVO payload is returned.
        GenerateRandomVO vo = HttpClientCommonUtil
                .post(getHttpHost(),
                        "/svs/api/v6/common/generate/random",
                        in.toString(),
                        new TypeReference<PrimaryResult<GenerateRandomVO>>() {
                        })
                .checkResultCode()
                .getResult();
        return vo;
    }

    /**
     * 内部PKCS7签名
     */
    public InternalEncodeSignVO internalEncodeSign(InternalEncodeSignDTO in) {
        InternalEncodeSignVO vo = SvsHardService.buildInstance().internalEncodeSign(in);
        return vo;
    }

    /**
     * 内部PKCS7验证签名 attach的值是：DETACHED,data不可为空
     */
    public InternalDecodeSignVO internalDecodeSign(InternalDecodeSignDTO in) {
        // The delegate enforces the DETACHED/data rule from the doc comment before sending the
        // request.
        InternalDecodeSignVO vo = SvsHardService.buildInstance().internalDecodeSign(in);
        return vo;
    }
}
