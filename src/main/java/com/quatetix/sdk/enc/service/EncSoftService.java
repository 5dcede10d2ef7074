/*
 * Runs symmetric encryption and decryption and HMACs in software through the JCE, with keys taken
 * from KeyCacheUtil by name as Base64 text and decoded for each call. The SM3 HMAC variants digest
 * their input first, and the file variants hash the file with SM3 before the HMAC step. Batch
 * calls fan each map entry out as a future on a pool from PoolCreateUtil, collect results into a
 * shared concurrent map, and poll that map until it is full or holds an error. The static block
 * registers the card provider once, before the singleton is first used.
 */
package com.quatetix.sdk.enc.service;

import com.quatetix.jce.provider.SwxaProvider;
import com.quatetix.sdk.common.exception.SDKException;
import com.quatetix.sdk.common.util.Base64Util;
import com.quatetix.sdk.common.util.CryptoUtil;
import com.quatetix.sdk.enc.cache.keycache.KeyCacheUtil;
import com.quatetix.sdk.enc.config.PoolCreateUtil;
import com.quatetix.sdk.enc.enums.HmacAlgEnum;
import com.quatetix.sdk.enc.request.HmacInternalDTO;
import com.quatetix.sdk.enc.request.HmacInternalFileDTO;
import com.quatetix.sdk.enc.request.HmacInternalFileVerifyDTO;
import com.quatetix.sdk.enc.request.HmacInternalVerifyDTO;
import com.quatetix.sdk.enc.request.SymmetricInternalDecryptBatchDTO;
import com.quatetix.sdk.enc.request.SymmetricInternalDecryptDTO;
import com.quatetix.sdk.enc.request.SymmetricInternalEncryptBatchDTO;
import com.quatetix.sdk.enc.request.SymmetricInternalEncryptDTO;
import com.quatetix.sdk.enc.response.HmacInternalFileVO;
import com.quatetix.sdk.enc.response.HmacInternalVO;
import com.quatetix.sdk.enc.response.SymmetricInternalDecryptBatchVO;
import com.quatetix.sdk.enc.response.SymmetricInternalDecryptVO;
import com.quatetix.sdk.enc.response.SymmetricInternalEncryptBatchVO;
import com.quatetix.sdk.enc.response.SymmetricInternalEncryptVO;

import java.security.Security;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 软件算法业务
 */
public class EncSoftService {

    /**
     * Upper bound on the 1 ms polling rounds in waitResult, so a batch waits at least about 300
     * seconds before giving up.
     */
    private static final int maxWaitNumber = 300_000;

    static {
        //此处自己添加密码卡的厂商
        if (Security.getProvider("SwxaJCE") == null){
            // The provider is added only when no provider named SwxaJCE is registered yet, and the
            // system property is set only on that same path.
            Security.addProvider(new SwxaProvider(null, null));
            System.setProperty("QUATETIX.SSL", "TRUE");
        }
    }

    /**
     * The nested holder class is loaded on the first buildInstance call, so the instance is
     * created lazily and only once by JVM class initialization.
     */
    private static class InstanceHolder {
        private static final EncSoftService INSTANCE = new EncSoftService();
    }

    public static EncSoftService buildInstance() {
        return InstanceHolder.INSTANCE;
    }

    public SymmetricInternalEncryptVO internalSymmetricEncryptSoft(SymmetricInternalEncryptDTO dto) {
        //JCE软件计算加密
        byte[] key = Base64Util.decodeToByte(KeyCacheUtil.getCache(dto.getKeyName()));
        // symmOperate rewrites the IV to the next one: work on a copy, not the caller's array
        byte[] iv = dto.getIv() == null ? null : dto.getIv().clone();
        // The key is looked up by name and decoded on every call. The cipher works on the local IV
        // copy, so the DTO's own IV is left as it was.
        byte[] outData = CryptoUtil.symmEncrypt(dto.getAlgType().getKeyType(), dto.getAlgType().getModeType(),
                dto.getPaddingType().getJcePaddingName(), key, iv, dto.getInData());
        SymmetricInternalEncryptVO vo = new SymmetricInternalEncryptVO();
        // The returned IV is the copy after the cipher has run, so a caller can pass it to the
        // next call to continue the chain.
        vo.setIv(iv);
        vo.setOutData(outData);
        return vo;
    }

    public SymmetricInternalDecryptVO internalSymmetricDecryptSoft(SymmetricInternalDecryptDTO dto) {
        byte[] key = Base64Util.decodeToByte(KeyCacheUtil.getCache(dto.getKeyName()));
        //JCE软件计算解密
        // symmOperate rewrites the IV to the next one: work on a copy, not the caller's array
        byte[] iv = dto.getIv() == null ? null : dto.getIv().clone();
        // Mirrors the encrypt path: same key lookup and IV copy, with symmDecrypt in place of
        // symmEncrypt.
        byte[] outData = CryptoUtil.symmDecrypt(dto.getAlgType().getKeyType(), dto.getAlgType().getModeType(),
                dto.getPaddingType().getJcePaddingName(), key, iv, dto.getInData());
        SymmetricInternalDecryptVO vo = new SymmetricInternalDecryptVO();
        vo.setIv(iv);
        vo.setOutData(outData);
        return vo;
    }

    public HmacInternalVO internalHmacSoft(HmacInternalDTO dto) {
        //JCE计算HMac
        dto.setInData(CryptoUtil.sm3Digest(dto.getInData()));
        byte[] key = Base64Util.decodeToByte(KeyCacheUtil.getCache(dto.getKeyName()));
        // The enum name of the algorithm type is mapped to a JCE HMAC algorithm name through
        // HmacAlgEnum.
        byte[] outData = CryptoUtil.hMac(HmacAlgEnum.getJceHamcAlg(dto.getAlgType().name()), key, dto.getInData());
        HmacInternalVO vo = new HmacInternalVO();
        vo.setOutData(outData);
        return vo;
    }

    /**
     * Same as internalHmacSoft but the HMAC is taken over inData as given, with no SM3 step and no
     * change to the DTO.
     */
    public HmacInternalVO noDigestInternalHmacSoft(HmacInternalDTO dto) {
        //JCE计算HMac
        byte[] key = Base64Util.decodeToByte(KeyCacheUtil.getCache(dto.getKeyName()));
        byte[] outData = CryptoUtil.hMac(HmacAlgEnum.getJceHamcAlg(dto.getAlgType().name()), key, dto.getInData());
        HmacInternalVO vo = new HmacInternalVO();
        vo.setOutData(outData);
        return vo;
    }

    public boolean internalVerifyHMACSoft(HmacInternalVerifyDTO dto) {
        // The verify DTO is passed as the HMAC DTO, so its inData is also replaced by the digest.
        // The result is a byte-for-byte comparison with the supplied hmacData.
        HmacInternalVO vo = internalHmacSoft(dto);
        return Arrays.equals(dto.getHmacData(), vo.getOutData());
    }

    public boolean noDigestInternalVerifyHMACSoft(HmacInternalVerifyDTO dto) {
        HmacInternalVO vo = noDigestInternalHmacSoft(dto);
        return Arrays.equals(dto.getHmacData(), vo.getOutData());
    }


    /**
     * The file is hashed with SM3, and internalHmacSoft then applies SM3 again. The HMAC therefore
     * covers SM3(SM3(file contents)).
     */
    public HmacInternalFileVO internalHmacFileSoft(HmacInternalFileDTO dto) {
        HmacInternalFileVO vo = new HmacInternalFileVO();
        //JCE计算HmacFile

        byte[] inData = CryptoUtil.sm3DigestFile(dto.getInFilePath());
        HmacInternalDTO hmacInternalDTO = new HmacInternalDTO();
        hmacInternalDTO.setInData(inData);
        hmacInternalDTO.setAlgType(dto.getAlgType());
        hmacInternalDTO.setKeyName(dto.getKeyName());

        vo.setOutData(internalHmacSoft(hmacInternalDTO).getOutData());
        return vo;
    }

    /**
     * Still hashes the file once with SM3, then HMACs that digest directly. The HMAC covers
     * SM3(file contents).
     */
    public HmacInternalFileVO noDigestInternalHmacFileSoft(HmacInternalFileDTO dto) {
        HmacInternalFileVO vo = new HmacInternalFileVO();
        //JCE计算HmacFile

        byte[] inData = CryptoUtil.sm3DigestFile(dto.getInFilePath());
        HmacInternalDTO hmacInternalDTO = new HmacInternalDTO();
        hmacInternalDTO.setInData(inData);
        hmacInternalDTO.setAlgType(dto.getAlgType());
        hmacInternalDTO.setKeyName(dto.getKeyName());

        vo.setOutData(noDigestInternalHmacSoft(hmacInternalDTO).getOutData());
        return vo;
    }

    public boolean internalVerifyHMACFileSoft(HmacInternalFileVerifyDTO dto) {
        HmacInternalFileVO vo = internalHmacFileSoft(dto);
        return Arrays.equals(dto.getHmacData(), vo.getOutData());
    }

    public boolean noDigestInternalVerifyHMACFileSoft(HmacInternalFileVerifyDTO dto) {
        HmacInternalFileVO vo = noDigestInternalHmacFileSoft(dto);
        return Arrays.equals(dto.getHmacData(), vo.getOutData());
    }


    /**
     * Each map entry becomes its own DTO, built from the batch's shared settings and the IV from
     * getCloneIv, and runs as its own future. The callback from handleResult is attached before
     * the future is queued, so a result lands in resultMap under the entry's key.
     */
    public SymmetricInternalEncryptBatchVO internalSymmetricEncryptBatchSoft(SymmetricInternalEncryptBatchDTO dto){
        SymmetricInternalEncryptBatchVO vo = new SymmetricInternalEncryptBatchVO();
        //JCE计算软件计算批量加密
        ConcurrentLinkedDeque<CompletableFuture<byte[]>> futures = new ConcurrentLinkedDeque<>();
        Map<String,byte[]> resultMap = new ConcurrentHashMap<>();
        dto.getInDataMap().entrySet().stream().parallel().forEach((entry) -> {
            SymmetricInternalEncryptDTO symmetricInternalEncryptDTO = new SymmetricInternalEncryptDTO();
            symmetricInternalEncryptDTO.setAlgType(dto.getAlgType());
            symmetricInternalEncryptDTO.setIv(dto.getCloneIv());
            symmetricInternalEncryptDTO.setInData(entry.getValue());
            symmetricInternalEncryptDTO.setPaddingType(dto.getPaddingType());
            symmetricInternalEncryptDTO.setKeyName(dto.getKeyName());
            CompletableFuture<byte[]> future = createFuture(symmetricInternalEncryptDTO, "internal");
            handleResult(future,entry.getKey(), resultMap);
            futures.add(future);
        });
        // Results are stored under the input keys, so the map reaches the input size once every
        // entry has completed. An error is reported under the extra key "error" instead.
        waitResult(resultMap, dto.getInDataMap().size());

        vo.setOutData(resultMap);
        return vo;
    }

    public SymmetricInternalDecryptBatchVO internalSymmetricDecryptBatchSoft(SymmetricInternalDecryptBatchDTO dto){
        SymmetricInternalDecryptBatchVO vo = new SymmetricInternalDecryptBatchVO();
        //JCE计算软件计算批量解密
        ConcurrentLinkedDeque<CompletableFuture<byte[]>> futures = new ConcurrentLinkedDeque<>();
        Map<String,byte[]> resultMap = new ConcurrentHashMap<>();
        // Decrypt counterpart of the batch encrypt above, with the same fan-out, keying and
        // waiting.
        dto.getInDataMap().entrySet().stream().parallel().forEach((entry) -> {
            SymmetricInternalDecryptDTO symmetricInternalDecryptDTO = new SymmetricInternalDecryptDTO();
            symmetricInternalDecryptDTO.setAlgType(dto.getAlgType());
            symmetricInternalDecryptDTO.setIv(dto.getCloneIv());
            symmetricInternalDecryptDTO.setInData(entry.getValue());
            symmetricInternalDecryptDTO.setPaddingType(dto.getPaddingType());
            symmetricInternalDecryptDTO.setKeyName(dto.getKeyName());
            CompletableFuture<byte[]> future = createFuture(symmetricInternalDecryptDTO, "internal");
            handleResult(future,entry.getKey(), resultMap);
            futures.add(future);
        });
        waitResult(resultMap, dto.getInDataMap().size());

        vo.setOutData(resultMap);
        return vo;
    }


    /**
     * Runs on the executor that PoolCreateUtil returns for target. The result starts as an empty
     * array, but any failure is rethrown as SDKException, so the future completes exceptionally
     * rather than returning that empty array.
     */
    public static CompletableFuture<byte[]> createFuture(SymmetricInternalEncryptDTO symmetricInternalEncryptDTO, String target) {
        return CompletableFuture.supplyAsync(() -> {
            AtomicReference<byte[]> result = new AtomicReference<>(new byte[0]);
            catchExceptionForPKI(() -> {
                // Goes through the singleton rather than the caller's instance, because this
                // method is static.
                byte[] s = EncSoftService.buildInstance().internalSymmetricEncryptSoft(symmetricInternalEncryptDTO).getOutData();
                result.set(s);
            });
            return result.get();
        }, PoolCreateUtil.getInstance(target));
    }

    public static CompletableFuture<byte[]> createFuture(SymmetricInternalDecryptDTO symmetricInternalDecryptDTO, String target) {
        return CompletableFuture.supplyAsync(() -> {
            AtomicReference<byte[]> result = new AtomicReference<>(new byte[0]);
            catchExceptionForPKI(() -> {
                byte[] s = EncSoftService.buildInstance().internalSymmetricDecryptSoft(symmetricInternalDecryptDTO).getOutData();
                result.set(s);
            });
            return result.get();
        }, PoolCreateUtil.getInstance(target));
    }

    /**
     * Registers a callback only and does not block. A failed future writes its exception message
     * bytes under "error"; a successful one writes its output under the given key.
     */
    public static void handleResult(CompletableFuture<byte[]> future,String key,Map<String,byte[]> resultMap) {
        future.whenComplete((result, exception) -> {
            if (exception != null) {
                resultMap.put("error", exception.getMessage().getBytes());
            }else {
                resultMap.put(key, result);
            }
        });
    }

    /**
     * Any Exception from the task is rethrown as an unchecked SDKException carrying the original
     * message, which lets it escape the Supplier lambda. A null task does nothing.
     */
    public static void catchExceptionForPKI(Runnable consumer) {
        try {
            if (consumer != null) {
                consumer.run();
            }
        } catch (Exception e) {
            throw new SDKException("internalSymmetricEncryptOrDecryptBatch catchExceptionForPKI error:" + e.getMessage());
        }
    }

    /**
     * Polls about every millisecond until the map holds size entries or maxWaitNumber rounds have
     * passed. If the limit is reached without an error, the method returns normally with whatever
     * entries have arrived.
     */
    public static void waitResult(Map<String,byte[]> resultMap, int size) {
        int number = 0;
        while (size != resultMap.size() && number < maxWaitNumber) {
            number++;
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new SDKException("internalSymmetricEncryptOrDecryptBatch InterruptedException error");
            }
            // Checked on every round, so the first recorded error ends the wait early instead of
            // running until the timeout.
            if(resultMap.containsKey("error")) {
                // The stored message bytes are Base64-encoded into the SDKException message, so a
                // caller must decode it to read the text.
                throw new SDKException(Base64Util.encodeToString(resultMap.get("error")));
            }
        }
        // Repeats the check after the loop, because the final entry or an error can arrive after
        // the last check inside the loop.
        if(resultMap.containsKey("error")) {
            throw new SDKException(Base64Util.encodeToString(resultMap.get("error")));
        }
    }

}
