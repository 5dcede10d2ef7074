/*
 * Exposes keys held in the slots of a hardware security module through the JCA KeyStore interface.
 * Each alias names an algorithm, a sign or enc role and a slot number rather than a stored entry.
 * engineLoad must run first: it binds the shared device instance and, for device type 1, an HSM
 * address, and checkState requires both before the other supported operations. KeyStoreParameter
 * parses each alias into an algorithm, a key type and an index. Listing and lookup read the
 * device's per-algorithm status arrays, setEntry sends GenerateKeyEntry or ImportKeyEntry to the
 * matching device call, and getEntry returns key objects built through the SwxaJCE provider. The
 * stream-based load and store, the certificate and creation-date methods, and the Key-based
 * methods throw CryptoRuntimeException.
 */
package com.quatetix.jcajce.provider.keystore.swkshsm;

import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.CryptoRuntimeException;
import com.quatetix.devicev4.api.HSMStatus;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.IRSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.IRSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefPrivateKeyEx;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefPrivateKeyLite;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefPublicKeyEx;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefPublicKeyLite;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.devicev4.util.IpUtil;
import com.quatetix.jcajce.provider.hsm.HsmKeyParameter;
import com.quatetix.util.KeyUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class HSMKeyStore extends KeyStoreSpi {
    /**
     * Device handle taken from SwxaDeviceFactory by engineLoad. It stays null until a load
     * succeeds, and checkState rejects calls while it is null.
     */
    private ISDSCrypto crypto;
    /**
     * Set only when the device type is 1. It is passed to sync imports and to every delete call,
     * so on other device types those calls receive null.
     */
    private String hsmIP;

    /**
     * Null and zero-length arrays are rejected alike, so an empty key blob fails before any decode
     * attempt is made.
     */
    private static void checkArgument(byte[] data, String msg) {
        if (data == null || data.length == 0) {
            throw new IllegalArgumentException(msg);
        }
    }

    private static void checkArgument(Object object, String msg) {
        if (object == null) {
            throw new IllegalArgumentException(msg);
        }
    }

    /**
     * Guard at the start of every supported operation except engineLoad. Device type 1 also needs
     * an address that passed checkIP during engineLoad.
     */
    private void checkState() {
        if (crypto == null || (crypto.getConfig().getDevice() == 1 && hsmIP == null)) {
            throw new CryptoRuntimeException("Please call load() first");
        }
    }

    /**
     * Turns one algorithm's status array into alias strings, one for each nonzero entry. For SYM,
     * position i yields "SYMM" plus i+1. For the other algorithms two positions share one key
     * number, with even positions as Sign and odd ones as Enc. The names parse back through
     * KeyStoreParameter because its matching ignores case.
     */
    private List<String> getKeyStatusString(KeyStoreParameter.Alias alias) {
        int[] status;
        try {
            status = crypto.getKeyStatus(alias.getAlgorithmType());
        } catch (CryptoException e) {
            // A device error here reaches the caller as an unchecked invalid-argument failure, not
            // as a checked exception.
            throw new IllegalArgumentException("Invalid alias : " + alias);
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < status.length; i++) {
            if (status[i] != 0) {
                if (alias == KeyStoreParameter.Alias.SYM) {
                    list.add(alias.getAlgorithm() + (i + 1));
                } else {
                    // Worked case: i=0 gives 1%2=1, so "Sign", and (0+2)/2=1, so "RSASign1". i=1
                    // gives "RSAEnc1", i=2 gives "RSASign2", and i=3 gives 4%2=0 and 5/2=2, so
                    // "RSAEnc2".
                    list.add(alias.getAlgorithm() + ((i + 1) % 2 == 0 ? "Enc" : "Sign") + (i + 2) / 2);
                }
            }
        }
        return list;
    }

    /**
     * Builds the occupied aliases in the order RSA, SM2, ECDSA and then symmetric, with ECDSA only
     * on device type 1. engineAliases and engineSize rebuild this list on each call, so each call
     * costs one status query per algorithm.
     */
    private List<String> getAllKeyStatusString() {
        List<String> allList = new ArrayList<>();
        List<KeyStoreParameter.Alias> aliasArray = new ArrayList<>();
        aliasArray.add(KeyStoreParameter.Alias.RSA);
        aliasArray.add(KeyStoreParameter.Alias.SM2);
        if (crypto.getConfig().getDevice() == 1) {
            aliasArray.add(KeyStoreParameter.Alias.ECDSA);
        }
        aliasArray.add(KeyStoreParameter.Alias.SYM);
        for (KeyStoreParameter.Alias alias1 : aliasArray) {
            List<String> status = getKeyStatusString(alias1);
            allList.addAll(status);
        }
        return allList;
    }

    @Override
    public void engineLoad(KeyStore.LoadStoreParameter loadStoreParameter) throws IOException, NoSuchAlgorithmException,
            CertificateException {
        // The factory must already hold a device instance. A null result ends the load with
        // CryptoRuntimeException and leaves crypto null.
        crypto = SwxaDeviceFactory.getExistInstance();
        if (crypto == null) {
            throw new CryptoRuntimeException("Crypto is null , is use a soft device");
        }
        // Only HSMLoadStoreParameter is accepted. On device types other than 1 its address is
        // ignored and hsmIP keeps whatever value it already had.
        if (loadStoreParameter instanceof HSMLoadStoreParameter) {
            if (crypto.getConfig().getDevice() == 1) {
                hsmIP = ((HSMLoadStoreParameter) loadStoreParameter).getHsmIP();
                // A CryptoException from the check clears hsmIP so checkState keeps refusing the
                // store, then it is rethrown as IOException with the cause attached.
                try {
                    checkIP(hsmIP);
                } catch (CryptoException e) {
                    hsmIP = null;
                    throw new IOException("The hsmIP should be in HSM List", e);
                }
            }
        } else {
            throw new CryptoRuntimeException("LoadStoreParameter should be HSMLoadStoreParameter");
        }
    }

    @Override
    public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam)
            throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException {
        // protParam is ignored. No key bytes are read from the device here; the returned keys are
        // whatever the SwxaJCE generators produce for the slot.
        checkState();
        if (!engineContainsAlias(alias)) {
            throw new KeyStoreException(alias + " is not existing");
        }
        KeyStoreParameter parameter = new KeyStoreParameter(alias);
        // "SYMM" is the algorithm of the SYM alias. Any other algorithm is RSA, SM2 or ECDSA and
        // is used directly as the KeyPairGenerator algorithm name.
        if (parameter.getAlgorithm().equals("SYMM")) {
            KeyGenerator generator = null;
            try {
                generator = KeyGenerator.getInstance("SM4", "SwxaJCE");
            } catch (NoSuchProviderException e) {
                throw new CryptoRuntimeException(e);
            }
            // The slot index is shifted left by 16 and handed over as the size argument. For
            // example, index 3 gives 3<<16 = 196608. How that value is read is up to the SwxaJCE
            // provider.
            generator.init(parameter.getHsmKeyParameter().getsIndex() << 16);
            SecretKey secretKey = generator.generateKey();
            return new ExportKeyEntry(alias, secretKey);
        }
        KeyPairGenerator generator = null;
        try {
            generator = KeyPairGenerator.getInstance(parameter.getAlgorithm(), "SwxaJCE");
        } catch (NoSuchProviderException e) {
            throw new CryptoRuntimeException(e);
        }
        // The same shifted-index value is passed to the key pair generator as the slot index.
        generator.initialize(parameter.getHsmKeyParameter().getsIndex() << 16);
        KeyPair keyPair = generator.generateKeyPair();
        return new ExportKeyEntry(alias, keyPair);
    }

    @Override
    public void engineSetEntry(String alias, KeyStore.Entry entry, KeyStore.ProtectionParameter protParam)
            throws KeyStoreException {
        // Only this class's two entry types are accepted, and protParam is ignored.
        // GenerateKeyEntry makes the device create the key; ImportKeyEntry loads caller-supplied
        // data.
        checkState();
        if (entry instanceof GenerateKeyEntry) {
            generateKey(alias, (GenerateKeyEntry) entry);
        } else if (entry instanceof ImportKeyEntry) {
            importKey(alias, (ImportKeyEntry) entry);
        } else {
            throw new KeyStoreException("Invalid entry:" + entry.getClass());
        }
    }

    private void generateKey(String alias, GenerateKeyEntry keyEntry) throws KeyStoreException {
        // An occupied slot blocks generation unless override is set. engineContainsAlias also
        // validates the alias, so a bad alias fails here first.
        if (engineContainsAlias(alias) && !keyEntry.isOverride()) {
            throw new KeyStoreException("Key[" + alias + "] has already existing");
        }
        KeyStoreParameter parameter = new KeyStoreParameter(alias);
        int keyIndex = parameter.getHsmKeyParameter().getKeyIndex();
        int keyType = parameter.getHsmKeyParameter().getKeyType();
        // The key size goes to the device as the key length. No hsmIP is passed on this path,
        // unlike imports with sync and deletes.
        int keyLength = keyEntry.getKeySize();
        try {
            if (parameter.getAlgorithm().equals("RSA")) {
                crypto.generateRSAKeyPair(keyIndex, keyType, keyLength);
            } else if (parameter.getAlgorithm().equals("SM2")) {
                crypto.generateSM2KeyPair(keyIndex, keyType, keyLength);
            } else if (parameter.getAlgorithm().equals("ECDSA")) {
                // curveType is 0 when the two-argument GenerateKeyEntry constructor was used.
                int curveType = keyEntry.getCurveType();
                crypto.generateECDSAKeyPair(keyIndex, keyType, keyLength, curveType);
            } else { //SYM
                // Symmetric keys are addressed by getsIndex alone. Asymmetric keys use getKeyIndex
                // together with the sign or enc key type.
                crypto.generateKey(parameter.getHsmKeyParameter().getsIndex(), keyLength);
            }
        } catch (CryptoException e) {
            throw new KeyStoreException("Generate key error", e);
        }
    }

    private void importKey(String alias, ImportKeyEntry keyEntry) throws KeyStoreException {
        // Uses the same override rule as generateKey. Any failure from here on, including empty
        // data and decode errors, is wrapped as "Import key error".
        if (engineContainsAlias(alias) && !keyEntry.isOverride()) {
            throw new KeyStoreException("Key[" + alias + "] has already existing");
        }
        KeyStoreParameter parameter = new KeyStoreParameter(alias);
        int keyIndex = parameter.getHsmKeyParameter().getKeyIndex();
        int keyType = parameter.getHsmKeyParameter().getKeyType();
        try {
            if (parameter.getAlgorithm().equals("RSA")) {
                importRSAKeyPair(keyIndex, keyType, keyEntry);
            } else if (parameter.getAlgorithm().equals("SM2")) {
                importSM2KeyPair(keyIndex, keyType, keyEntry);
            } else if (parameter.getAlgorithm().equals("ECDSA")) {
                importECDSAKeyPair(keyIndex, keyType, keyEntry);
            } else {
                importSymmKey(parameter.getHsmKeyParameter().getsIndex(), keyEntry);
            }
        } catch (Exception e) {
            throw new KeyStoreException("Import key error", e);
        }
    }


    /**
     * Each blob is tried in three formats in turn: the Lite struct encoding, then Ex, then DER
     * converted by KeyUtil. Only a failure of the DER conversion escapes. The public and private
     * blobs are decoded independently, so they may use different formats.
     */
    private void importRSAKeyPair(int keyIndex, int keyType, ImportKeyEntry keyEntry) throws CryptoException {
        checkArgument(keyEntry.getPublicKeyData(), "Public key data is empty");
        checkArgument(keyEntry.getPrivateKeyData(), "Private key data is empty");
        IRSArefPublicKey rsaPublicKey;
        try {
            rsaPublicKey = new RSArefPublicKeyLite();
            rsaPublicKey.decode(keyEntry.getPublicKeyData());
        } catch (Exception e) {
            try {
                rsaPublicKey = new RSArefPublicKeyEx();
                rsaPublicKey.decode(keyEntry.getPublicKeyData());
            } catch (Exception e2) {
                rsaPublicKey = KeyUtil.transRSAPubKeyDER2GM(keyEntry.getPublicKeyData());
            }
        }
        IRSArefPrivateKey rsaPrivateKey;
        try {
            rsaPrivateKey = new RSArefPrivateKeyLite();
            rsaPrivateKey.decode(keyEntry.getPrivateKeyData());
        } catch (Exception e) {
            try {
                rsaPrivateKey = new RSArefPrivateKeyEx();
                rsaPrivateKey.decode(keyEntry.getPrivateKeyData());
            } catch (Exception e2) {
                rsaPrivateKey = KeyUtil.transRSAPriKeyDER2GM(keyEntry.getPrivateKeyData());
            }
        }
        // With sync set, the pair is sent along with hsmIP. ImportKeyEntry never allows sync
        // together with override.
        if (keyEntry.isSync()) {
            crypto.rsaSyncImportKeyPair(keyIndex, keyType, rsaPublicKey, rsaPrivateKey, hsmIP);
        } else {
            crypto.rsaImportKeyPair(keyIndex, keyType, rsaPublicKey, rsaPrivateKey);
        }
    }

    /**
     * SM2 blobs are tried first as the device's struct encoding and then as DER converted by
     * KeyUtil. A KeyUtil failure escapes to importKey.
     */
    private void importSM2KeyPair(int keyIndex, int keyType, ImportKeyEntry keyEntry) throws CryptoException {
        checkArgument(keyEntry.getPublicKeyData(), "Public key data is empty");
        checkArgument(keyEntry.getPrivateKeyData(), "Private key data is empty");

        SM2refPublicKey sm2PublicKey;
        try {
            sm2PublicKey = new SM2refPublicKey();
            sm2PublicKey.decode(keyEntry.getPublicKeyData());
        } catch (Exception e) {
            sm2PublicKey = KeyUtil.sm2PubKeyDER2GM(keyEntry.getPublicKeyData());
        }

        SM2refPrivateKey sm2PrivateKey;
        try {
            sm2PrivateKey = new SM2refPrivateKey();
            sm2PrivateKey.decode(keyEntry.getPrivateKeyData());
        } catch (Exception e) {
            sm2PrivateKey = KeyUtil.sm2PriKeyDER2GM(keyEntry.getPrivateKeyData());
        }

        if (keyEntry.isSync()) {
            crypto.sm2SyncImportKeyPair(keyIndex, keyType, sm2PublicKey, sm2PrivateKey, hsmIP);
        } else {
            crypto.sm2ImportKeyPair(keyIndex, keyType, sm2PublicKey, sm2PrivateKey);
        }

    }

    /**
     * ECDSA blobs use the same two-step decode as SM2: struct encoding first, then DER through
     * KeyUtil.
     */
    private void importECDSAKeyPair(int keyIndex, int keyType, ImportKeyEntry keyEntry) throws CryptoException {
        checkArgument(keyEntry.getPublicKeyData(), "Public key data is empty");
        checkArgument(keyEntry.getPrivateKeyData(), "Private key data is empty");

        ECDSArefPublicKey ecdsaPublicKey;
        try {
            ecdsaPublicKey = new ECDSArefPublicKey();
            ecdsaPublicKey.decode(keyEntry.getPublicKeyData());
        } catch (Exception e) {
            ecdsaPublicKey = KeyUtil.transECDSAPublicKeyDER2GM(keyEntry.getPublicKeyData());
        }

        ECDSArefPrivateKey ecdsaPrivateKey;
        try {
            ecdsaPrivateKey = new ECDSArefPrivateKey();
            ecdsaPrivateKey.decode(keyEntry.getPrivateKeyData());
        } catch (Exception e) {
            ecdsaPrivateKey = KeyUtil.transECDSAPrivateKeyDER2GM(keyEntry.getPrivateKeyData());
        }

        if (keyEntry.isSync()) {
            crypto.ecdsaSyncImportKeyPair(keyIndex, keyType, ecdsaPublicKey, ecdsaPrivateKey, hsmIP);
        } else {
            crypto.ecdsaImportKeyPair(keyIndex, keyType, ecdsaPublicKey, ecdsaPrivateKey);
        }

    }

    /**
     * keyIndex here receives getsIndex from importKey. Without sync, the secret bytes are loaded
     * through inputKEK into that index.
     */
    private void importSymmKey(int keyIndex, ImportKeyEntry keyEntry) throws CryptoException {
        checkArgument(keyEntry.getSecretKeyData(), "Symm key data is empty");
        if (keyEntry.isSync()) {
            crypto.syncImportKey(keyIndex, keyEntry.getSecretKeyData(), hsmIP);
        } else {
            crypto.inputKEK(keyIndex, keyEntry.getSecretKeyData());
        }
    }

    /**
     * Blank addresses are rejected; otherwise the address is accepted when any label returned by
     * getDeviceStatus ends with "Ip=" and it, as the pool writes them, so part of a longer address
     * does not match.
     */
    private void checkIP(String ip) throws CryptoException {
        if (ip == null || ip.trim().isEmpty()) {
            throw new CryptoRuntimeException("ip should be in HSM List");
        }
        Map<String, HSMStatus> status = crypto.getDeviceStatus();
        for (String hsmLabel : status.keySet()) {
            if (hsmLabel.endsWith("Ip=" + ip)) {
                return;
            }
        }
        throw new CryptoRuntimeException("ip should be in HSM List");
    }

    @Override
    public void engineDeleteEntry(String alias) throws KeyStoreException {
        // The slot must be occupied, so deleting an empty or unknown alias raises
        // KeyStoreException before any device call. Every branch passes hsmIP, which is null
        // unless the device type is 1.
        checkState();
        if (!engineContainsAlias(alias)) {
            throw new KeyStoreException(alias + " is not existing");
        }
        KeyStoreParameter parameter = new KeyStoreParameter(alias);
        String algorithm = parameter.getAlgorithm();
        int keyIndex = parameter.getHsmKeyParameter().getKeyIndex();
        int keyType = parameter.getHsmKeyParameter().getKeyType();

        try {
            if (algorithm.equals("RSA")) {
                crypto.deleteRSAKeyPair(keyIndex, keyType, hsmIP);
            } else if (algorithm.equals("SM2")) {
                crypto.deleteSM2KeyPair(keyIndex, keyType, hsmIP);
            } else if (algorithm.equals("ECDSA")) {
                crypto.deleteECDSAKeyPair(keyIndex, keyType, hsmIP);
            } else { // SYM
                crypto.deleteKey(parameter.getHsmKeyParameter().getsIndex(), hsmIP);
            }
        } catch (Exception e) {
            throw new KeyStoreException("Delete key error", e);
        }
    }

    @Override
    public Enumeration<String> engineAliases() {
        // The Enumeration walks a list built at call time, so keys created or deleted afterwards
        // do not show up in it.
        checkState();
        List<String> allList = getAllKeyStatusString();
        Iterator<String> iterator = allList.iterator();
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
        // The alias is parsed first, and an invalid one throws IllegalArgumentException. Then the
        // status array for its algorithm is read and the 1-based position from getsIndex is
        // checked. With an 8-entry array, index 9 is rejected and index 8 reads status[7]. Device
        // errors become CryptoRuntimeException.
        checkState();
        KeyStoreParameter parameter = new KeyStoreParameter(alias);
        int[] status;
        try {
            status = crypto.getKeyStatus(parameter.getAlgorithmType());
        } catch (CryptoException e) {
            throw new CryptoRuntimeException(e);
        }
        int sKeyIndex = parameter.getHsmKeyParameter().getsIndex();
        if (sKeyIndex > status.length) {
            throw new IllegalArgumentException("The keyIndex in alias is too large, alias is " + alias);
        }
        return status[sKeyIndex - 1] != 0;
    }

    @Override
    public int engineSize() {
        // Counts the occupied slots across all algorithms, the same set that engineAliases lists.
        checkState();
        List<String> allList = getAllKeyStatusString();
        return allList.size();
    }


    @Override
    public void engineLoad(InputStream stream, char[] password) throws IOException, NoSuchAlgorithmException,
            CertificateException {
        // Stream loading is refused; KeyStore.load must be given an HSMLoadStoreParameter, which
        // reaches the other engineLoad overload.
        throw new CryptoRuntimeException("Not support this function");
    }

    @Override
    public Key engineGetKey(String alias, char[] password)
            throws NoSuchAlgorithmException, UnrecoverableKeyException {
        // Keys are only handed out through engineGetEntry as ExportKeyEntry, never through getKey.
        throw new CryptoRuntimeException("Not support this function");
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        throw new CryptoRuntimeException("Not support this function");
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        throw new CryptoRuntimeException("Not support this function");
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        throw new CryptoRuntimeException("Not support this function");
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
            throws KeyStoreException {
        throw new CryptoRuntimeException("Not support this function");
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
            throws KeyStoreException {
        throw new CryptoRuntimeException("Not support this function");
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert)
            throws KeyStoreException {
        throw new CryptoRuntimeException("Not support this function");
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        throw new CryptoRuntimeException("Not support this function");
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        throw new CryptoRuntimeException("Not support this function");
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        throw new CryptoRuntimeException("Not support this function");
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) throws IOException,
            NoSuchAlgorithmException, CertificateException {
        throw new CryptoRuntimeException("Not support this function");
    }

    /**
     * The one-argument constructor rejects malformed address strings through IpUtil.ipCheck. The
     * no-argument one leaves the address null, and checkIP then rejects it on device type 1.
     */
    public static class HSMLoadStoreParameter implements KeyStore.LoadStoreParameter {
        private String hsmIP;

        public HSMLoadStoreParameter(String hsmIP) {
            if (!IpUtil.ipCheck(hsmIP)) {
                throw new IllegalArgumentException("ipAddress format error");
            }
            this.hsmIP = hsmIP;
        }

        public HSMLoadStoreParameter() {
        }

        /**
         * No protection parameter is offered, and the store reads no password.
         */
        @Override
        public KeyStore.ProtectionParameter getProtectionParameter() {
            return null;
        }

        public String getHsmIP() {
            return hsmIP;
        }

    }

    /**
     * Request to generate a key in the alias's slot. override decides whether an occupied slot may
     * be replaced.
     */
    public static class GenerateKeyEntry implements KeyStore.Entry {
        private final boolean override;
        private final int keySize;
        /**
         * Used only for ECDSA, and stays 0 unless the three-argument constructor sets it.
         */
        private int curveType;

        public GenerateKeyEntry(boolean override, int keySize) {
            this.override = override;
            this.keySize = keySize;
        }

        public GenerateKeyEntry(boolean override, int keySize, int curveType) {
            this(override, keySize);
            this.curveType = curveType;
        }

        public int getKeySize() {
            return keySize;
        }

        public boolean isOverride() {
            return override;
        }

        public int getCurveType() {
            return curveType;
        }
    }

    /**
     * Carries either key pair data or secret data. The other fields stay null, and each import
     * method checks only the fields it needs.
     */
    public static class ImportKeyEntry implements KeyStore.Entry {
        private byte[] publicKeyData;
        private byte[] privateKeyData;
        private byte[] secretKeyData;
        private final boolean override;
        private final boolean sync;

        public ImportKeyEntry(boolean override, boolean sync, byte[] publicKeyData, byte[] privateKeyData) {
            checkArgument(publicKeyData, "Public key data should not be empty");
            checkArgument(privateKeyData, "Private key data should not be empty");
            // sync and override are mutually exclusive, so a sync import never replaces an
            // occupied slot.
            if (sync && override) {
                throw new IllegalArgumentException("Could not override when sync key");
            }
            this.override = override;
            this.sync = sync;
            this.publicKeyData = publicKeyData;
            this.privateKeyData = privateKeyData;
        }

        public ImportKeyEntry(boolean override, boolean sync, byte[] secretKeyData) {
            checkArgument(secretKeyData, "Secret key data should not be empty");
            if (sync && override) {
                throw new IllegalArgumentException("Could not override when sync key");
            }
            this.override = override;
            this.sync = sync;
            this.secretKeyData = secretKeyData;
        }

        public byte[] getPublicKeyData() {
            return publicKeyData;
        }

        public byte[] getPrivateKeyData() {
            return privateKeyData;
        }

        public byte[] getSecretKeyData() {
            return secretKeyData;
        }

        public boolean isOverride() {
            return override;
        }

        public boolean isSync() {
            return sync;
        }
    }

    /**
     * Result of engineGetEntry. isSymmetric tells which fields are set: secretKey for a symmetric
     * entry, or publicKey and privateKey for a pair.
     */
    public static class ExportKeyEntry implements KeyStore.Entry {
        private boolean isSymmetric = false;
        private PublicKey publicKey;
        private PrivateKey privateKey;
        private SecretKey secretKey;
        private final String alias;

        /**
         * Package-private, so only code in this package, such as engineGetEntry, builds these
         * entries.
         */
        ExportKeyEntry(String alias, KeyPair keyPair) {
            publicKey = keyPair.getPublic();
            privateKey = keyPair.getPrivate();
            this.alias = alias;
        }

        ExportKeyEntry(String alias, SecretKey secretKey) {
            this.secretKey = secretKey;
            this.alias = alias;
            isSymmetric = true;
        }

        public boolean isSymmetric() {
            return isSymmetric;
        }
        public PublicKey getPublicKey() {
            return publicKey;
        }
        public PrivateKey getPrivateKey() {
            return privateKey;
        }
        public SecretKey getSecretKey() {
            return secretKey;
        }
        public String getAlias() {
            return alias;
        }
    }

    /**
     * Parses an alias into the algorithm, the status-array code and an HsmKeyParameter that
     * carries the index and the key type.
     */
    private static class KeyStoreParameter {
        /**
         * Declaration order matters because the parser takes the first constant whose alias is a
         * prefix. RSASIGN and RSAENC must come before RSA, or "RSASIGN1" would match "RSA" and
         * fail on parsing "SIGN1".
         */
        private enum Alias {
            SYM("SYMM", ""),

            RSASign("RSA", "SIGN"),

            RSAENC("RSA", "ENC"),
            RSA("RSA", ""),

            SM2Sign("SM2", "SIGN"),

            SM2ENC("SM2", "ENC"),

            SM2("SM2", ""),

            ECDSASign("ECDSA", "SIGN"),

            ECDSAENC("ECDSA", "ENC"),

            ECDSA("ECDSA", "");

            private int type;
            private String algorithm;
            private String alias;

            /**
             * The alias string is the algorithm plus the role, for example "SM2ENC". The key type
             * is 1 for SIGN, 2 for ENC and 0 when no role is given.
             */
            Alias(String algorithm, String type) {
                this.algorithm = algorithm;
                this.alias = algorithm + type;
                if (type.equals("SIGN")) {
                    this.type = 1;
                } else if (type.equals("ENC")) {
                    this.type = 2;
                } else {
                    this.type = 0;
                }
            }

            public int getKeyType() {
                return type;
            }

            public String getAlgorithm() {
                return algorithm;
            }

            public String getAlias() {
                return alias;
            }

            /**
             * These codes are passed to crypto.getKeyStatus to choose which status array is read.
             */
            public int getAlgorithmType() {
                if (algorithm.equals("RSA")) {
                    return 4;
                } else if (algorithm.equals("SM2")) {
                    return 3;
                } else if (algorithm.equals("ECDSA")) {
                    return 7;
                } else if (algorithm.equals("DSA")) {
                    return 6;
                } else {
                    return 1; // SYM
                }
            }

        }

        private int algorithmType;
        private String algorithm;
        private HsmKeyParameter hsmKeyParameter;

        /**
         * Worked case: "sm2Enc3" becomes "SM2ENC3". SYMM, the RSA constants and SM2SIGN do not
         * match, SM2ENC does, and "3" parses to index 3 with key type 2 and algorithm SM2.
         * Surrounding spaces are not trimmed before parsing, so "RSA1 " fails.
         */
        public KeyStoreParameter(String alias) {
            if (alias == null || alias.trim().length() == 0) {
                throw new IllegalArgumentException("The alias should not be empty");
            }
            // Locale.ROOT keeps the upper-casing independent of the default locale, so the prefix
            // tests behave the same everywhere.
            String upperCase = alias.toUpperCase(Locale.ROOT);
            for (Alias temp : Alias.values()) {
                if (!upperCase.startsWith(temp.getAlias())) {
                    continue;
                }
                int index;
                try {
                    index = Integer.parseInt(upperCase.substring(temp.getAlias().length()));
                } catch (NumberFormatException e) {
                    // The first prefix match is final: text after it that is not a number throws
                    // instead of trying later constants, so a bare "RSA" is rejected.
                    throw new IllegalArgumentException("Invalid alias : " + alias);
                }
                algorithm = temp.getAlgorithm();
                algorithmType = temp.getAlgorithmType();
                hsmKeyParameter = new HsmKeyParameter(index, temp.getKeyType());
                break;
            }
            // Reached when no constant's alias prefixes the input, for example "SYM1", since the
            // symmetric prefix is "SYMM".
            if (hsmKeyParameter == null) {
                throw new IllegalArgumentException("Invalid alias : " + alias);
            }
        }

        public String getAlgorithm() {
            return algorithm;
        }

        public HsmKeyParameter getHsmKeyParameter() {
            return hsmKeyParameter;
        }

        public int getAlgorithmType() {
            return algorithmType;
        }
    }

}
