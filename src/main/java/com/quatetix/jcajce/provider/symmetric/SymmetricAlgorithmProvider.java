package com.quatetix.jcajce.provider.symmetric;

import com.quatetix.jcajce.provider.config.ConfigurableProvider;

/**
 * Registers a family of symmetric algorithms with the provider.
 */
public abstract class SymmetricAlgorithmProvider {
    public abstract void configure(ConfigurableProvider provider);
}
