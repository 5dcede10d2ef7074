/*
 * Registers the SwxaProvider JCE provider when the class loads, unless a provider named PROVIDER
 * is already installed, and exposes that name for lookups.
 */
package com.quatetix.sdk.common.util;

import com.quatetix.jce.provider.SwxaProvider;

import java.security.Security;

public class SwxaProviderUtil {
    private static final String PROVIDER = "SwxaJCE";

    static {
        if (Security.getProvider(PROVIDER) == null) {
            Security.addProvider(new SwxaProvider(null, null));
            // This property is set only together with a fresh registration.
            System.setProperty("QUATETIX.SSL", "TRUE");
        }
    }

    private SwxaProviderUtil() {
    }

    public static String getProvider() {
        return PROVIDER;
    }
}
