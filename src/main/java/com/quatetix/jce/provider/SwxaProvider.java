package com.quatetix.jce.provider;

import com.quatetix.asn1.postquantum.PQObjectIdentifiers;
import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.jcajce.provider.config.ConfigurableProvider;
import com.quatetix.jcajce.provider.symmetric.HsmBlockCipher;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.jcajce.provider.config.ProviderConfiguration;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.security.Provider;

/**
 * The JCE provider "SwxaJCE". Its algorithms do their work on the device that SwxaDeviceFactory
 * holds, or in software (BouncyCastle) while no device is open: the HSM block ciphers are
 * registered only when a device is open at construction, and isHsm tells the SM2 classes which
 * engines to use.
 */
public class SwxaProvider extends Provider implements ConfigurableProvider {
    private static final long serialVersionUID = 1L;

    public static final String PROVIDER_NAME = "SwxaJCE";

    public static final ProviderConfiguration CONFIGURATION = BouncyCastleProvider.CONFIGURATION;

    private static final String PKG = "com.quatetix.jcajce.provider.";
    private static final String BC = "org.bouncycastle.jcajce.provider.";

    private final boolean hsm;

    public SwxaProvider() {
        this(null, null);
    }

    /**
     * With a config file the device is opened through SwxaDeviceFactory (a null factory name means
     * the default one); with none, a device opened before is used if there is one.
     */
    public SwxaProvider(String deviceFactoryName, String configFile) {
        super(PROVIDER_NAME, 1.0, "SwxaJCE provider: HSM and software algorithms");
        if (configFile != null) {
            try {
                SwxaDeviceFactory.getInstance(deviceFactoryName, configFile);
            } catch (Exception e) {
                throw new RuntimeCryptoException("Get HSM device instance error", e);
            }
        }
        this.hsm = SwxaDeviceFactory.getExistInstance() != null;
        setup();
    }

    /**
     * True while a device is open: the SM2 classes then use their HSM engines.
     */
    public static boolean isHsm(Boolean isPrivateKey, String type, String alg) {
        return SwxaDeviceFactory.getExistInstance() != null;
    }

    private void setup() {
        // software algorithms the SDK asks for, from BouncyCastle
        put("Cipher.SM4", BC + "symmetric.SM4$ECB");
        put("Cipher.AES", BC + "symmetric.AES$ECB");
        put("Cipher.DESEDE", BC + "symmetric.DESede$ECB");
        put("Alg.Alias.Cipher.3DES", "DESEDE");
        put("AlgorithmParameters.SM4", BC + "symmetric.SM4$AlgParams");
        put("AlgorithmParameters.AES", BC + "symmetric.AES$AlgParams");
        put("AlgorithmParameters.DESEDE", BC + "symmetric.util.IvAlgorithmParameters");
        put("Alg.Alias.AlgorithmParameters.3DES", "DESEDE");
        put("KeyGenerator.SM4", PKG + "symmetric.HsmKeyGenerator$SM4");
        put("KeyGenerator.AES", BC + "symmetric.AES$KeyGen");
        put("KeyGenerator.DESEDE", BC + "symmetric.DESede$KeyGenerator");
        put("MessageDigest.SM3", BC + "digest.SM3$Digest");
        put("Mac.HMACSM3", BC + "digest.SM3$HashMac");
        put("Mac.HMACSHA1", BC + "digest.SHA1$HashMac");
        put("Mac.HMACSHA224", BC + "digest.SHA224$HashMac");
        put("Mac.HMACSHA256", BC + "digest.SHA256$HashMac");
        put("Mac.HMACSHA384", BC + "digest.SHA384$HashMac");
        put("Mac.HMACSHA512", BC + "digest.SHA512$HashMac");
        put("CertificateFactory.X.509", BC + "asymmetric.x509.CertificateFactory");
        put("Alg.Alias.CertificateFactory.X509", "X.509");
        put("KeyStore.PKCS12", BC + "keystore.pkcs12.PKCS12KeyStoreSpi$BCPKCS12KeyStore");

        // SM2
        put("KeyPairGenerator.SM2", PKG + "asymmetric.sm2.KeyPairGeneratorSpi");
        put("KeyPairGenerator.SM2WithCipherKey", PKG + "asymmetric.sm2.KeyPairGeneratorSpi$SM2CipherKey");
        put("KeyFactory.SM2", PKG + "asymmetric.sm2.KeyFactorySpi");
        put("Signature.SM3WithSM2", PKG + "asymmetric.sm2.SignatureSpi$SM3WithSM2");
        put("Alg.Alias.Signature." + GMObjectIdentifiers.sm2sign_with_sm3, "SM3WithSM2");
        put("Signature.SM3WithSM2WithCipherKey", PKG + "asymmetric.sm2.SignatureSpi$SM3WithSM2CipherKey");
        put("CertificateFactory.GDJ.081", PKG + "asymmetric.gdj081.CertificateFactory");

        // post-quantum
        addPQ("Dilithium", "dilithium", PQObjectIdentifiers.dilithium, new String[] { "SHA256", "SHA384", "SHA512", "None" },
                new ASN1ObjectIdentifier[] { PQObjectIdentifiers.sha256WithDilithium, PQObjectIdentifiers.sha384WithDilithium,
                        PQObjectIdentifiers.sha512WithDilithium, null });
        addPQ("Falcon", "falcon", PQObjectIdentifiers.falcon, new String[] { "SHA256", "SHA512", "None" },
                new ASN1ObjectIdentifier[] { PQObjectIdentifiers.sha256WithFalcon, PQObjectIdentifiers.sha512WithFalcon, null });
        addPQ("SphincsPlus", "sphincsplus", PQObjectIdentifiers.sphincsPlus, new String[] { "SHA256", "SHA384", "SHA512", "None" },
                new ASN1ObjectIdentifier[] { PQObjectIdentifiers.sha256WithSphincsPlus, PQObjectIdentifiers.sha384WithSphincsPlus,
                        PQObjectIdentifiers.sha512WithSphincsPlus, null });
        addPQ("Kyber", "kyber", PQObjectIdentifiers.kyber, new String[0], new ASN1ObjectIdentifier[0]);

        // key stores
        put("KeyStore.HSM", PKG + "keystore.swkshsm.HSMKeyStore");
        put("KeyStore.SKF", PKG + "keystore.swkshsm.SKFKeyStore");

        // block ciphers on the device
        new HsmBlockCipher.Mappings().configure(this);
    }

    private void addPQ(String name, String pkg, ASN1ObjectIdentifier oid, String[] digests, ASN1ObjectIdentifier[] sigOids) {
        String prefix = PKG + "asymmetric." + pkg + ".";
        put("KeyPairGenerator." + name, prefix + "KeyPairGeneratorSpi");
        put("KeyFactory." + name, prefix + "KeyFactorySpi");
        put("Alg.Alias.KeyFactory." + oid, name);
        put("Alg.Alias.KeyPairGenerator." + oid, name);
        for (int i = 0; i < digests.length; i++) {
            String sig = digests[i] + "With" + name;
            put("Signature." + sig, prefix + "DigestSignatureSpi$" + sig);
            if (sigOids[i] != null) {
                put("Alg.Alias.Signature." + sigOids[i], sig);
            }
        }
    }

    /**
     * Registers only while a device is open, so that the software entries of the same names stay.
     */
    public void addAlgorithmHsm(String key, String className) {
        if (hsm) {
            put(key, className);
        }
    }

    public void addAlgorithmHsm(String type, ASN1ObjectIdentifier oid, String className) {
        addAlgorithmHsm(type + "." + oid, className);
        addAlgorithmHsm(type + ".OID." + oid, className);
    }
}
