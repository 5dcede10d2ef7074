/*
 * Exposes one named container on an SKF device (device type 3) as a read-only KeyStoreSpi.
 * engineLoad with an SKFLoadStoreParameter must run first. It binds the existing device instance
 * and records the container name, which is the store's only alias. For that alias, engineGetKey
 * builds an SM2 key from the container's public key, and the certificate methods parse certificate
 * bytes from the container. Storing, deleting, setting entries, stream loading and creation dates
 * all throw CryptoRuntimeException.
 */
package com.quatetix.jcajce.provider.keystore.swkshsm;

import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.crypto.params.SM2KeyParameters;
import com.quatetix.crypto.params.SM2PrivateKeyParameters;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.CryptoRuntimeException;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.jcajce.provider.asymmetric.sm2.JCESM2PrivateKey;
import com.quatetix.util.BigIntegerUitl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class SKFKeyStore extends KeyStoreSpi {

    /**
     * Device handle set by engineLoad. It stays null until then, which checkState reports.
     */
    private ISDSCrypto crypto;
    /**
     * Sole alias of the store, taken from the load parameter.
     */
    private String containerName;

    // device type 3 is the SKF device
    private void checkState() {
        // Rejects use before loading, and also rejects a shared device instance whose configured
        // type is no longer 3.
        if (crypto == null || crypto.getConfig().getDevice() != 3) {
            throw new CryptoRuntimeException("Please call load() first");
        }
    }

    @Override
    public void engineLoad(KeyStore.LoadStoreParameter loadStoreParameter) throws IOException, NoSuchAlgorithmException, CertificateException {
        // Reuses the device instance that already exists rather than creating one. If none exists,
        // loading fails before the parameter is looked at.
        crypto = SwxaDeviceFactory.getExistInstance();
        if (crypto == null) {
            throw new CryptoRuntimeException("Crypto is null , is use a soft device");
        }
        // Only the SKF parameter type carries the container name, so any other type, including
        // null, is refused.
        if (!(loadStoreParameter instanceof SKFLoadStoreParameter)) {
            throw new CryptoRuntimeException("LoadStoreParameter should be SKFLoadStoreParameter");
        }
        // A wrong device type is reported as IOException, unlike the runtime exceptions of the
        // other checks.
        if (crypto.getConfig().getDevice() != 3) {
            throw new IOException("The Device type should be SKF,but is " + crypto.getConfig().getDevice());
        }
        // Only the name is recorded; whether the container exists is first found out when a key or
        // certificate is read.
        containerName = ((SKFLoadStoreParameter) loadStoreParameter).getContainerName();
    }

    @Override
    public void engineDeleteEntry(String alias) throws KeyStoreException {
        throw new CryptoRuntimeException("Not support this function");
    }

    @Override
    public Enumeration<String> engineAliases() {
        checkState();
        // Builds a one-element list, so the enumeration yields the container name once.
        final List<String> allList = new ArrayList<>();
        allList.add(containerName);
        final Iterator<String> iterator = allList.iterator();
        return new Enumeration<String>() {
            @Override
            public boolean hasMoreElements() {
                return iterator.hasNext();
            }

            @Override
            public String nextElement() {
                return iterator.next();
            }
        };
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        checkState();
        // Exact, case-sensitive match; a null alias gives false.
        return containerName.equals(alias);
    }

    @Override
    public int engineSize() {
        checkState();
        // Always one entry once loaded.
        return 1;
    }

    @Override
    public void engineLoad(InputStream stream, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException {
        throw new CryptoRuntimeException("Not support this function");
    }

    @Override
    public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
        // Needs a prior engineLoad, since containerName is read directly. Any other alias gives
        // null, and the password is not used.
        if (!containerName.equals(alias)) {
            return null;
        }
        SM2refPublicKey publicKey;
        try {
            // Device failures are wrapped in RuntimeCryptoException, so callers see neither
            // UnrecoverableKeyException nor NoSuchAlgorithmException from this step.
            publicKey = crypto.getSM2PublicKey(containerName, true);
        } catch (Exception ex) {
            throw new RuntimeCryptoException("Get SM2 public key error", ex);
        }
        // The device-reported bit length goes into both the public and private parameter objects.
        int bits = publicKey.getBits();
        BigInteger X = BigIntegerUitl.toPositiveInteger(publicKey.getX());
        BigInteger Y = BigIntegerUitl.toPositiveInteger(publicKey.getY());
        // The private scalar is fixed at one. The returned key carries the container name and
        // public coordinates, not a value read from the device.
        BigInteger D = BigInteger.ONE;
        SM2KeyParameters pub = new SM2KeyParameters(bits, false, X, Y);
        // The container name goes into the private parameters alongside the public coordinates.
        SM2PrivateKeyParameters pri = new SM2PrivateKeyParameters(null, containerName, bits, X, Y, D);
        return new JCESM2PrivateKey(pri, pub);
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        if (!containerName.equals(alias)) {
            return null;
        }
        byte[] cert;
        try {
            // Reads the container's certificate bytes; like engineGetKey, this needs a loaded
            // store.
            cert = crypto.getCertificate(containerName, true);
        } catch (Exception ex) {
            throw new RuntimeCryptoException("Get certificate error", ex);
        }

        try {
            // The "SwxaJCE" provider must be registered, or the lookup fails and is wrapped like a
            // device error.
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X509", "SwxaJCE");
            ByteArrayInputStream cIn = new ByteArrayInputStream(cert);
            // Returns every certificate found in the bytes, in order, as the chain.
            return certificateFactory.generateCertificates(cIn).toArray(new Certificate[0]);
        } catch (Exception e) {
            throw new RuntimeCryptoException("Get certificate error", e);
        }
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        if (!containerName.equals(alias)) {
            return null;
        }
        byte[] cert;
        try {
            cert = crypto.getCertificate(containerName, true);
        } catch (Exception ex) {
            throw new RuntimeCryptoException("Get certificate error", ex);
        }

        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X509", "SwxaJCE");
            ByteArrayInputStream cIn = new ByteArrayInputStream(cert);
            // Parses only the first certificate in the bytes.
            return certificateFactory.generateCertificate(cIn);
        } catch (Exception e) {
            throw new RuntimeCryptoException("Get certificate error", e);
        }
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        throw new CryptoRuntimeException("Not support this function");
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
        throw new CryptoRuntimeException("Not support this function");
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, java.security.cert.Certificate[] chain) throws KeyStoreException {
        throw new CryptoRuntimeException("Not support this function");
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
        throw new CryptoRuntimeException("Not support this function");
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        // True only for the container name.
        if (containerName.equals(alias)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        // The container alias is a key entry, and the store holds no other entries.
        return false;
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        throw new CryptoRuntimeException("Not support this function");
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException {
        throw new CryptoRuntimeException("Not support this function");
    }


    /**
     * Carries the container name into engineLoad. It rejects a null or empty name when
     * constructed, so a loaded store always has a non-empty alias.
     */
    public static class SKFLoadStoreParameter implements KeyStore.LoadStoreParameter {
        private String containerName;

        public SKFLoadStoreParameter(String containerName) {
            if (containerName == null || containerName.isEmpty()) {
                throw new IllegalArgumentException("containerName is empty");
            }
            this.containerName = containerName;
        }

        public String getContainerName() {
            return containerName;
        }

        @Override
        public KeyStore.ProtectionParameter getProtectionParameter() {
            // No protection parameter is supplied, so no PIN or password reaches the device
            // through this object.
            return null;
        }
    }

}
