package com.quatetix.jcajce.provider.config;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * A provider that takes algorithms whose work is done on the HSM.
 */
public interface ConfigurableProvider {
    void addAlgorithmHsm(String key, String className);

    void addAlgorithmHsm(String type, ASN1ObjectIdentifier oid, String className);
}
