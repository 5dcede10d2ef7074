/*
 * Keeps a process-wide string-to-string cache of keys, with entries expiring 30 minutes after
 * being written and at most 5000 held. Every method goes through getCache, which builds the cache
 * once under the class lock.
 */
package com.quatetix.sdk.enc.cache.keycache;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import org.apache.commons.lang3.ObjectUtils;

import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * {@code @description:} 秘钥缓存
 */

public class KeyCacheUtil {
    /**
     * 缓存
     */
    private static Cache<String,String> cache = null;

    private KeyCacheUtil() {
    }

    /**
     * 获取缓存实例
     *
     * @return 缓存
     */
    public static synchronized Cache<String,String> getCache(){
        // The field is read and assigned only inside this synchronized method, so exactly one
        // cache is ever built.
        if(cache==null){
            cache = Caffeine.newBuilder()
                    .expireAfterWrite(1800,TimeUnit.SECONDS)//最后一次写入后经过固定时长过期,默认30分钟
                    .initialCapacity(1000)// 初始大小
                    .maximumSize(5000)// 最大数量
                    .build();
        }
        return cache;
    }

    /**
     * 写入缓存
     */
    public static synchronized void setCache(String key, String value){
        getCache().put(key, value);
    }

    /**
     * 读取缓存
     */
    public static String getCache(String key){
        // Returns null when the key is absent or its entry has already expired.
        String value = getCache().getIfPresent(key);
        return value;
    }


    /**
     * 表达式清除缓存
     */
    public static void invalidate(Predicate<String> function) {
        // Matching keys are first collected into a list, so the removals below do not modify the
        // map while it is being streamed; for example, a predicate k -> k.startsWith("a") removes
        // every key starting with "a".
        ConcurrentMap<String, String> map = getCache().asMap();
        map.keySet()
                .stream()
                .filter(function)
                .collect(Collectors.toList())
                .forEach(key -> {
                    Object value = getCache(key);
                    // The value is read again, so keys that expired or were removed after
                    // collection are skipped.
                    if(ObjectUtils.isNotEmpty(value)){
                        getCache().invalidate(key);
                    }
                });
    }




}
