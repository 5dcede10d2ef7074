/*
 * Routes symmetric encryption, decryption and HMAC requests to EncHardService or EncSoftService,
 * choosing per call from the shared EncHealthCheck status and the configured call mode. Each
 * symmetric and HMAC operation uses the hard service while the status is healthy. On a timeout in
 * HARD_SOFT mode it marks the status unhealthy and retries on the soft service, so later calls of
 * every method here go straight to the soft side. The file methods stream a file in 1 MiB chunks
 * through the single-shot encrypt or decrypt path, with padding only on the last chunk and each
 * chunk's returned IV fed into the next. Random generation instead posts directly over HTTP to the
 * configured encryption service host.
 */
package com.quatetix.sdk.enc.service;

import com.quatetix.sdk.common._enum.ErrorCodeEnum;
import com.quatetix.sdk.common.exception.SDKException;
import com.quatetix.sdk.common.util.CryptoUtil;
import com.quatetix.sdk.core.config.ApplicationContextConfig;
import com.quatetix.sdk.core.http.HttpClientCommonUtil;
import com.quatetix.sdk.core.response.PrimaryResult;
import com.quatetix.sdk.enc.cache.encryptcache.KeyNameCacheUtil;
import com.quatetix.sdk.enc.config.EncConfig;
import com.quatetix.sdk.enc.enums.EncCallModeEnum;
import com.quatetix.sdk.enc.enums.HmacAlgEnum;
import com.quatetix.sdk.enc.enums.PaddingEnum;
import com.quatetix.sdk.enc.request.GenerateRandomDTO;
import com.quatetix.sdk.enc.request.HmacInternalDTO;
import com.quatetix.sdk.enc.request.HmacInternalFileDTO;
import com.quatetix.sdk.enc.request.HmacInternalFileVerifyDTO;
import com.quatetix.sdk.enc.request.HmacInternalVerifyDTO;
import com.quatetix.sdk.enc.request.SymmetricInternalDecryptBatchDTO;
import com.quatetix.sdk.enc.request.SymmetricInternalDecryptDTO;
import com.quatetix.sdk.enc.request.SymmetricInternalDecryptFileDTO;
import com.quatetix.sdk.enc.request.SymmetricInternalEncryptBatchDTO;
import com.quatetix.sdk.enc.request.SymmetricInternalEncryptDTO;
import com.quatetix.sdk.enc.request.SymmetricInternalEncryptFileDTO;
import com.quatetix.sdk.enc.response.GenerateRandomVO;
import com.quatetix.sdk.enc.response.HmacInternalFileVO;
import com.quatetix.sdk.enc.response.HmacInternalVO;
import com.quatetix.sdk.enc.response.SymmetricInternalDecryptBatchVO;
import com.quatetix.sdk.enc.response.SymmetricInternalDecryptVO;
import com.quatetix.sdk.enc.response.SymmetricInternalEncryptBatchVO;
import com.quatetix.sdk.enc.response.SymmetricInternalEncryptVO;
import com.quatetix.sdk.enc.schedule.healthcheck.EncHealthCheck;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.apache.hc.core5.http.HttpHost;

/**
 * Holds no fields of its own; all switching state lives in EncHealthCheck and EncConfig, so every
 * instance and caller shares the same hard/soft decision.
 */
public class EncService {

    /**
     * InstanceHolder is loaded only when buildInstance first touches it, so the single EncService
     * is created lazily; JVM class initialisation runs once even under concurrent first calls.
     */
    private static class InstanceHolder {
        private final static EncService INSTANCE = new EncService();
    }

    /**
     * Always returns the same instance; the class keeps no per-call state, so one object serves
     * every caller.
     */
    public static EncService buildInstance() {
        return EncService.InstanceHolder.INSTANCE;
    }

    /**
     * 对称加密运算
     *
     * @param encryptDTO
     * @return
     */
    public SymmetricInternalEncryptVO internalSymmetricEncrypt(SymmetricInternalEncryptDTO encryptDTO) {
        // Records the key name with the key type of the chosen algorithm before either backend
        // runs, so the cache entry exists whichever path handles the call, including a soft
        // fallback.
        KeyNameCacheUtil.setCache(encryptDTO.getKeyName(), encryptDTO.getAlgType().getKeyType());
        // Reads the shared health flag once per call; a false value set by any earlier timeout in
        // any method sends this call to the soft path or to the unavailable error until the flag
        // is set true again.
        if (EncHealthCheck.getServiceStatus()) {
            try {
                return EncHardService.buildInstance().internalSymmetricEncrypt(encryptDTO);
            } catch (Exception e) {
                String exceptionMessage = e.getMessage();
                // Fallback happens only when the mode is HARD_SOFT and the exception message
                // equals the timeout error code exactly; any other failure, or a timeout in
                // another mode, is rethrown as an SDKException carrying just the message, so the
                // original exception type and cause are not kept.
                if (EncCallModeEnum.HARD_SOFT.getType().equals(EncConfig.getEncCallMode()) &&
                        ErrorCodeEnum.SYS_REQUEST_TIMEOUT_0001.getCode().equals(exceptionMessage)) {
                    // Flipping the flag here makes every following call skip the hard service, not
                    // just this one; only the current request is retried on the soft side.
                    EncHealthCheck.setServiceStatus(false);
                    return EncSoftService.buildInstance().internalSymmetricEncryptSoft(encryptDTO);
                }
                throw new SDKException(exceptionMessage);
            }
        } else {
            // With the hard service already marked unhealthy, only HARD_SOFT mode may serve the
            // call in software; any other mode fails at once without trying the hard service.
            if (EncCallModeEnum.HARD_SOFT.getType().equals(EncConfig.getEncCallMode())) {
                return EncSoftService.buildInstance().internalSymmetricEncryptSoft(encryptDTO);
            } else {
                throw new SDKException("Service is unavailable");
            }
        }
    }

    /**
     * 对称解密运算
     *
     * @param decryptDTO
     * @return
     */
    public SymmetricInternalDecryptVO internalSymmetricDecrypt(SymmetricInternalDecryptDTO decryptDTO) {
        // Same routing as encryption, but no key name is cached beforehand; decryption relies on
        // whatever cache entry an earlier encrypt or HMAC call with that key name left.
        if (EncHealthCheck.getServiceStatus()) {
            try {
                return EncHardService.buildInstance().internalSymmetricDecrypt(decryptDTO);
            } catch (Exception e) {
                String exceptionMessage = e.getMessage();
                if (EncCallModeEnum.HARD_SOFT.getType().equals(EncConfig.getEncCallMode()) &&
                        ErrorCodeEnum.SYS_REQUEST_TIMEOUT_0001.getCode().equals(exceptionMessage)) {
                    EncHealthCheck.setServiceStatus(false);
                    return EncSoftService.buildInstance().internalSymmetricDecryptSoft(decryptDTO);
                }
                throw new SDKException(exceptionMessage);
            }
        } else {
            if (EncCallModeEnum.HARD_SOFT.getType().equals(EncConfig.getEncCallMode())) {
                return EncSoftService.buildInstance().internalSymmetricDecryptSoft(decryptDTO);
            } else {
                throw new SDKException("Service is unavailable");
            }
        }
    }

    /**
     * 生成摘要
     *
     * @param hmacInternalDTO 摘要运算数据
     * @return 摘要
     */
    public HmacInternalVO internalHmac(HmacInternalDTO hmacInternalDTO) {
        // The cache entry's type is "HMAC_" followed by the JCE name that HmacAlgEnum maps from
        // the algorithm constant's name, shared by every HMAC method here.
        KeyNameCacheUtil.setCache(hmacInternalDTO.getKeyName(), "HMAC_" + HmacAlgEnum.getJceHamcAlg(hmacInternalDTO.getAlgType().name()));
        // Replaces the caller's input with its SM3 digest before routing, so both backends receive
        // only the digest through their noDigest entry points. The DTO is changed in place: after
        // this call its inData holds the digest, and passing the same DTO again would hash the
        // digest.
        hmacInternalDTO.setInData(CryptoUtil.sm3Digest(hmacInternalDTO.getInData()));
        if (EncHealthCheck.getServiceStatus()) {
            try {
                return EncHardService.buildInstance().noDigestInternalHmac(hmacInternalDTO);
            } catch (Exception e) {
                String exceptionMessage = e.getMessage();
                if (EncCallModeEnum.HARD_SOFT.getType().equals(EncConfig.getEncCallMode()) &&
                        ErrorCodeEnum.SYS_REQUEST_TIMEOUT_0001.getCode().equals(exceptionMessage)) {
                    EncHealthCheck.setServiceStatus(false);
                    return EncSoftService.buildInstance().noDigestInternalHmacSoft(hmacInternalDTO);
                }
                throw new SDKException(exceptionMessage);
            }
        } else {
            if (EncCallModeEnum.HARD_SOFT.getType().equals(EncConfig.getEncCallMode())) {
                return EncSoftService.buildInstance().noDigestInternalHmacSoft(hmacInternalDTO);
            } else {
                throw new SDKException("Service is unavailable");
            }
        }
    }

    /**
     * 生成摘要
     *
     * @param hmacInternalDTO 摘要运算数据
     * @return 摘要
     */
    public HmacInternalVO noDigestInternalHmac(HmacInternalDTO hmacInternalDTO) {
        // Same routing as internalHmac but the input is sent as given, without the SM3 step;
        // callers that already hold the digest use this entry point.
        KeyNameCacheUtil.setCache(hmacInternalDTO.getKeyName(), "HMAC_" + HmacAlgEnum.getJceHamcAlg(hmacInternalDTO.getAlgType().name()));
        if (EncHealthCheck.getServiceStatus()) {
            try {
                return EncHardService.buildInstance().noDigestInternalHmac(hmacInternalDTO);
            } catch (Exception e) {
                String exceptionMessage = e.getMessage();
                if (EncCallModeEnum.HARD_SOFT.getType().equals(EncConfig.getEncCallMode()) &&
                        ErrorCodeEnum.SYS_REQUEST_TIMEOUT_0001.getCode().equals(exceptionMessage)) {
                    EncHealthCheck.setServiceStatus(false);
                    return EncSoftService.buildInstance().noDigestInternalHmacSoft(hmacInternalDTO);
                }
                throw new SDKException(exceptionMessage);
            }
        } else {
            if (EncCallModeEnum.HARD_SOFT.getType().equals(EncConfig.getEncCallMode())) {
                return EncSoftService.buildInstance().noDigestInternalHmacSoft(hmacInternalDTO);
            } else {
                throw new SDKException("Service is unavailable");
            }
        }
    }

    /**
     * 验证摘要
     *
     * @param hmacInternalDTO 摘要运算数据
     * @return 是否一致
     */
    public boolean internalVerifyHmac(HmacInternalVerifyDTO hmacInternalDTO) {
        // Recomputes the HMAC through internalHmac, which also overwrites the DTO's inData with
        // its SM3 digest, then compares that result with the supplied value.
        HmacInternalVO hmacVO = internalHmac(hmacInternalDTO);
        // Arrays.equals is true only for equal length and contents, or when both arrays are null;
        // a null expected value against a computed one gives false.
        return Arrays.equals(hmacInternalDTO.getHmacData(), hmacVO.getOutData());
    }

    /**
     * 验证摘要
     *
     * @param hmacInternalDTO 摘要运算数据
     * @return 是否一致
     */
    public boolean noDigestInternalVerifyHmac(HmacInternalVerifyDTO hmacInternalDTO) {
        // Recomputes without digesting first, so the supplied hmacData must have been produced
        // over the same raw input as now sits in inData.
        HmacInternalVO hmacVO = noDigestInternalHmac(hmacInternalDTO);
        return Arrays.equals(hmacInternalDTO.getHmacData(), hmacVO.getOutData());
    }

    /**
     * 生成文件摘要
     *
     * @param hmacInternalFileDTO 摘要运算数据
     * @return 摘要
     */
    public HmacInternalFileVO internalHmacFile(HmacInternalFileDTO hmacInternalFileDTO) {
        // File HMAC keeps the digesting choice inside the backend: this method calls the hard and
        // soft internalHmacFile variants, while the noDigest method below calls their noDigest
        // counterparts.
        KeyNameCacheUtil.setCache(hmacInternalFileDTO.getKeyName(), "HMAC_" + HmacAlgEnum.getJceHamcAlg(hmacInternalFileDTO.getAlgType().name()));
        if (EncHealthCheck.getServiceStatus()) {
            try {
                return EncHardService.buildInstance().internalHmacFile(hmacInternalFileDTO);
            } catch (Exception e) {
                String exceptionMessage = e.getMessage();
                if (EncCallModeEnum.HARD_SOFT.getType().equals(EncConfig.getEncCallMode()) &&
                        ErrorCodeEnum.SYS_REQUEST_TIMEOUT_0001.getCode().equals(exceptionMessage)) {
                    EncHealthCheck.setServiceStatus(false);
                    return EncSoftService.buildInstance().internalHmacFileSoft(hmacInternalFileDTO);
                }
                throw new SDKException(exceptionMessage);
            }
        } else {
            if (EncCallModeEnum.HARD_SOFT.getType().equals(EncConfig.getEncCallMode())) {
                return EncSoftService.buildInstance().internalHmacFileSoft(hmacInternalFileDTO);
            } else {
                throw new SDKException("Service is unavailable");
            }
        }
    }

    /**
     * 生成文件摘要
     *
     * @param hmacInternalFileDTO 摘要运算数据
     * @return 摘要
     */
    public HmacInternalFileVO noDigestInternalHmacFile(HmacInternalFileDTO hmacInternalFileDTO) {
        // Identical routing to internalHmacFile, only the backend methods differ, so both file
        // entry points cache the key name the same way.
        KeyNameCacheUtil.setCache(hmacInternalFileDTO.getKeyName(), "HMAC_" + HmacAlgEnum.getJceHamcAlg(hmacInternalFileDTO.getAlgType().name()));
        if (EncHealthCheck.getServiceStatus()) {
            try {
                return EncHardService.buildInstance().noDigestInternalHmacFile(hmacInternalFileDTO);
            } catch (Exception e) {
                String exceptionMessage = e.getMessage();
                if (EncCallModeEnum.HARD_SOFT.getType().equals(EncConfig.getEncCallMode()) &&
                        ErrorCodeEnum.SYS_REQUEST_TIMEOUT_0001.getCode().equals(exceptionMessage)) {
                    EncHealthCheck.setServiceStatus(false);
                    return EncSoftService.buildInstance().noDigestInternalHmacFileSoft(hmacInternalFileDTO);
                }
                throw new SDKException(exceptionMessage);
            }
        } else {
            if (EncCallModeEnum.HARD_SOFT.getType().equals(EncConfig.getEncCallMode())) {
                return EncSoftService.buildInstance().noDigestInternalHmacFileSoft(hmacInternalFileDTO);
            } else {
                throw new SDKException("Service is unavailable");
            }
        }
    }

    /**
     * 验证文件摘要
     *
     * @param hmacInternalFileVerifyDTO 摘要运算数据
     * @return 是否一致
     */
    public boolean internalVerifyHmacFile(HmacInternalFileVerifyDTO hmacInternalFileVerifyDTO) {
        // Verification delegates to internalHmacFile, so it inherits its fallback and error rules;
        // a failure raises SDKException rather than returning false.
        HmacInternalFileVO hmacInternalFileVO = internalHmacFile(hmacInternalFileVerifyDTO);
        return Arrays.equals(hmacInternalFileVerifyDTO.getHmacData(), hmacInternalFileVO.getOutData());
    }

    /**
     * 验证文件摘要
     *
     * @param hmacInternalFileVerifyDTO 摘要运算数据
     * @return 是否一致
     */
    public boolean noDigestInternalVerifyHmacFile(HmacInternalFileVerifyDTO hmacInternalFileVerifyDTO) {
        HmacInternalFileVO hmacInternalFileVO = noDigestInternalHmacFile(hmacInternalFileVerifyDTO);
        return Arrays.equals(hmacInternalFileVerifyDTO.getHmacData(), hmacInternalFileVO.getOutData());
    }

    /**
     * 对称加密批量运算
     *
     * @param batchDTO
     * @return
     */
    public SymmetricInternalEncryptBatchVO internalSymmetricEncryptBatch(SymmetricInternalEncryptBatchDTO batchDTO) {

        // Batch encryption caches the key name once for the whole batch, then routes the batch as
        // a single call; a fallback therefore reprocesses the entire batch in software.
        KeyNameCacheUtil.setCache(batchDTO.getKeyName(), batchDTO.getAlgType().getKeyType());
        if (EncHealthCheck.getServiceStatus()) {
            try {
                return EncHardService.buildInstance().internalSymmetricEncryptBatch(batchDTO);
            } catch (Exception e) {
                String exceptionMessage = e.getMessage();
                if (EncCallModeEnum.HARD_SOFT.getType().equals(EncConfig.getEncCallMode()) &&
                        ErrorCodeEnum.SYS_REQUEST_TIMEOUT_0001.getCode().equals(exceptionMessage)) {
                    EncHealthCheck.setServiceStatus(false);
                    return EncSoftService.buildInstance().internalSymmetricEncryptBatchSoft(batchDTO);
                }
                throw new SDKException(exceptionMessage);
            }
        } else {
            if (EncCallModeEnum.HARD_SOFT.getType().equals(EncConfig.getEncCallMode())) {
                return EncSoftService.buildInstance().internalSymmetricEncryptBatchSoft(batchDTO);
            } else {
                throw new SDKException("Service is unavailable");
            }
        }
    }

    /**
     * 对称解密批量运算
     *
     * @param batchDTO
     * @return
     */
    public SymmetricInternalDecryptBatchVO internalSymmetricDecryptBatch(SymmetricInternalDecryptBatchDTO batchDTO) {
        // Like single decryption, the batch path caches nothing before routing.
        if (EncHealthCheck.getServiceStatus()) {
            try {
                return EncHardService.buildInstance().internalSymmetricDecryptBatch(batchDTO);
            } catch (Exception e) {
                String exceptionMessage = e.getMessage();
                if (EncCallModeEnum.HARD_SOFT.getType().equals(EncConfig.getEncCallMode()) &&
                        ErrorCodeEnum.SYS_REQUEST_TIMEOUT_0001.getCode().equals(exceptionMessage)) {
                    EncHealthCheck.setServiceStatus(false);
                    return EncSoftService.buildInstance().internalSymmetricDecryptBatchSoft(batchDTO);
                }
                throw new SDKException(exceptionMessage);
            }
        } else {
            if (EncCallModeEnum.HARD_SOFT.getType().equals(EncConfig.getEncCallMode())) {
                return EncSoftService.buildInstance().internalSymmetricDecryptBatchSoft(batchDTO);
            } else {
                throw new SDKException("Service is unavailable");
            }
        }

    }

    /**
     * 文件加密
     *
     * @param encryptFileDTO
     */
    public void internalSymmetricEncryptFile(SymmetricInternalEncryptFileDTO encryptFileDTO) {

        // The input path is checked for existence before any output is opened, so a missing input
        // leaves the output file untouched.
        Path inPath = Paths.get(encryptFileDTO.getInFilePath());

        // 检查文件是否存在
        if(!Files.exists(inPath)){
            throw new SDKException("File does not exist");
        }

        // Files.newOutputStream with no options creates the output or truncates an existing one,
        // so output is replaced even if encryption later fails partway; both streams close when
        // the block exits.
        try (InputStream inputStream = Files.newInputStream(inPath); OutputStream outputStream = Files.newOutputStream(Paths.get(encryptFileDTO.getOutFilePath()))) {
            // Set once a call has received the caller's padding and is the last chunk; it stops
            // the IV hand-off after that chunk.
            boolean complete = false;
            //用于存储客户端传递的 paddingType（填充模式）为最后一次运算做准备
            PaddingEnum tempPaddingEnum = encryptFileDTO.getPaddingType();
            //初始化缓冲区大小
            byte[] bytes = new byte[1024 * 1024 * 1];
            // Always 0 here, so every copy below starts at the front of the buffer.
            int rd = 0;
            //计算所需空间大小、当前剩余数据大小
            long sumSize = Files.size(inPath);
            // Counts bytes not yet read; the loop ends when it reaches 0, so an empty file makes
            // no encrypt call and leaves an empty output file.
            long remainSize = sumSize;
            //循环读取数据
            int len;
            // Trace for a file of 2 MiB + 16 bytes: the first pass reads 1 MiB without padding and
            // leaves 1 MiB + 16; the second pass matches the special case below and sends all 1
            // MiB + 16 bytes in one padded call. For 2.5 MiB the passes are 1 MiB, 1 MiB, then 0.5
            // MiB, and only that last one is padded.
            while (remainSize > 0) {
                //两种情况可以接收数据 1、完整数据块+16   2、完整数据块+8
                byte[] temp ;
                // When exactly one full buffer plus 16 or plus 8 bytes remain, the whole remainder
                // goes in one final chunk instead of being split into a full buffer and a 16 or 8
                // byte tail.
                if (remainSize == (bytes.length + 16) || remainSize == (bytes.length + 8)) {
                    temp = new byte[(int) remainSize];
                    // The array is sized to the remainder, so this single read is taken as
                    // consuming the rest of the file.
                    len = inputStream.read(temp);
                    //设置 PaddingType 填充模式
                    encryptFileDTO.setPaddingType(tempPaddingEnum);
                    complete = true;
                }else{
                    // A normal pass reads up to 1 MiB, copies exactly the bytes read into a fresh
                    // array and disables padding, since a middle chunk must be sent without
                    // padding to keep the ciphertext continuous.
                    len = inputStream.read(bytes);
                    temp = new byte[len];
                    System.arraycopy(bytes, rd, temp, 0, len);
                    encryptFileDTO.setPaddingType(PaddingEnum.NOPADDING);
                }
                //读到文件尾
                if (len == remainSize) {
                    //设置 PaddingType 填充模式
                    encryptFileDTO.setPaddingType(tempPaddingEnum);
                    // Whenever the bytes just read equal what remained, this chunk ends the file,
                    // so it is switched back to the caller's padding even after the NOPADDING
                    // branch above.
                    complete = true;
                }
                // Each chunk goes through the public single-shot path, so the health check and
                // soft fallback apply chunk by chunk and a backend switch can happen in the middle
                // of a file.
                SymmetricInternalEncryptVO encryptVO = internalSymmetricEncryptByFile(encryptFileDTO,temp);
                //向输出流中写运算结果
                outputStream.write(encryptVO.getOutData());
                //若是非末尾块需要设置 IV 为上轮运算的响应 IV
                if (!complete) {
                    // The IV returned for this chunk becomes the IV of the next, chaining chunks
                    // so the output matches one continuous encryption of the whole file; the DTO's
                    // IV is changed in place.
                    encryptFileDTO.setIv(encryptVO.getIv());
                }
                // Subtracts what was actually read; a read of -1 at an unexpected end of stream
                // would raise the count and keep the loop going.
                remainSize = remainSize - len;
            }
        } catch (Exception e) {
            // Every failure, including SDKExceptions from the single-shot path, is rewrapped with
            // this prefix and only the inner message, so nested calls produce messages with
            // stacked prefixes.
            throw new SDKException("internalSymmetricEncryptFile error:" + e.getMessage());
        }
    }

    /**
     * Read-until-end variant: a chunk shorter than 1 MiB, or one that reaches the end of the file,
     * is treated as the last one and gets the caller's padding.
     */
    public void internalSymmetricEncryptFileBak(SymmetricInternalEncryptFileDTO encryptFileDTO) {
        //用于存储客户端传递的 paddingType（填充模式）为最后一次运算做准备
        PaddingEnum padding = encryptFileDTO.getPaddingType();

        // Unlike internalSymmetricEncryptFile, the input path is not checked first; a missing file
        // surfaces as the IO exception's message inside the wrapped SDKException.
        try (InputStream inputStream = Files.newInputStream(Paths.get(encryptFileDTO.getInFilePath()));
             OutputStream outputStream = Files.newOutputStream(Paths.get(encryptFileDTO.getOutFilePath()))) {
            //创建缓冲区  最大支持1M数据
            byte[] bytes = new byte[1024 * 1024];
            //填充模式最后一次设置
            boolean complete = false;
            //循环读取数据
            int len;
            // Bytes not yet read, so a full chunk at the end of the file still gets the padding.
            long remainSize = Files.size(Paths.get(encryptFileDTO.getInFilePath()));
            // Runs until read returns -1 at end of stream; an empty file makes no call and leaves
            // an empty output.
            while ((len = inputStream.read(bytes)) > 0) {
                remainSize = remainSize - len;
                byte[] tmpBytes;
                // A chunk counts as a middle one only when it filled the whole buffer and bytes
                // still remain; for a file of exactly 1 MiB the first read leaves remainSize 0, so
                // that single chunk gets the caller's padding.
                if (len == bytes.length && remainSize > 0) {
                    // The buffer itself is passed without copying; this is sound only because the
                    // encrypt call finishes before the next read overwrites it.
                    tmpBytes = bytes;
                    encryptFileDTO.setPaddingType(PaddingEnum.NOPADDING);
                } else {
                    // The final chunk is trimmed to the bytes actually read so no stale buffer
                    // content is encrypted.
                    tmpBytes = Arrays.copyOfRange(bytes, 0, len);
                    //设置 PaddingType 填充模式
                    encryptFileDTO.setPaddingType(padding);
                    complete = true;
                }
                SymmetricInternalEncryptVO encryptVO = internalSymmetricEncryptByFile(encryptFileDTO, tmpBytes);
                //向输出流中写运算结果
                outputStream.write(encryptVO.getOutData());
                //若是非末尾块需要设置 IV 为上轮运算的响应 IV
                if (!complete) {
                    // Chains the returned IV into the next chunk, as in
                    // internalSymmetricEncryptFile.
                    encryptFileDTO.setIv(encryptVO.getIv());
                }
            }
        } catch (Exception e) {
            throw new SDKException("internalSymmetricEncryptFile error:" + e.getMessage());
        }
    }

    /**
     * Builds a fresh single-shot DTO from the file DTO's current algorithm, IV, padding and key
     * name plus this chunk's bytes, so the callers' in-place changes to padding and IV take effect
     * on each chunk.
     */
    private SymmetricInternalEncryptVO internalSymmetricEncryptByFile(SymmetricInternalEncryptFileDTO encryptFileDTO, byte[] tmpBytes) {
        SymmetricInternalEncryptDTO encryptDTO = new SymmetricInternalEncryptDTO();
        encryptDTO.setAlgType(encryptFileDTO.getAlgType());
        encryptDTO.setIv(encryptFileDTO.getIv());
        encryptDTO.setInData(tmpBytes);
        encryptDTO.setPaddingType(encryptFileDTO.getPaddingType());
        encryptDTO.setKeyName(encryptFileDTO.getKeyName());
        // Going through internalSymmetricEncrypt re-caches the key name and reapplies the backend
        // routing for every chunk.
        return internalSymmetricEncrypt(encryptDTO);
    }

    /**
     * Decryption mirror of internalSymmetricEncryptFile with the same chunking rules but no
     * existence check, so a missing input fails when the stream is opened, after the output has
     * already been created or truncated.
     */
    public void internalSymmetricDecryptFile(SymmetricInternalDecryptFileDTO encryptFileDTO) {
        Path inPath = Paths.get(encryptFileDTO.getInFilePath());
        // The output file is created or truncated here before any data is decrypted.
        try (InputStream inputStream = Files.newInputStream(inPath); OutputStream outputStream = Files.newOutputStream(Paths.get(encryptFileDTO.getOutFilePath()))) {
            boolean complete = false;
            //用于存储客户端传递的 paddingType（填充模式）为最后一次运算做准备
            PaddingEnum tempPaddingEnum = encryptFileDTO.getPaddingType();
            //初始化缓冲区大小
            byte[] bytes = new byte[1024 * 1024 * 1];
            int rd = 0;
            //计算所需空间大小、当前剩余数据大小
            long sumSize = Files.size(inPath);
            long remainSize = sumSize;
            //循环读取数据
            int len;
            while (remainSize > 0) {
                //两种情况可以接收数据 1、完整数据块+16   2、完整数据块+8
                byte[] temp;
                // Same special case as encryption: a remainder of one full buffer plus 16 or plus
                // 8 bytes is decrypted in a single final padded call, so the padding is removed
                // over the whole tail rather than a short separate piece.
                if (remainSize == (bytes.length + 16) || remainSize == (bytes.length + 8)) {
                    temp = new byte[(int) remainSize];
                    len = inputStream.read(temp);
                    //设置 PaddingType 填充模式
                    encryptFileDTO.setPaddingType(tempPaddingEnum);
                    complete = true;
                } else {
                    len = inputStream.read(bytes);
                    temp = new byte[len];
                    // Copies only the bytes read, from offset 0, into a chunk sized to the read.
                    System.arraycopy(bytes, rd, temp, 0, len);
                    encryptFileDTO.setPaddingType(PaddingEnum.NOPADDING);
                }
                //读到文件尾
                if (len == remainSize) {
                    //设置 PaddingType 填充模式
                    encryptFileDTO.setPaddingType(tempPaddingEnum);
                    complete = true;
                }
                // Each chunk is decrypted through the single-shot path, so the routing and
                // fallback rules apply to every chunk separately.
                SymmetricInternalDecryptVO decryptVO = internalSymmetricDecryptByFile(encryptFileDTO, temp);
                //向输出流中写运算结果
                outputStream.write(decryptVO.getOutData());
                //若是非末尾块需要设置 IV 为上轮运算的响应 IV
                if (!complete) {
                    // Chains decryption by carrying the IV returned for this chunk into the next
                    // call.
                    encryptFileDTO.setIv(decryptVO.getIv());
                }
                remainSize = remainSize - len;
            }
        } catch (Exception e) {
            // Wraps every failure with this prefix and only the inner message.
            throw new SDKException("internalSymmetricDecryptFile error:" + e.getMessage());
        }
    }

    /**
     * Read-until-end decryption variant with no existence check and no remaining-size count.
     */
    public void internalSymmetricDecryptFile_bak(SymmetricInternalDecryptFileDTO encryptFileDTO) {
        //用于存储客户端传递的 paddingType（填充模式）为最后一次运算做准备
        PaddingEnum padding = encryptFileDTO.getPaddingType();

        try (InputStream inputStream = Files.newInputStream(Paths.get(encryptFileDTO.getInFilePath()));
             OutputStream outputStream = Files.newOutputStream(Paths.get(encryptFileDTO.getOutFilePath()))) {
            //创建缓冲区  最大支持1M数据
            byte[] bytes = new byte[1024 * 1024];
            //填充模式最后一次设置
            boolean complete = false;
            //循环读取数据
            int len;
            // Loops until end of stream; each read fills at most the 1 MiB buffer.
            while ((len = inputStream.read(bytes)) > 0) {
                byte[] tmpBytes;
                // Only a read shorter than the buffer takes the padding branch; a file whose
                // length is a whole number of MiB sends every chunk with NOPADDING and never sets
                // complete.
                if (len == bytes.length) {
                    tmpBytes = bytes;
                    encryptFileDTO.setPaddingType(PaddingEnum.NOPADDING);
                } else {
                    tmpBytes = Arrays.copyOfRange(bytes, 0, len);
                    //设置 PaddingType 填充模式
                    encryptFileDTO.setPaddingType(padding);
                    complete = true;
                }
                SymmetricInternalDecryptVO decryptVO = internalSymmetricDecryptByFile(encryptFileDTO, tmpBytes);
                //向输出流中写运算结果
                outputStream.write(decryptVO.getOutData());
                //若是非末尾块需要设置 IV 为上轮运算的响应 IV
                if (!complete) {
                    encryptFileDTO.setIv(decryptVO.getIv());
                }
            }
        } catch (Exception e) {
            throw new SDKException("internalSymmetricDecryptFile error:" + e.getMessage());
        }
    }

    /**
     * Decryption counterpart of internalSymmetricEncryptByFile: copies the file DTO's current
     * algorithm, IV, padding and key name into a new single-shot DTO around this chunk.
     */
    private SymmetricInternalDecryptVO internalSymmetricDecryptByFile(SymmetricInternalDecryptFileDTO encryptFileDTO, byte[] tmpBytes) {
        SymmetricInternalDecryptDTO decryptDTO = new SymmetricInternalDecryptDTO();
        decryptDTO.setAlgType(encryptFileDTO.getAlgType());
        decryptDTO.setIv(encryptFileDTO.getIv());
        decryptDTO.setInData(tmpBytes);
        decryptDTO.setPaddingType(encryptFileDTO.getPaddingType());
        decryptDTO.setKeyName(encryptFileDTO.getKeyName());
        return internalSymmetricDecrypt(decryptDTO);
    }

    /**
     * 随机数生成接口
     *
     * @return 随机数
     */
    public GenerateRandomVO generateRandom(GenerateRandomDTO dto) {
        // Bypasses the hard/soft routing: always posts to the configured service host, with the
        // DTO's toString output as the request body; the anonymous TypeReference subclass keeps
        // the generic PrimaryResult<GenerateRandomVO> type for Jackson to deserialise into.
        PrimaryResult<GenerateRandomVO> result = HttpClientCommonUtil.post(
                getHttpHost(),
                "/pki/api/v6/common/generate/random",
                dto.toString(),
                new TypeReference<PrimaryResult<GenerateRandomVO>>() {
                });
        // checkResultCode is applied before the payload is read, so a non-success result code is
        // reported by that call rather than as an empty result.
        return result.checkResultCode().getResult();
    }

    /**
     * Looks the host up in ApplicationContextConfig on every call, so a configuration change is
     * seen by the next request.
     */
    public HttpHost getHttpHost() {
        return ApplicationContextConfig
                .getHttpEncServiceConfig()
                .getServiceHost();
    }

}
