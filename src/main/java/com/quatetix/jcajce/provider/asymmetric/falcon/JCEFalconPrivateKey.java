/*
 * Holds a Falcon private key as security level, key length and raw key bytes, together with the
 * address of the HSM that uses it. The values come from a PKCS#8 structure, from a bare
 * DilithiumPrivateKey structure, or directly from the key pair generator. getEncoded writes them
 * back as PKCS#8 under the falcon identifier. DigestSignatureSpi reads the level, length, bytes
 * and address through the getters to build the device key for signing.
 */
package com.quatetix.jcajce.provider.asymmetric.falcon;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import com.quatetix.asn1.postquantum.DilithiumPrivateKey;
import com.quatetix.asn1.postquantum.PQObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import com.quatetix.crypto.params.SwKeyParams;
import com.quatetix.jcajce.provider.hsm.HsmPKCS8EncodedKeySpec;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

/**
 * An Falcon Private Key
 */
public class JCEFalconPrivateKey
        implements PrivateKey, SwKeyParams {
    private int securityLevel;
    private int keyLength;
    private byte[] keyData;
    private String hsmIP;

    public JCEFalconPrivateKey(int securityLevel, int keyLength, byte[] keyData, String hsmIP) {
        this.hsmIP = hsmIP;
        this.securityLevel = securityLevel;
        this.keyLength = keyLength;
        this.keyData = keyData;
    }

    /**
     * The PKCS#8 path is tried first. Any exception there, including the identifier mismatch
     * thrown inside the try, leads to a second attempt that reads the whole encoding as a
     * DilithiumPrivateKey. If both fail, the reported message and cause are those of the first
     * attempt.
     */
    public JCEFalconPrivateKey(PKCS8EncodedKeySpec keySpec) {
        byte[] keyData = keySpec.getEncoded();
        try {
            PrivateKeyInfo keyInfo = PrivateKeyInfo.getInstance(keyData);

            if (!PQObjectIdentifiers.falcon.equals(keyInfo.getPrivateKeyAlgorithm().getAlgorithm())) {
                throw new IllegalArgumentException("algorithm identifier " + keyInfo.getPrivateKeyAlgorithm().getAlgorithm() + " in key not recognised");
            }

            this.init(new DilithiumPrivateKey(keyInfo.getPrivateKey()));
        } catch (Exception e) {
            try {
                DilithiumPrivateKey privateKey = DilithiumPrivateKey.getInstance(keyData);
                this.init(privateKey);
            } catch (Exception ex) {
                throw new IllegalArgumentException("unable to process key spec: " + e.getMessage(), e);
            }
        }
        // The HSM address is kept only when the spec is the HSM subtype; a plain
        // PKCS8EncodedKeySpec leaves it null.
        if (keySpec instanceof HsmPKCS8EncodedKeySpec) {
            hsmIP = ((HsmPKCS8EncodedKeySpec) keySpec).getHsmIP();
        }
    }

    /**
     * No identifier check is done here and the HSM address stays null;
     * KeyFactorySpi.generatePrivate checks the identifier before calling.
     */
    public JCEFalconPrivateKey(PrivateKeyInfo keyInfo) {
        this.init(new DilithiumPrivateKey(keyInfo.getPrivateKey()));
    }

    public JCEFalconPrivateKey(PrivateKeyInfo keyInfo, String hsmIP) {
        this(keyInfo);
        this.hsmIP = hsmIP;
    }

    public JCEFalconPrivateKey(DilithiumPrivateKey privateKey) {
        this.init(privateKey);
    }

    public JCEFalconPrivateKey(DilithiumPrivateKey privateKey, String hsmIP) {
        this.init(privateKey);
        this.hsmIP = hsmIP;
    }

    private void init(DilithiumPrivateKey privateKey) {
        this.securityLevel = privateKey.getSecurityLevel();
        this.keyLength = privateKey.getKeyLength();
        this.keyData = privateKey.getKeyData();
    }

    /**
     * return the key identity
     */
    @Override
    public int getKeyIndex() {
        // No key index or key type is tracked, so both getters return -1 for every key.
        return -1;
    }

    /**
     * return the key type
     */
    @Override
    public int getKeyType() {
        return -1;
    }

    /**
     * return the key bits
     */
    @Override
    public int getBits() {
        // Reports the stored key length as the bit count, without converting it.
        return this.keyLength;
    }

    /**
     * return hsm ip
     */
    @Override
    public String getHsmIP() {
        return this.hsmIP;
    }

    @Override
    public String getAlgorithm() {
        return "Falcon";
    }

    public String getFormat() {
        return "PKCS#8";
    }

    public int getSecurityLevel() {
        return securityLevel;
    }

    public int getKeyLength() {
        return keyLength;
    }

    /**
     * Returns the stored array itself, so a caller that changes it also changes this key, its hash
     * code and its equality.
     */
    public byte[] getKeyData() {
        return keyData;
    }

    /**
     * The values are wrapped in a PrivateKeyInfo under the falcon identifier and DER-encoded; on
     * an IOException the stack trace is printed and null is returned.
     */
    public byte[] getEncoded() {

        try {
            PrivateKeyInfo pki = new PrivateKeyInfo(
                    new AlgorithmIdentifier(PQObjectIdentifiers.falcon),
                    new DilithiumPrivateKey(this.securityLevel, this.keyLength, this.keyData));
            return pki.toASN1Primitive().getEncoded("DER");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The hash uses only the key bytes. equals adds level and length but not the HSM address, so
     * two keys that differ only in address are equal, and this stays consistent with the hash.
     */
    public int hashCode() {
        return Arrays.hashCode(this.getKeyData());
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof JCEFalconPrivateKey)) {
            return false;
        } else {
            JCEFalconPrivateKey key = (JCEFalconPrivateKey) o;
            return Arrays.equals(this.keyData, key.getKeyData()) && this.securityLevel == key.getSecurityLevel() && this.keyLength == key.getKeyLength();
        }
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        String nl = System.getProperty("line.separator");
        buf.append("External Falcon Private Key").append(nl);
        buf.append("securityLevel:").append(this.securityLevel).append(nl);
        buf.append("keyLength: ").append(this.keyLength).append(nl);
        // The key bytes are masked so that printing this key does not reveal them.
        buf.append("keyData: ").append("[hidden]").append(nl);
        buf.append("hsmIP:").append(this.hsmIP).append(nl);
        return buf.toString();
    }
}
