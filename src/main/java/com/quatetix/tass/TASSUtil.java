/*
 * Wraps the JCA provider registered as "TASS" for key storage and cryptographic operations. Keys
 * in its "TAKS" key store are addressed by labels that getLabel builds from an algorithm name, an
 * index and a usage type. The get methods read entries, the gen methods read or create-and-store
 * them, and importKeyPair stores a caller's pair. A key pair is stored as a private key entry plus
 * a self-signed certificate from getCert, and that certificate is where public keys are read back
 * from. Each store access loads a fresh key store instance, and failures outside getCert surface
 * as RuntimeCryptoException.
 */
package com.quatetix.tass;

import cn.com.tass.jce.castle.core.cert.X509CertificateHolder;
import cn.com.tass.jce.castle.core.cert.X509v3CertificateBuilder;
import cn.com.tass.jce.castle.core.jcajce.provider.asymmetric.ec.TAECPublicKey;
import cn.com.tass.jce.castle.core.jcajce.provider.asymmetric.gm.TASM2PublicKey;
import cn.com.tass.jce.castle.core.jcajce.provider.asymmetric.rsa.TassRSAPublicKey;
import cn.com.tass.jce.castle.core.jce.spec.ECNamedCurveGenParameterSpec;
import cn.com.tass.jce.castle.core.operator.jcajce.JcaContentSignerBuilder;
import cn.com.tass.jce.castle.tc.asn1.x500.X500Name;
import cn.com.tass.jce.castle.tc.asn1.x509.SubjectPublicKeyInfo;

import com.quatetix.crypto.RuntimeCryptoException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;

public class TASSUtil {

    /**
     * Label prefix and usage suffixes that getLabel joins; the type codes 0, 1 and 2 select COMM,
     * SIGN and ENC.
     */
    private static final String KEY_LABEL = "JL_CHAN_KEY_LABEL_";
    private static final String KEY_TYPE_SIGN = "SIGN";
    private static final String KEY_TYPE_ENC = "ENC";
    private static final String KEY_TYPE_COMM = "COMM";

    /**
     * Loading with a null stream and null password asks the provider to open its own store; every
     * caller gets a new, freshly loaded instance.
     */
    private static KeyStore getKeyStore() throws KeyStoreException,
            NoSuchProviderException, CertificateException, IOException,
            NoSuchAlgorithmException {
        KeyStore keyStore = KeyStore.getInstance("TAKS", "TASS");
        keyStore.load(null, null);
        return keyStore;
    }

    /**
     * Rounds the bit length up to a whole number of bytes and returns it in bits, e.g. bitLength
     * 255 gives (255+7)/8 = 32 bytes, so 256; zero gives 0.
     */
    public static int getBits(BigInteger bigInteger) {
        int bytes = (bigInteger.bitLength() + 7) / 8;
        return bytes * 8;
    }

    /**
     * Builds prefix + algo + "_" + usage + "_" + index, e.g. algo "SM2", index 3, type 1 gives the
     * prefix followed by "SM2_SIGN_3". Any type other than 0, 1 or 2 throws before any store
     * access.
     */
    private static String getLabel(String algo, int index, int type) {
        StringBuilder buffer = new StringBuilder();
        buffer.append(KEY_LABEL).append(algo);
        if (type == 0) {
            buffer.append("_").append(KEY_TYPE_COMM);
        } else if (type == 1) {
            buffer.append("_").append(KEY_TYPE_SIGN);
        } else if (type == 2) {
            buffer.append("_").append(KEY_TYPE_ENC);
        } else {
            throw new RuntimeCryptoException("Invalid type : " + type);
        }
        buffer.append("_").append(index);
        return buffer.toString();
    }

    /**
     * Does two separate lookups, each loading its own key store. If either the certificate or the
     * private key is missing, its RuntimeCryptoException propagates and no pair is returned.
     */
    public static KeyPair getInternalKeyPair(String algo, int index, int type)
            throws RuntimeCryptoException {
        PublicKey publicKey = getInternalPublicKey(algo, index, type);

        PrivateKey privateKey = getInternalPrivateKey(algo, index, type);
        return new KeyPair(publicKey, privateKey);
    }

    public static PublicKey getInternalPublicKey(String algo, int index,
                                                 int type)
            throws RuntimeCryptoException {
        // The label is built outside the try, so an invalid-type exception escapes unwrapped.
        String label = getLabel(algo, index, type);
        try {
            KeyStore keyStore = getKeyStore();
            // The public key comes from the certificate entry under the label, not from the key
            // entry.
            Certificate certificate = keyStore.getCertificate(label);
            if (certificate == null) {
                throw new RuntimeCryptoException(label
                        + " key pair is not existing");
            }

            return certificate.getPublicKey();
        } catch (RuntimeCryptoException e) {
            // Rethrown as is so the "not existing" message is not wrapped inside the generic
            // failure message below.
            throw e;
        } catch (Exception e) {
            throw new RuntimeCryptoException("Fail to get internal key pair " + label, e);
        }
    }

    public static PrivateKey getInternalPrivateKey(String algo, int index,
                                                   int type)
            throws RuntimeCryptoException {
        String label = getLabel(algo, index, type);
        try {
            KeyStore keyStore = getKeyStore();
            // Key entries are read with a null password. If the entry is not a private key, the
            // cast below throws ClassCastException, which the generic catch wraps.
            Key key = keyStore.getKey(label, null);
            if (key == null) {
                throw new RuntimeCryptoException(label
                        + " key pair is not existing");
            }

            return (PrivateKey) key;
        } catch (RuntimeCryptoException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeCryptoException("Fail to get internal key pair " + label, e);
        }
    }

    /**
     * Get-or-create: if a key already sits under the label, it is returned as stored, and algo,
     * curve and keyLength are used only for the label. With no catch for RuntimeCryptoException,
     * every failure arrives wrapped in the generic message.
     */
    public static KeyPair genInternalKeyPair(String algo, String curve,
                                             int index, int type, int keyLength)
            throws RuntimeCryptoException {
        String label = getLabel(algo, index, type);
        try {
            KeyStore keyStore = getKeyStore();
            Key key = keyStore.getKey(label, null);
            if (key == null) {
                KeyPair keyPair = generateKeyPair(algo, curve, keyLength);
                Certificate certificate = getCert(keyPair.getPublic(),
                        keyPair.getPrivate());
                // The same certificate is stored both as a certificate entry, which the get
                // methods read, and as the one-element chain of the key entry.
                keyStore.setCertificateEntry(label, certificate);
                keyStore.setKeyEntry(label, keyPair.getPrivate(), null,
                        new Certificate[]{certificate});
                // store persists the new entries and load refreshes the instance, so the following
                // getKey and getCertificate read what the store now holds.
                keyStore.store(null, null);
                keyStore.load(null, null);
            }
            key = keyStore.getKey(label, null);
            Certificate certificate = keyStore.getCertificate(label);
            return new KeyPair(certificate.getPublicKey(), (PrivateKey) key);
        } catch (Exception e) {
            throw new RuntimeCryptoException("Fail to get internal key pair " + label, e);
        }
    }

    /**
     * Refuses to overwrite: an existing key under the label aborts before anything is written.
     * That "existing" exception is caught by the generic catch, so callers receive it as the cause
     * of a wrapped RuntimeCryptoException.
     */
    public static void importKeyPair(String algo, int index, int type,
                                     KeyPair keyPair)
            throws RuntimeCryptoException {
        String label = getLabel(algo, index, type);
        try {
            KeyStore keyStore = getKeyStore();
            Key key = keyStore.getKey(label, null);
            if (key != null) {
                throw new RuntimeCryptoException(label
                        + " key pair is existing");
            }

            // A self-signed certificate is made from the given pair, so getCert's key-type rules
            // decide which pairs can be imported.
            Certificate certificate = getCert(keyPair.getPublic(),
                    keyPair.getPrivate());
            keyStore.setCertificateEntry(label, certificate);
            keyStore.setKeyEntry(label, keyPair.getPrivate(), null,
                    new Certificate[]{certificate});
            keyStore.store(null, null);
            keyStore.load(null, null);
        } catch (Exception e) {
            throw new RuntimeCryptoException("Fail to get internal key pair " + label, e);
        }
    }

    /**
     * Creates a pair in memory only, without storing it. A non-null curve selects a named-curve
     * spec and keyLength is then ignored; a null curve initialises by keyLength.
     */
    public static KeyPair generateKeyPair(String algorithm, String curve, int keyLength)
            throws RuntimeCryptoException {
        try {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(algorithm, "TASS");

            if (curve != null) {
                ECNamedCurveGenParameterSpec ecKeyParameterSpec = new ECNamedCurveGenParameterSpec(curve);
                keyPairGenerator.initialize(ecKeyParameterSpec);
            } else {
                keyPairGenerator.initialize(keyLength);
            }
            return keyPairGenerator.generateKeyPair();
        } catch (Exception e) {
            throw new RuntimeCryptoException("Fail to generate keyPair ", e);
        }
    }

    /**
     * Secret keys always use the COMM usage (type 0) in their label. A non-secret entry fails the
     * cast and is wrapped by the generic catch.
     */
    public static SecretKey getInternalKey(String algo, int index)
            throws RuntimeCryptoException {
        String label = getLabel(algo, index, 0);
        try {
            KeyStore keyStore = getKeyStore();
            Key key = keyStore.getKey(label, null);
            if (key == null) {
                throw new RuntimeCryptoException(label
                        + " key pair is not existing");
            }

            return (SecretKey) key;
        } catch (RuntimeCryptoException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeCryptoException("Fail to get internal key " + label, e);
        }
    }

    /**
     * Get-or-create for secret keys: an existing entry is returned unchanged, whatever keyLength
     * is. A new key is stored with null password and null chain, then persisted and reloaded
     * before it is read back.
     */
    public static SecretKey genInternalKey(String algo, int index, int keyLength)
            throws RuntimeCryptoException {
        String label = getLabel(algo, index, 0);
        try {
            KeyStore keyStore = getKeyStore();
            Key key = keyStore.getKey(label, null);
            if (key == null) {
                KeyGenerator keyGenerator = KeyGenerator.getInstance(algo, "TASS");
                keyGenerator.init(keyLength);
                key = keyGenerator.generateKey();
                keyStore.setKeyEntry(label, key, null, null);
                keyStore.store(null, null);
                keyStore.load(null, null);
            }
            key = keyStore.getKey(label, null);

            return (SecretKey) key;
        } catch (Exception e) {
            throw new RuntimeCryptoException("Fail to get internal key " + label, e);
        }
    }

    /**
     * Generates a secret key in memory without touching the key store.
     */
    public static SecretKey generateKey(String algorithm, int keyLength)
            throws RuntimeCryptoException {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(algorithm, "TASS");
            keyGenerator.init(keyLength);
            return keyGenerator.generateKey();
        } catch (Exception e) {
            throw new RuntimeCryptoException("Fail to generate key ", e);
        }
    }

    /**
     * A new Cipher is created per call, and the whole input is processed in one doFinal. The
     * algorithm string is passed straight to Cipher.getInstance and no parameters are given to
     * init.
     */
    public static byte[] encrypt(Key key, String algorithm, byte[] data)
            throws RuntimeCryptoException {
        try {
            Cipher cipher = Cipher.getInstance(algorithm, "TASS");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new RuntimeCryptoException("Fail to encrypt ", e);
        }
    }

    /**
     * Mirror of encrypt in DECRYPT_MODE, again with a new Cipher per call and one doFinal over the
     * whole input.
     */
    public static byte[] decrypt(Key key, String algorithm, byte[] data)
            throws RuntimeCryptoException {
        try {
            Cipher cipher = Cipher.getInstance(algorithm, "TASS");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new RuntimeCryptoException("Fail to decrypt ", e);
        }
    }

    /**
     * One-shot signature over the whole data array with a fresh Signature instance.
     */
    public static byte[] sign(String algo, PrivateKey key, byte[] data)
            throws RuntimeCryptoException {
        try {
            Signature signature = Signature.getInstance(algo, "TASS");
            signature.initSign(key);
            signature.update(data);
            return signature.sign();
        } catch (Exception e) {
            throw new RuntimeCryptoException("Fail to signature ", e);
        }
    }

    /**
     * A signature mismatch returns false, while failures such as an unknown algorithm or an
     * unusable key are thrown wrapped.
     */
    public static boolean verify(String algo, PublicKey key,
                                 byte[] data, byte[] value)
            throws RuntimeCryptoException {
        try {
            Signature signature = Signature.getInstance(algo, "TASS");
            signature.initVerify(key);
            signature.update(data);
            return signature.verify(value);
        } catch (Exception e) {
            throw new RuntimeCryptoException("Fail to signature ", e);
        }
    }

    /**
     * Declares no throws clause yet throws RuntimeCryptoException, which therefore has to be
     * unchecked.
     */
    public static byte[] mac(String algo, SecretKey key, byte[] data) {
        try {
            Mac mac = Mac.getInstance(algo, "TASS");
            mac.init(key);
            return mac.doFinal(data);
        } catch (Exception e) {
            throw new RuntimeCryptoException("Fail to signature ", e);
        }
    }

    /**
     * Expects keyData in the X.509 SubjectPublicKeyInfo encoding that X509EncodedKeySpec takes.
     */
    public static PublicKey transPublicKey(String algo, byte[] keyData) {
        try {
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(keyData);
            KeyFactory keyFactory = KeyFactory.getInstance(algo, "TASS");
            return keyFactory.generatePublic(x509EncodedKeySpec);
        } catch (Exception e) {
            throw new RuntimeCryptoException("Fail to translate public key ", e);
        }
    }

    /**
     * Expects keyData in the PKCS#8 encoding that PKCS8EncodedKeySpec takes.
     */
    public static PrivateKey transPrivateKey(String algo, byte[] keyData) {
        try {
            PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(keyData);
            KeyFactory keyFactory = KeyFactory.getInstance(algo, "TASS");
            return keyFactory.generatePrivate(pkcs8EncodedKeySpec);
        } catch (Exception e) {
            throw new RuntimeCryptoException("Fail to translate private key ", e);
        }
    }

    /**
     * Builds a self-signed X.509 certificate for the pair and throws plain Exception on failure,
     * leaving wrapping to its callers.
     */
    public static Certificate getCert(PublicKey pubKey, PrivateKey privKey)
            throws Exception {
        String algo = null;
        // Picks the signature algorithm from the public key's class. Key types other than the
        // three checked are rejected, which limits what genInternalKeyPair and importKeyPair can
        // store.
        if (pubKey instanceof TassRSAPublicKey) {
            algo = "SHA256WithRSA";
        } else if (pubKey instanceof TASM2PublicKey) {
            algo = "SM3WithSM2";
        } else if (pubKey instanceof TAECPublicKey) {
            algo = "SHA256WithECDSA";
        } else {
            throw new Exception("invalid key:" + pubKey.getClass());
        }

        // BigInteger(1, ser) reads the 16 random bytes as a positive number, so the serial is
        // non-negative and at most 128 bits.
        byte[] ser = new byte[16];
        SecureRandom random = new SecureRandom();
        random.nextBytes(ser);
        Calendar cal = Calendar.getInstance();
        // The validity runs from now until one year later.
        cal.add(Calendar.YEAR, 1);

        SubjectPublicKeyInfo bcPk = SubjectPublicKeyInfo.getInstance(pubKey
                .getEncoded());
        // Issuer and subject use the same fixed name, which makes the certificate self-issued; it
        // is signed with privKey.
        X509v3CertificateBuilder certGen = new X509v3CertificateBuilder(new X500Name("CN=PUBLIC KEY CERT,C=CN"), new BigInteger(1, ser), new Date(),
                cal.getTime(), new X500Name("CN=PUBLIC KEY CERT,C=CN"), bcPk);

        X509CertificateHolder certHolder = certGen.build(new JcaContentSignerBuilder(algo).build(privKey));

        // Re-parses the encoded certificate through the provider's X.509 CertificateFactory,
        // giving a java.security.cert.Certificate that KeyStore entries accept.
        CertificateFactory cFact = CertificateFactory.getInstance("X.509", "TASS");
        ByteArrayInputStream bIn = new ByteArrayInputStream(certHolder.getEncoded());
        return cFact.generateCertificate(bIn);
    }
}
