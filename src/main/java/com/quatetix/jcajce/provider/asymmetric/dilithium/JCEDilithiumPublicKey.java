/*
 * Holds a Dilithium public key as security level, key length, raw key bytes and an optional HSM
 * address. It can be built from those values, from X.509 encodings, from SubjectPublicKeyInfo or
 * from a DilithiumPublicKey structure. DigestSignatureSpi reads the fields at initVerify, and
 * getEncoded rebuilds a SubjectPublicKeyInfo DER encoding. Equality and hashing ignore the HSM
 * address.
 */
package com.quatetix.jcajce.provider.asymmetric.dilithium;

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

public class JCEDilithiumPublicKey implements PublicKey, SwKeyParams {
    private int securityLevel;
    private int keyLength;
    private byte[] keyData;
    private String hsmIP;

    public JCEDilithiumPublicKey(int securityLevel, int keyLength, byte[] keyData, String hsmIP) {
        this.hsmIP = hsmIP;
        this.securityLevel = securityLevel;
        this.keyLength = keyLength;
        // Stored without copying, so the caller's array is shared.
        this.keyData = keyData;
    }

    public JCEDilithiumPublicKey(X509EncodedKeySpec keySpec) {
        byte[] encoding = keySpec.getEncoded();

        try {
            // First tries SubjectPublicKeyInfo; the key bit string is parsed as a
            // DilithiumPublicKey only when the identifier is Dilithium.
            SubjectPublicKeyInfo pubKey = SubjectPublicKeyInfo.getInstance(encoding);
            if (PQObjectIdentifiers.dilithium.equals(pubKey.getAlgorithm().getAlgorithm())) {
                init(new DilithiumPublicKey(pubKey.getPublicKeyData()));
            } else {
                // The catch just below handles this exception, so a foreign identifier still gets
                // the fallback parse.
                throw new IllegalArgumentException("algorithm identifier " + pubKey.getAlgorithm().getAlgorithm()
                        + " in key not recognised");
            }
        } catch (Exception e) {
            // Fallback reads the whole encoding as a bare DilithiumPublicKey; if it fails too, the
            // message and cause of the first error are reported.
            try {
                init(DilithiumPublicKey.getInstance(encoding));
            } catch (Exception e1) {
                throw new IllegalArgumentException("unable to process key spec: " + e.getMessage(), e);
            }
        }
        // Only HsmX509EncodedKeySpec supplies an HSM address; otherwise it stays null.
        if (keySpec instanceof HsmX509EncodedKeySpec) {
            this.hsmIP = ((HsmX509EncodedKeySpec) (keySpec)).getHsmIP();
        }
    }

    public JCEDilithiumPublicKey(SubjectPublicKeyInfo info) {
        // Skips the identifier check, which KeyFactorySpi.generatePublic does before calling this.
        init(new DilithiumPublicKey(info.getPublicKeyData()));
    }

    public JCEDilithiumPublicKey(SubjectPublicKeyInfo info, String hsmIP) {
        this(info);
        this.hsmIP = hsmIP;
    }

    public JCEDilithiumPublicKey(DilithiumPublicKey keyParams) {
        init(keyParams);
    }

    public JCEDilithiumPublicKey(DilithiumPublicKey keyParams, String hsmIP) {
        init(keyParams);
        this.hsmIP = hsmIP;
    }

    private void init(DilithiumPublicKey keyParams) {
        this.securityLevel = keyParams.getSecurityLevel();
        this.keyLength = keyParams.getKeyLength();
        this.keyData = keyParams.getKeyData();
    }

    public int getKeyIndex() {
        return -1;
    }

    @Override
    public int getKeyType() {
        return -1;
    }

    public int getBits() {
        // Reports keyLength unchanged as the bit count.
        return keyLength;
    }

    @Override
    public String getHsmIP() {
        return hsmIP;
    }

    @Override
    public String getAlgorithm() {
        return "Dilithium";
    }

    @Override
    public String getFormat() {
        return "X.509";
    }

    public int getSecurityLevel() {
        return securityLevel;
    }

    public int getKeyLength() {
        return keyLength;
    }

    public byte[] getKeyData() {
        return keyData;
    }

    @Override
    public byte[] getEncoded() {
        try {
            // The DER of the DilithiumPublicKey structure becomes the subject public key bit
            // string, under the Dilithium identifier with no parameters.
            SubjectPublicKeyInfo subjectPublicKeyInfo = new SubjectPublicKeyInfo(
                    new AlgorithmIdentifier(PQObjectIdentifiers.dilithium),
                    new DilithiumPublicKey(securityLevel, keyLength, keyData).getEncoded("DER"));
            return subjectPublicKeyInfo.toASN1Primitive().getEncoded("DER");
        } catch (IOException e) {
            e.printStackTrace();
            // On encoding failure the stack trace is printed and null is returned.
            return null;
        }
    }

    public int hashCode() {
        // Hashes the key bytes only, which is consistent with equals, since equals also needs
        // equal level and length.
        return Arrays.hashCode(getKeyData());
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof JCEDilithiumPublicKey)) {
            return false;
        }
        JCEDilithiumPublicKey other = (JCEDilithiumPublicKey) o;
        return Arrays.equals(keyData, other.getKeyData()) &&
                this.securityLevel == other.getSecurityLevel() &&
                this.keyLength == other.getKeyLength();
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        String nl = System.getProperty("line.separator");
        buf.append("External Dilithium Public Key").append(nl);
        buf.append("securityLevel:").append(securityLevel).append(nl);
        buf.append("keyLength: ").append(keyLength).append(nl);
        // Unlike the private key, the key bytes are printed in hex.
        buf.append("keyData: ").append(Hex.toHexString(keyData)).append(nl);
        buf.append("hsmIP:").append(hsmIP).append(nl);
        return buf.toString();
    }
}
