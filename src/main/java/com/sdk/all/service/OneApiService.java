package com.sdk.all.service;

/**
 * @ClassName OneApiService
 * @Description 接口
 */
public interface OneApiService<T,R> {
    /**
     * Turns one request of type T into one response of type R.
     */
    R process(T BaseDTO);
}
