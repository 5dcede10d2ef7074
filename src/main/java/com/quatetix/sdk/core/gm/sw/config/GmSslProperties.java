/*
 * Holds client TLS/TLCP settings: key store, trust store, protocol, cipher list and SSL type. The
 * static build fills them from a java.util.Properties object whose keys sit under client.ssl.*.
 * Lombok @Data generates the getters and setters that build relies on. A key is copied only when
 * present, so an absent key leaves its field at the default: null for all fields except protocol,
 * which stays TLCPv1.1.
 */
package com.quatetix.sdk.core.gm.sw.config;

import com.quatetix.sdk.core.gm.sw.ssl.EnumSSLType;
import lombok.Data;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.stream.Collectors;

@Data
public class GmSslProperties {
    private String keyStore;
    private String keyStorePassword;
    private String keyStoreType;
    private String keyStoreProvider;

    private String trustStore;
    private String trustStorePassword;
    private String trustStoreType;
    private String trustStoreProvider;

    /**
     * Used only when client.ssl.protocol is absent. Any present value replaces it, even an empty
     * string.
     */
    private String protocol = "TLCPv1.1";
    private List<String> ciphers;
    private EnumSSLType sslType;

    /**
     * props must be non-null. getProperty also consults the defaults chain of the Properties
     * object, so keys inherited from defaults are applied too.
     */
    public static GmSslProperties build(Properties props) {
        GmSslProperties config = new GmSslProperties();

        if (Objects.nonNull(props.getProperty("client.ssl.key-store"))) {
            config.setKeyStore(props.getProperty("client.ssl.key-store"));
        }
        if (Objects.nonNull(props.getProperty("client.ssl.key-store-password"))) {
            config.setKeyStorePassword(props.getProperty("client.ssl.key-store-password"));
        }
        if (Objects.nonNull(props.getProperty("client.ssl.key-store-type"))) {
            config.setKeyStoreType(props.getProperty("client.ssl.key-store-type"));
        }
        if (Objects.nonNull(props.getProperty("client.ssl.key-store-provider"))) {
            config.setKeyStoreProvider(props.getProperty("client.ssl.key-store-provider"));
        }
        if (Objects.nonNull(props.getProperty("client.ssl.trust-store"))) {
            config.setTrustStore(props.getProperty("client.ssl.trust-store"));
        }
        if (Objects.nonNull(props.getProperty("client.ssl.trust-store-password"))) {
            config.setTrustStorePassword(props.getProperty("client.ssl.trust-store-password"));
        }
        if (Objects.nonNull(props.getProperty("client.ssl.trust-store-type"))) {
            config.setTrustStoreType(props.getProperty("client.ssl.trust-store-type"));
        }
        if (Objects.nonNull(props.getProperty("client.ssl.trust-store-provider"))) {
            config.setTrustStoreProvider(props.getProperty("client.ssl.trust-store-provider"));
        }
        if (Objects.nonNull(props.getProperty("client.ssl.protocol"))) {
            config.setProtocol(props.getProperty("client.ssl.protocol"));
        }
        // The value is split on bare commas with no trimming. For example, "A, B," yields ["A", "
        // B"], because split drops trailing empty strings, while an empty value yields a
        // one-element list holding "".
        if (Objects.nonNull(props.getProperty("client.ssl.ciphers"))) {
            config.setCiphers(Arrays.stream(props.getProperty("client.ssl.ciphers")
                .split(",")).collect(Collectors.toList()));
        }
        // valueOf needs the exact, case-sensitive name of an EnumSSLType constant. Any other text
        // throws IllegalArgumentException out of build.
        if (Objects.nonNull(props.getProperty("client.ssl.ssl-type"))) {
            config.setSslType(EnumSSLType.valueOf(props.getProperty("client.ssl.ssl-type")));
        }

        return config;
    }
}
