/*
 * Holds one process-wide instance built from SSL and HTTP settings. Either of two getInstance
 * methods creates it lazily, using double-checked locking on the class. The path-taking variant
 * loads a properties file and derives both settings objects from it, while the no-argument variant
 * uses default-constructed settings. Whichever variant runs first fixes the settings for the
 * process, and later calls return that instance and ignore their arguments.
 */
package com.quatetix.sdk.core.gm.sw.http;

import com.quatetix.sdk.core.gm.common.HttpClientService;
import com.quatetix.sdk.core.gm.sw.config.GmSslProperties;
import com.quatetix.sdk.core.gm.sw.config.HttpClientProperties;

import java.io.FileInputStream;
import java.util.Properties;

public class SwHttpClient{

    /**
     * Volatile, so a thread that sees it non-null outside the lock also sees the fully constructed
     * object.
     */
    private volatile static SwHttpClient mInstance;
    private HttpClientService httpClient;
    private HttpClientProperties properties;
    private GmSslProperties gmSslProperties;

    public SwHttpClient(HttpClientProperties properties, GmSslProperties gmSslProperties){
        this.properties = properties;
        this.gmSslProperties = gmSslProperties;
        init();
    }

    public void init(){
    }

    public HttpClientService getHttpClient(){
        return httpClient;
    }

    public static SwHttpClient getInstance(String sslConfigPath) throws Exception {
        if (mInstance == null) {
            synchronized (SwHttpClient.class) {
                if (mInstance == null) {
                    Properties properties = new Properties();
                    // The stream is closed even when load fails. Any IOException, such as one for
                    // a missing file, propagates and leaves the instance unset, so a later call
                    // can try again.
                    try (FileInputStream fis = new FileInputStream(sslConfigPath)) {
                        properties.load(fis);
                    }

                    mInstance = new SwHttpClient(HttpClientProperties.build(properties), GmSslProperties.build(properties));
                }
            }
        }
        return mInstance;
    }

    public static SwHttpClient getInstance() throws Exception {
        if (mInstance == null) {
            synchronized (SwHttpClient.class) {
                if (mInstance == null) {
                    HttpClientProperties httpConfig = new HttpClientProperties();
                    GmSslProperties sslConfig = new GmSslProperties();
                    mInstance = new SwHttpClient(httpConfig, sslConfig);
                }
            }
        }
        return mInstance;
    }
}
