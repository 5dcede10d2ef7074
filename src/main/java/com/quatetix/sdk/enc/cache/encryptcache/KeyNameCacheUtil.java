/*
 * Keeps a process-wide, size-bounded Caffeine cache from each key name to a record of its name and
 * type. Every method reaches the cache through createCache, which builds it lazily on first use.
 * The maximum size is read only at that moment, so setKeyNameMaxCacheNum has effect only if called
 * before first use. Entries have no time expiry; only size eviction removes them.
 */
package com.quatetix.sdk.enc.cache.encryptcache;

import com.quatetix.sdk.common.cache.commoncache.config.CacheConfig;
import com.quatetix.sdk.common.response.KeyNameCacheVO;
import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import org.checkerframework.checker.nullness.qual.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentMap;

/**
 * {@code @description:} 密钥名缓存
 */

public class KeyNameCacheUtil {
    /**
     * 读取密钥名缓存最大数量配置
     */
    private static Integer keyNameMaxCacheNum = 2000;


    /**
     * volatile makes the double-checked creation in createCache publish a fully built cache to
     * other threads.
     */
    private static volatile Cache<String, KeyNameCacheVO> cache = null;

    /**
     * 创建缓存
     */
    public static Cache<String, KeyNameCacheVO> createCache() {
        // The unlocked check skips locking once the cache exists, and the second check under the
        // lock stops two racing threads from each building one.
        if (cache == null) {
            synchronized (CacheConfig.class) {
                if (cache == null) {
                    cache = Caffeine.newBuilder().initialCapacity(100)// 初始大小
                            .maximumSize(getKeyNameMaxCacheNum())// 最大数量
                            .build();
                }
            }
        }
        return cache;
    }

    /**
     * 写入缓存
     */
    public static synchronized void setCache(String keyName, String keyType) {
        KeyNameCacheVO keyNameCacheVO = new KeyNameCacheVO();
        keyNameCacheVO.setKeyName(keyName);
        keyNameCacheVO.setKeyType(keyType);
        // A put under an existing key name replaces the entry, so the last key type written wins.
        createCache().put(keyName, keyNameCacheVO);
    }

    /**
     * 获取所有缓存
     */
    public static List<KeyNameCacheVO> getAllCache(){
        ConcurrentMap<@NonNull String, @NonNull KeyNameCacheVO> keyCaches = createCache().asMap();
        // When the cache is empty, null is returned rather than an empty list, so callers must
        // check for it; otherwise the result is a fresh list of the current values.
        if(Objects.nonNull(keyCaches)&&!keyCaches.isEmpty()){
            List<KeyNameCacheVO> allCache = new ArrayList<>(keyCaches.values());
            return allCache;
        }else{
            return null;
        }
    }



    public static Integer getKeyNameMaxCacheNum() {
        return keyNameMaxCacheNum;
    }

    public static void setKeyNameMaxCacheNum(Integer keyNameMaxCacheNum) {
        KeyNameCacheUtil.keyNameMaxCacheNum = keyNameMaxCacheNum;
    }

}
