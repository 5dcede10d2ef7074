/*
 * Fetches the cipher key described by a KeyNameCacheVO and stores it in KeyCacheUtil under that
 * key name; it runs as a Callable whose Boolean result reports whether both steps completed.
 */
package com.quatetix.sdk.enc.schedule.thread;

import com.quatetix.sdk.common.response.KeyNameCacheVO;
import com.quatetix.sdk.enc.cache.keycache.KeyCacheUtil;
import com.quatetix.sdk.enc.schedule.findkey.FindSymmetricKey;

import java.util.concurrent.Callable;

/**
 * 加解密密钥获取
 *
 */
public class CipherKeyTask implements Callable<Boolean> {

    private KeyNameCacheVO keyNameCacheVO;

    @Override
    public Boolean call() throws Exception {
        try {
            KeyCacheUtil.setCache(keyNameCacheVO.getKeyName(), FindSymmetricKey.getCipherKey(keyNameCacheVO));
        } catch (Exception e) {
            // Any exception from the key lookup or the cache write is swallowed here, so the
            // caller only ever sees false and never the cause.
            return false;
        }
        return true;
    }

    public CipherKeyTask(KeyNameCacheVO keyNameCacheVO) {
        this.keyNameCacheVO = keyNameCacheVO;
    }
}
