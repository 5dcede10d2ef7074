/*
 * Sends symmetric encryption and decryption, HMAC, random-number, key-generation, SM2 encryption
 * and key-envelope requests to a remote encryption service over HTTP POST. Each remote call gets
 * the host from getHttpHost, posts a request body to a fixed path, and deserializes a
 * PrimaryResult wrapper. It then runs checkResultCode on that wrapper and unwraps the result;
 * several methods return only its outData string. The HMAC methods build on one another: the file
 * variants SM3-digest the file locally first, and the verify variants recompute the HMAC and
 * compare it byte by byte with the expected value.
 */
package com.quatetix.sdk.enc.service;

import com.quatetix.sdk.common.util.CryptoUtil;
import com.quatetix.sdk.common.util.JSONUtil;
import com.quatetix.sdk.core.config.ApplicationContextConfig;
import com.quatetix.sdk.core.http.HttpClientCommonUtil;
import com.quatetix.sdk.core.response.PrimaryResult;
import com.quatetix.sdk.enc.request.ExternalEncryptSm2DTO;
import com.quatetix.sdk.enc.request.FindLmkKeyDTO;
import com.quatetix.sdk.enc.request.GenerateRandomDTO;
import com.quatetix.sdk.enc.request.GenerateSm2KeyDTO;
import com.quatetix.sdk.enc.request.GenerateSymmetricDTO;
import com.quatetix.sdk.enc.request.HmacInternalDTO;
import com.quatetix.sdk.enc.request.HmacInternalFileDTO;
import com.quatetix.sdk.enc.request.HmacInternalFileVerifyDTO;
import com.quatetix.sdk.enc.request.HmacInternalVerifyDTO;
import com.quatetix.sdk.enc.request.SymmetricEncryptAndDecryptDTO;
import com.quatetix.sdk.enc.request.SymmetricInternalDecryptBatchDTO;
import com.quatetix.sdk.enc.request.SymmetricInternalDecryptDTO;
import com.quatetix.sdk.enc.request.SymmetricInternalEncryptBatchDTO;
import com.quatetix.sdk.enc.request.SymmetricInternalEncryptDTO;
import com.quatetix.sdk.enc.request.ToEnvelopeDTO;
import com.quatetix.sdk.enc.response.EncToEnvelopeVO;
import com.quatetix.sdk.enc.response.ExternalEncryptSm2VO;
import com.quatetix.sdk.enc.response.FindLmkKeyVO;
import com.quatetix.sdk.enc.response.GenerateRandomVO;
import com.quatetix.sdk.enc.response.GenerateSm2KeyVO;
import com.quatetix.sdk.enc.response.GenerateSymmetricVO;
import com.quatetix.sdk.enc.response.HmacInternalFileVO;
import com.quatetix.sdk.enc.response.HmacInternalVO;
import com.quatetix.sdk.enc.response.SymmetricExternalDecryptVO;
import com.quatetix.sdk.enc.response.SymmetricInternalDecryptBatchVO;
import com.quatetix.sdk.enc.response.SymmetricInternalDecryptVO;
import com.quatetix.sdk.enc.response.SymmetricInternalEncryptBatchVO;
import com.quatetix.sdk.enc.response.SymmetricInternalEncryptVO;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Arrays;

import org.apache.hc.core5.http.HttpHost;

/**
 * 加密相关服务
 *
 */
public class EncHardService {

    /**
     * Holder idiom: INSTANCE is created only when this class is first initialized, which happens
     * on the first buildInstance call; class initialization runs once, so concurrent first callers
     * all receive the same object.
     */
    private static class InstanceHolder {
        private static final EncHardService INSTANCE = new EncHardService();
    }

    public static EncHardService buildInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The host is read from ApplicationContextConfig on every request rather than kept in a field,
     * so each call uses whatever the config returns at that moment.
     */
    public HttpHost getHttpHost() {
        return ApplicationContextConfig.getHttpEncServiceConfig().getServiceHost();
    }

    /**
     * 内部对称加密
     *
     * @param inDTO
     * @return
     */
    public SymmetricInternalEncryptVO internalSymmetricEncrypt(SymmetricInternalEncryptDTO inDTO) {
        // The request body is whatever the DTO's toString produces; the anonymous TypeReference
        // subclass keeps the full generic type PrimaryResult<SymmetricInternalEncryptVO> so
        // Jackson can deserialize the nested payload.
        return HttpClientCommonUtil.post(getHttpHost(), "/pki/api/v6/encrypt/internal/symmetric", inDTO.toString(), new TypeReference<PrimaryResult<SymmetricInternalEncryptVO>>() {
        }).checkResultCode().getResult();
    }

    /**
     * 内部对称解密
     *
     * @param inDTO
     * @return
     */
    public SymmetricInternalDecryptVO internalSymmetricDecrypt(SymmetricInternalDecryptDTO inDTO) {
        return HttpClientCommonUtil.post(getHttpHost(), "/pki/api/v6/decrypt/internal/symmetric", inDTO.toString(), new TypeReference<PrimaryResult<SymmetricInternalDecryptVO>>() {
        }).checkResultCode().getResult();
    }

    /**
     * 先对数据做sm3摘要，再进行内部hmac运算
     *
     * @param inDTO
     * @return
     */
    public HmacInternalVO internalHmac(HmacInternalDTO inDTO) {
        // This overwrites the caller's inData with its SM3 digest, so the DTO is changed in place;
        // passing the same DTO in again would digest the digest.
        inDTO.setInData(CryptoUtil.sm3Digest(inDTO.getInData()));
        return HttpClientCommonUtil.post(getHttpHost(), "/pki/api/v6/hmac/internal/symmetric", inDTO.toString(), new TypeReference<PrimaryResult<HmacInternalVO>>() {
        }).checkResultCode().getResult();
    }

    /**
     * 不做摘要，直接对数据进行内部hmac运算
     *
     * @param inDTO
     * @return
     */
    public HmacInternalVO noDigestInternalHmac(HmacInternalDTO inDTO) {
        // Identical request to internalHmac but inData is sent as given, so the caller decides
        // whether it is raw data or an existing digest.
        return HttpClientCommonUtil.post(getHttpHost(), "/pki/api/v6/hmac/internal/symmetric", inDTO.toString(), new TypeReference<PrimaryResult<HmacInternalVO>>() {
        }).checkResultCode().getResult();
    }

    /**
     * 内部hmac验证（先摘要）
     *
     * @param inDTO
     * @return boolean
     */
    public boolean internalVerifyHmac(HmacInternalVerifyDTO inDTO) {
        // HmacInternalVerifyDTO is accepted by internalHmac, so it is a kind of HmacInternalDTO;
        // its inData is digested in place by that call.
        HmacInternalVO hmacEncryptToHmacVO = internalHmac(inDTO);
        // The HMAC is recomputed remotely and compared byte by byte with the expected value; a
        // mismatch gives false, not an exception.
        return Arrays.equals(inDTO.getHmacData(), hmacEncryptToHmacVO.getOutData());
    }

    /**
     * 内部hmac验证（不做摘要）
     *
     * @param inHmacToHmacVO
     * @return boolean
     */
    public boolean noDigestInternalVerifyHmac(HmacInternalVerifyDTO inHmacToHmacVO) {
        HmacInternalVO hmacEncryptToHmacVO = noDigestInternalHmac(inHmacToHmacVO);
        return Arrays.equals(inHmacToHmacVO.getHmacData(), hmacEncryptToHmacVO.getOutData());
    }

    /**
     * 对文件数据进行hmac运算
     *
     * @param inDTO
     * @return
     */
    public HmacInternalFileVO internalHmacFile(HmacInternalFileDTO inDTO) {
        HmacInternalFileVO hmacInternalFileVO = new HmacInternalFileVO();
        // The file is digested locally, so only the SM3 digest is sent to the service, never the
        // file contents.
        byte[] inData = CryptoUtil.sm3DigestFile(inDTO.getInFilePath());
        HmacInternalDTO hmacInternalDTO = new HmacInternalDTO();
        hmacInternalDTO.setInData(inData);
        hmacInternalDTO.setAlgType(inDTO.getAlgType());
        hmacInternalDTO.setKeyName(inDTO.getKeyName());
        // internalHmac digests inData again, so the HMAC here is taken over the SM3 digest of the
        // file's SM3 digest.
        hmacInternalFileVO.setOutData(internalHmac(hmacInternalDTO).getOutData());
        return hmacInternalFileVO;
    }

    /**
     * 对文件的sm3摘要进行hmac运算（不再二次摘要）
     *
     * @param inDTO
     * @return
     */
    public HmacInternalFileVO noDigestInternalHmacFile(HmacInternalFileDTO inDTO) {
        HmacInternalFileVO hmacInternalFileVO = new HmacInternalFileVO();
        // Same local file digest as internalHmacFile; the difference lies only in which HMAC call
        // follows.
        byte[] inData = CryptoUtil.sm3DigestFile(inDTO.getInFilePath());
        HmacInternalDTO hmacInternalDTO = new HmacInternalDTO();
        hmacInternalDTO.setInData(inData);
        hmacInternalDTO.setAlgType(inDTO.getAlgType());
        hmacInternalDTO.setKeyName(inDTO.getKeyName());
        // noDigestInternalHmac sends the file digest unchanged, so this HMAC is over a single SM3
        // digest and differs from the internalHmacFile result for the same file and key.
        hmacInternalFileVO.setOutData(noDigestInternalHmac(hmacInternalDTO).getOutData());
        return hmacInternalFileVO;
    }

    /**
     * 内部hmac文件验签
     *
     * @param inVO
     * @return boolean
     */
    public boolean internalVerifyHmacFile(HmacInternalFileVerifyDTO inVO) {
        // The expected HMAC must have been produced by internalHmacFile (double digest), since
        // noDigestInternalHmacFile gives a different value for the same file.
        HmacInternalFileVO hmacEncryptToHmacVO = internalHmacFile(inVO);
        return Arrays.equals(inVO.getHmacData(), hmacEncryptToHmacVO.getOutData());
    }

    /**
     * 内部hmac文件验签（不做二次摘要）
     *
     * @param inVO 文件路径及待比对的hmac值
     * @return boolean
     */
    public boolean noDigestInternalVerifyHmacFile(HmacInternalFileVerifyDTO inVO) {
        // Pairs with noDigestInternalHmacFile: the expected value must be the HMAC over a single
        // SM3 digest of the file.
        HmacInternalFileVO hmacEncryptToHmacVO = noDigestInternalHmacFile(inVO);
        return Arrays.equals(inVO.getHmacData(), hmacEncryptToHmacVO.getOutData());
    }

    /**
     * 内部对称批量加密
     *
     * @param inBatchDTO
     * @return
     */
    public SymmetricInternalEncryptBatchVO internalSymmetricEncryptBatch(SymmetricInternalEncryptBatchDTO inBatchDTO) {
        // Unlike the single-item calls, the batch DTO is serialized through JSONUtil rather than
        // its own toString.
        return HttpClientCommonUtil.post(getHttpHost(), "/pki/api/v6/encrypt/internal/symmetric/batch", JSONUtil.toJSONString(inBatchDTO), new TypeReference<PrimaryResult<SymmetricInternalEncryptBatchVO>>() {
        }).checkResultCode().getResult();
    }

    /**
     * 内部对称批量解密
     *
     * @param inBatchDTO
     * @return
     */
    public SymmetricInternalDecryptBatchVO internalSymmetricDecryptBatch(SymmetricInternalDecryptBatchDTO inBatchDTO) {
        return HttpClientCommonUtil.post(getHttpHost(), "/pki/api/v6/decrypt/internal/symmetric/batch", JSONUtil.toJSONString(inBatchDTO), new TypeReference<PrimaryResult<SymmetricInternalDecryptBatchVO>>() {
        }).checkResultCode().getResult();
    }

    /**
     * 生成随机数
     *
     * @param RandomDTO
     * @return
     */
    public GenerateRandomVO generateRandom(GenerateRandomDTO RandomDTO) {
        // Also serialized with JSONUtil; the whole GenerateRandomVO is returned rather than only
        // its outData.
        return HttpClientCommonUtil.post(getHttpHost(), "/pki/api/v6/common/generate/random", JSONUtil.toJSONString(RandomDTO), new TypeReference<PrimaryResult<GenerateRandomVO>>() {
        }).checkResultCode().getResult();
    }

    /**
     * 获取Lmk key
     *
     * @param lmkKeyDTO
     * @return
     */
    public String findLmkKey(FindLmkKeyDTO lmkKeyDTO) {
        // Only the outData string of FindLmkKeyVO is returned; any other fields in the response
        // are dropped.
        return HttpClientCommonUtil.post(getHttpHost(), "/pki/api/v6/common/obtain/kms/key", lmkKeyDTO.toString(), new TypeReference<PrimaryResult<FindLmkKeyVO>>() {
        }).checkResultCode().getResult().getOutData();
    }

    /**
     * 生成对称密钥
     *
     * @param symmetricDTO
     * @return
     */
    public String generateSymmetric(GenerateSymmetricDTO symmetricDTO) {
        // Returns only outData of the generated-key response, so callers get the key as a string
        // without the wrapper object.
        return HttpClientCommonUtil.post(getHttpHost(), "/pki/api/v6/generate/symmetric", symmetricDTO.toString(), new TypeReference<PrimaryResult<GenerateSymmetricVO>>() {
        }).checkResultCode().getResult().getOutData();
    }

    /**
     * 生成 sm2 公私钥
     *
     * @param sm2KeyDTO
     * @return
     */
    public GenerateSm2KeyVO generateSm2Key(GenerateSm2KeyDTO sm2KeyDTO) {
        // The whole GenerateSm2KeyVO is returned, so both parts of the generated key pair stay
        // together in one object.
        return HttpClientCommonUtil.post(getHttpHost(), "/pki/api/v6/generate/sm2", sm2KeyDTO.toString(), new TypeReference<PrimaryResult<GenerateSm2KeyVO>>() {
        }).checkResultCode().getResult();
    }

    /**
     * 通过加密公钥加密数据
     *
     * @param encryptSm2DTO
     * @return
     */
    public String sm2ExternalEncrypt(ExternalEncryptSm2DTO encryptSm2DTO) {
        // The public key used for encryption travels inside the DTO; only the outData string of
        // the response reaches the caller.
        return HttpClientCommonUtil.post(getHttpHost(), "/pki/api/v6/encrypt/external/sm2", encryptSm2DTO.toString(), new TypeReference<PrimaryResult<ExternalEncryptSm2VO>>() {
        }).checkResultCode().getResult().getOutData();
    }

    /**
     * 将秘钥String 转为 信封密钥String
     *
     * @param envelopeDTO
     * @return
     */
    public String transEncToEnvelope(ToEnvelopeDTO envelopeDTO) {
        // Posts to the transEncToKEK path and returns only the converted key string from the
        // response's outData.
        return HttpClientCommonUtil.post(getHttpHost(), "/pki/api/v6/common/transEncToKEK", envelopeDTO.toString(), new TypeReference<PrimaryResult<EncToEnvelopeVO>>() {
        }).checkResultCode().getResult().getOutData();
    }

    /**
     * 对数据进行对称解密
     *
     * @param envelopeDTO
     * @return
     */
    public String symmetricExternalDecrypt(SymmetricEncryptAndDecryptDTO envelopeDTO) {
        // Despite the DTO's name, this method only ever calls the decrypt path, returning the
        // outData of the decryption response.
        return HttpClientCommonUtil.post(getHttpHost(), "/pki/api/v6/decrypt/external/symmetric", envelopeDTO.toString(), new TypeReference<PrimaryResult<SymmetricExternalDecryptVO>>() {
        }).checkResultCode().getResult().getOutData();
    }

}
