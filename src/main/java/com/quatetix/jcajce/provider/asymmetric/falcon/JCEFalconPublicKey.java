/*
 * Holds a Falcon public key as security level, key length and raw key bytes, plus the address of
 * the HSM that verifies with it. It is built from an X.509 SubjectPublicKeyInfo, from a bare
 * DilithiumPublicKey structure, or from the values the key pair generator receives from the
 * device. getEncoded produces the X.509 form under the falcon identifier. DigestSignatureSpi reads
 * these values to build the device key for verification.
 */
package com.quatetix.jcajce.provider.asymmetric.falcon;

import com.quatetix.asn1.postquantum.DilithiumPublicKey;
import com.quatetix.asn1.postquantum.PQObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import com.quatetix.crypto.params.SwKeyParams;
import com.quatetix.jcajce.provider.hsm.HsmX509EncodedKeySpec;
import org.bouncycastle.util.encoders.Hex;

import java.io.IOException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

/**
 * an Falcon Public Key
 */
public class JCEFalconPublicKey
        implements PublicKey, SwKeyParams {
    private int securityLevel;
    private int keyLength;
    private byte[] keyData;
    private String hsmIP;

    public JCEFalconPublicKey(int securityLevel, int keyLength, byte[] keyData, String hsmIP) {
        this.hsmIP = hsmIP;
        this.securityLevel = securityLevel;
        this.keyLength = keyLength;
        this.keyData = keyData;
    }

    /**
     * The SubjectPublicKeyInfo path is tried first. Any exception there, the identifier mismatch
     * included, falls back to reading the whole encoding as a DilithiumPublicKey. If that also
     * fails, the first attempt's message and cause are reported, and KeyFactorySpi turns the
     * resulting IllegalArgumentException into InvalidKeySpecException.
     */
    public JCEFalconPublicKey(X509EncodedKeySpec keySpec) {
        byte[] keyData = keySpec.getEncoded();
        try {
            SubjectPublicKeyInfo keyInfo = SubjectPublicKeyInfo.getInstance(keyData);

            if (!PQObjectIdentifiers.falcon.equals(keyInfo.getAlgorithm().getAlgorithm())) {
                throw new IllegalArgumentException("algorithm identifier " + keyInfo.getAlgorithm().getAlgorithm() + " in key not recognised");
            }

            this.init(new DilithiumPublicKey(keyInfo.getPublicKeyData()));
        } catch (Exception e) {
            try {
                DilithiumPublicKey publicKey = DilithiumPublicKey.getInstance(keyData);
                this.init(publicKey);
            } catch (Exception ex) {
                throw new IllegalArgumentException("unable to process key spec: " + e.getMessage(), e);
            }
        }
        // Only the HSM spec subtype supplies an address; otherwise it stays null.
        if (keySpec instanceof HsmX509EncodedKeySpec) {
            hsmIP = ((HsmX509EncodedKeySpec) keySpec).getHsmIP();
        }
    }

    /**
     * Parses the key structure from the bit string contents, without checking the identifier and
     * without setting an address.
     */
    public JCEFalconPublicKey(SubjectPublicKeyInfo keyInfo) {
        this.init(new DilithiumPublicKey(keyInfo.getPublicKeyData()));
    }

    public JCEFalconPublicKey(SubjectPublicKeyInfo keyInfo, String hsmIP) {
        this(keyInfo);
        this.hsmIP = hsmIP;
    }

    public JCEFalconPublicKey(DilithiumPublicKey publicKey) {
        this.init(publicKey);
    }

    public JCEFalconPublicKey(DilithiumPublicKey publicKey, String hsmIP) {
        this.init(publicKey);
        this.hsmIP = hsmIP;
    }

    private void init(DilithiumPublicKey publicKey) {
        this.securityLevel = publicKey.getSecurityLevel();
        this.keyLength = publicKey.getKeyLength();
        this.keyData = publicKey.getKeyData();
    }

    /**
     * return the key identity
     */
    @Override
    public int getKeyIndex() {
        // No key index or key type is tracked, so both getters return -1.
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
        // The stored key length is reported as the bit count, without converting it.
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
        return "X.509";
    }

    public int getSecurityLevel() {
        return securityLevel;
    }

    public int getKeyLength() {
        return keyLength;
    }

    /**
     * The stored array is returned directly, not copied.
     */
    public byte[] getKeyData() {
        return keyData;
    }

    /**
     * The DilithiumPublicKey structure is DER-encoded first, and those bytes become the subject
     * public key bit string; this mirrors the constructor that parses getPublicKeyData. On an
     * IOException the trace is printed and null is returned.
     */
    public byte[] getEncoded() {
        try {
            SubjectPublicKeyInfo pki = new SubjectPublicKeyInfo(new AlgorithmIdentifier(PQObjectIdentifiers.falcon),
                    new DilithiumPublicKey(this.securityLevel, this.keyLength, this.keyData).getEncoded("DER"));

            return pki.toASN1Primitive().getEncoded("DER");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only the key bytes feed the hash, while equality also compares level and length. The HSM
     * address plays no part in either.
     */
    public int hashCode() {
        return Arrays.hashCode(this.getKeyData());
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof JCEFalconPublicKey)) {
            return false;
        } else {
            JCEFalconPublicKey key = (JCEFalconPublicKey) o;
            return Arrays.equals(this.keyData, key.getKeyData()) && this.securityLevel == key.getSecurityLevel() && this.keyLength == key.getKeyLength();
        }
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        String nl = System.getProperty("line.separator");
        buf.append("External Falcon Public Key").append(nl);
        buf.append("securityLevel:").append(this.securityLevel).append(nl);
        buf.append("keyLength: ").append(this.keyLength).append(nl);
        // Unlike the private key, the key bytes are printed in hex.
        buf.append("keyData: ").append(Hex.toHexString(this.keyData)).append(nl);
        buf.append("hsmIP:").append(this.hsmIP).append(nl);
        return buf.toString();
    }
}
