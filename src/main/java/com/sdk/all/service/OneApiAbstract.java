/*
 * Builds one EncService and one SvsService when the class initializes and exposes them statically,
 * so every subclass and caller shares the same two instances.
 */
package com.sdk.all.service;

import com.quatetix.sdk.enc.service.EncService;
import com.quatetix.sdk.svs.service.SvsService;

/**
 * @ClassName OneApiAbstract
 * @Description Enc、Svs服务抽象类
 */
public abstract class OneApiAbstract {
    private static final EncService encService = EncService.buildInstance();
    private static final SvsService svsService = SvsService.buildInstance();

    public static EncService getEncService() {
        return encService;
    }
    public static SvsService getSvsService() {
        return svsService;
    }
}
