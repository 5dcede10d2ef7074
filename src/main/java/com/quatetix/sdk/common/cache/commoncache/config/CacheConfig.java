/*
 * Lazily builds one process-wide Caffeine cache from string keys to string values, shared by every
 * caller of buildInstance.
 */
package com.quatetix.sdk.common.cache.commoncache.config;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.util.concurrent.TimeUnit;

public class CacheConfig {
    /**
     * Volatile, so the double-checked locking below hands other threads a fully built cache.
     */
    private static volatile Cache<String, String> cache;

    public static Cache<String, String> buildInstance() {
        if (cache == null) {
            synchronized (CacheConfig.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each building a cache.
                if (cache == null) {
                    cache = Caffeine.newBuilder()
                            //写入5分钟后过期
                            .expireAfterWrite(5, TimeUnit.MINUTES)
                            //设置cache的初始大小
                            .initialCapacity(100)
                            //设置缓存中保存数据的最大容量
                            .maximumSize(2000)
                            .build();
                }
            }
        }
        return cache;
    }
}
