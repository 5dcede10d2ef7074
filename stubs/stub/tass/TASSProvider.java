/*
 * Stand-in for the TASS vendor JCE provider ("TASS"), which no registry serves, for tests and local
 * runs. Its key pair generators, key factories and certificates hand out the vendor's key classes
 * (stubs/cn/com/tass/...); its "TAKS" key store keeps the device's keys in memory, what store()
 * kept being what the next load() sees; ciphers, signatures, MACs and key generators are
 * BouncyCastle's, under the names the project asks for.
 */
package stub.tass;

import cn.com.tass.jce.castle.core.jcajce.provider.asymmetric.ec.TAECPrivateKey;
import cn.com.tass.jce.castle.core.jcajce.provider.asymmetric.ec.TAECPublicKey;
import cn.com.tass.jce.castle.core.jcajce.provider.asymmetric.gm.TASM2PrivateKey;
import cn.com.tass.jce.castle.core.jcajce.provider.asymmetric.gm.TASM2PublicKey;
import cn.com.tass.jce.castle.core.jcajce.provider.asymmetric.rsa.TassRSAPublicKey;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyFactorySpi;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateFactorySpi;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveGenParameterSpec;

/**
 * Serves each request through BouncyCastle: getService first looks among the services registered
 * in the constructor, and only for Cipher, Signature, Mac and KeyGenerator falls back to
 * BouncyCastle, renaming SM2 and ECDSAWithoutDigest signatures to SM3withSM2 and NONEwithECDSA.
 * Keys from the SM2, ECDSA and RSA generators and factories pass through wrap, which picks the SM2
 * key classes when the curve order equals that of sm2p256v1, the EC or RSA ones otherwise, and
 * leaves RSA private keys as they are. The TAKS store's saved entries sit in one static map shared
 * by every instance in the process, and its passwords and streams are ignored.
 */
public class TASSProvider extends Provider {

    private static final long serialVersionUID = 1L;

    /** What does the work underneath. */
    public static final Provider BC = new BouncyCastleProvider();

    private static final BigInteger SM2_ORDER = GMNamedCurves.getByName("sm2p256v1").getN();

    /** Types served by BouncyCastle's classes under the same name, or the name mapped here where BouncyCastle has another. */
    private static final List<String> FROM_BC = java.util.Arrays.asList("Cipher", "Signature", "Mac",
            "KeyGenerator");
    private static final Map<String, String> BC_NAMES = new HashMap<String, String>();

    static {
        BC_NAMES.put("Signature.SM2", "SM3withSM2");
        BC_NAMES.put("Signature.ECDSAWithoutDigest", "NONEwithECDSA");
    }

    public TASSProvider() {
        super("TASS", 1.0, "TASS JCE stand-in on BouncyCastle");
        for (String algorithm : new String[] { "SM2", "ECDSA", "RSA" }) {
            serve("KeyPairGenerator", algorithm, KeyPairGen.class, () -> new KeyPairGen(algorithm));
            serve("KeyFactory", algorithm, KeyFact.class, () -> new KeyFact(algorithm));
        }
        serve("KeyStore", "TAKS", TAKeyStore.class, TAKeyStore::new);
        serve("CertificateFactory", "X.509", CertFactory.class, CertFactory::new);
    }

    private void serve(String type, String algorithm, Class<?> spiClass, Supplier<Object> spi) {
        putService(new Service(this, type, algorithm, spiClass.getName(), null, null) {
            @Override
            public Object newInstance(Object constructorParameter) {
                return spi.get();
            }
        });
    }

    @Override
    public synchronized Service getService(String type, String algorithm) {
        Service own = super.getService(type, algorithm);
        if (own != null || !FROM_BC.contains(type)) {
            return own;
        }
        String name = BC_NAMES.get(type + "." + algorithm);
        Service bc = BC.getService(type, name == null ? algorithm : name);
        return bc == null ? null : new Service(this, type, algorithm, bc.getClassName(), null, null) {
            @Override
            public Object newInstance(Object constructorParameter) throws NoSuchAlgorithmException {
                return bc.newInstance(constructorParameter);
            }
        };
    }

    static PublicKey wrap(PublicKey key) {
        if (key instanceof TAECPublicKey || key instanceof TassRSAPublicKey) {
            return key;
        }
        if (key instanceof RSAPublicKey) {
            return new TassRSAPublicKey((RSAPublicKey) key);
        }
        if (key instanceof ECPublicKey) {
            ECPublicKey ec = (ECPublicKey) key;
            return isSM2(ec.getParams()) ? new TASM2PublicKey(ec) : new TAECPublicKey(ec);
        }
        return key;
    }

    static PrivateKey wrap(PrivateKey key) {
        if (key instanceof ECPrivateKey && !(key instanceof TAECPrivateKey)) {
            ECPrivateKey ec = (ECPrivateKey) key;
            return isSM2(ec.getParams()) ? new TASM2PrivateKey(ec) : new TAECPrivateKey(ec);
        }
        return key;
    }

    private static boolean isSM2(ECParameterSpec params) {
        return params != null && SM2_ORDER.equals(params.getOrder());
    }

    private static String bcAlgorithm(String algorithm) {
        return "RSA".equals(algorithm) ? "RSA" : "EC";
    }

    /** SM2 keys are on sm2p256v1 whatever the size asked; EC curves come by name. */
    static class KeyPairGen extends KeyPairGeneratorSpi {
        private final boolean sm2;
        private final KeyPairGenerator generator;

        KeyPairGen(String algorithm) {
            sm2 = "SM2".equals(algorithm);
            try {
                generator = KeyPairGenerator.getInstance(bcAlgorithm(algorithm), BC);
                if (sm2) {
                    generator.initialize(new ECGenParameterSpec("sm2p256v1"));
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void initialize(int keysize, SecureRandom random) {
            try {
                if (sm2) {
                    generator.initialize(new ECGenParameterSpec("sm2p256v1"), random);
                } else {
                    generator.initialize(keysize, random);
                }
            } catch (InvalidAlgorithmParameterException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            if (params instanceof ECNamedCurveGenParameterSpec) {
                params = new ECGenParameterSpec(((ECNamedCurveGenParameterSpec) params).getName());
            }
            generator.initialize(params, random);
        }

        @Override
        public KeyPair generateKeyPair() {
            KeyPair pair = generator.generateKeyPair();
            return new KeyPair(wrap(pair.getPublic()), wrap(pair.getPrivate()));
        }
    }

    static class KeyFact extends KeyFactorySpi {
        private final KeyFactory factory;

        KeyFact(String algorithm) {
            try {
                factory = KeyFactory.getInstance(bcAlgorithm(algorithm), BC);
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
            return wrap(factory.generatePublic(keySpec));
        }

        @Override
        protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
            return wrap(factory.generatePrivate(keySpec));
        }

        @Override
        protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpec) throws InvalidKeySpecException {
            return factory.getKeySpec(key, keySpec);
        }

        @Override
        protected Key engineTranslateKey(Key key) throws InvalidKeyException {
            return factory.translateKey(key);
        }
    }

    /** Certificates whose public key is one of the provider's key classes. */
    static class CertFactory extends CertificateFactorySpi {
        private final CertificateFactory factory;

        CertFactory() {
            try {
                factory = CertificateFactory.getInstance("X.509", BC);
            } catch (CertificateException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Certificate engineGenerateCertificate(InputStream inStream) throws CertificateException {
            return new TACertificate((X509Certificate) factory.generateCertificate(inStream));
        }

        @Override
        public Collection<? extends Certificate> engineGenerateCertificates(InputStream inStream)
                throws CertificateException {
            List<Certificate> certificates = new ArrayList<Certificate>();
            for (Certificate certificate : factory.generateCertificates(inStream)) {
                certificates.add(new TACertificate((X509Certificate) certificate));
            }
            return certificates;
        }

        @Override
        public CRL engineGenerateCRL(InputStream inStream) throws java.security.cert.CRLException {
            return factory.generateCRL(inStream);
        }

        @Override
        public Collection<? extends CRL> engineGenerateCRLs(InputStream inStream)
                throws java.security.cert.CRLException {
            return factory.generateCRLs(inStream);
        }
    }

    /** The device's key store: entries by label; store() keeps them for the next load(). */
    static class TAKeyStore extends KeyStoreSpi {
        private static final Map<String, Entry> DEVICE = new ConcurrentHashMap<String, Entry>();

        private final Map<String, Entry> entries = new ConcurrentHashMap<String, Entry>();

        static class Entry {
            final Key key;
            final Certificate[] chain;
            final Certificate certificate;
            final Date date = new Date();

            Entry(Key key, Certificate[] chain, Certificate certificate) {
                this.key = key;
                this.chain = chain;
                this.certificate = certificate;
            }
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            entries.clear();
            entries.putAll(DEVICE);
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            DEVICE.clear();
            DEVICE.putAll(entries);
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            Entry entry = entries.get(alias);
            return entry == null ? null : entry.key;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Entry entry = entries.get(alias);
            return entry == null || entry.chain == null ? null : entry.chain.clone();
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Entry entry = entries.get(alias);
            if (entry == null) {
                return null;
            }
            return entry.certificate != null ? entry.certificate
                    : entry.chain != null && entry.chain.length > 0 ? entry.chain[0] : null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            Entry entry = entries.get(alias);
            return entry == null ? null : entry.date;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            entries.put(alias, new Entry(key, chain == null ? null : chain.clone(), null));
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("Encoded keys are not supported");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            entries.put(alias, new Entry(null, null, cert));
        }

        @Override
        public void engineDeleteEntry(String alias) {
            entries.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(new ArrayList<String>(entries.keySet()));
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return entries.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return entries.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            Entry entry = entries.get(alias);
            return entry != null && entry.key != null;
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            Entry entry = entries.get(alias);
            return entry != null && entry.certificate != null;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, Entry> entry : entries.entrySet()) {
                if (cert.equals(engineGetCertificate(entry.getKey()))) {
                    return entry.getKey();
                }
            }
            return null;
        }
    }
}
