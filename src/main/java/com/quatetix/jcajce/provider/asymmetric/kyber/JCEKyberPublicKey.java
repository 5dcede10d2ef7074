/*
 * Holds a Kyber public key as a security level, a key length and raw key bytes, plus an optional
 * hsmIP, and converts it to and from X.509 SubjectPublicKeyInfo. Every parsing constructor reaches
 * init, which copies the three fields from a KyberPublicKey structure. hsmIP is assigned
 * afterwards and stays null unless supplied. KeyPairGeneratorSpi builds instances straight from
 * device output through the four-argument constructor, and KeyFactorySpi builds them through the
 * spec and SubjectPublicKeyInfo constructors. Equality and hashing ignore hsmIP.
 */
package com.quatetix.jcajce.provider.asymmetric.kyber;

import com.quatetix.asn1.postquantum.DilithiumPublicKey;
import com.quatetix.asn1.postquantum.KyberPublicKey;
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

public class JCEKyberPublicKey implements PublicKey, SwKeyParams {
    private int securityLevel;
    private int keyLength;
    private byte[] keyData;
    private String hsmIP;

    public JCEKyberPublicKey(int securityLevel, int keyLength, byte[] keyData, String hsmIP) {
        this.hsmIP = hsmIP;
        this.securityLevel = securityLevel;
        this.keyLength = keyLength;
        this.keyData = keyData;
    }

    /**
     * The X.509 path is tried first. The OID-mismatch exception is thrown inside the try, so it
     * too falls through to reading the bytes as a bare KyberPublicKey. The constructor throws only
     * when both attempts fail, and it reports the first failure.
     */
    public JCEKyberPublicKey(X509EncodedKeySpec keySpec) {
        byte[] keyData = keySpec.getEncoded();
        try {
            SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(keyData);
            AlgorithmIdentifier algOid = info.getAlgorithm();

            if (!PQObjectIdentifiers.kyber.equals(algOid.getAlgorithm())) {
                throw new IllegalArgumentException("algorithm identifier "
                        + algOid.getAlgorithm() + " in key not recognised");
            }

            KyberPublicKey kpk = new KyberPublicKey(info.getPublicKeyData());
            init(kpk);
        }
        catch (Exception e) {
            // Fall back to a bare KyberPublicKey structure without X.509 wrapping
            try {
                KyberPublicKey kpk = KyberPublicKey.getInstance(keyData);
                init(kpk);
            }catch (Exception ex) {
                throw new IllegalArgumentException("unable to process key spec: " + e.getMessage(), e);
            }
        }

        // Applied after decoding, so hsmIP survives either parsing path; a plain
        // X509EncodedKeySpec leaves it null.
        if (keySpec instanceof HsmX509EncodedKeySpec) {
            this.hsmIP = ((HsmX509EncodedKeySpec) keySpec).getHsmIP();
        }
    }

    /**
     * Parses the public key data as the key structure without checking the OID; callers such as
     * KeyFactorySpi.generatePublic check it first.
     */
    public JCEKyberPublicKey(SubjectPublicKeyInfo info) {
        KyberPublicKey kpk = new KyberPublicKey(info.getPublicKeyData());
        init(kpk);
    }

    public JCEKyberPublicKey(SubjectPublicKeyInfo info, String hsmIP) {
        this(info);
        this.hsmIP = hsmIP;
    }

    public JCEKyberPublicKey(KyberPublicKey structure) {
        init(structure);
    }

    /**
     * Fields come from the structure and hsmIP is set last, since init does not touch it.
     */
    public JCEKyberPublicKey(KyberPublicKey structure, String hsmIP) {
        init(structure);
        this.hsmIP = hsmIP;
    }

    private void init(KyberPublicKey kpk) {
        this.securityLevel = kpk.getSecurityLevel();
        this.keyLength = kpk.getKeyLength();
        this.keyData = kpk.getKeyData();
    }

    @Override
    public int getKeyIndex() {
        return -1;
    }

    @Override
    public int getKeyType() {
        return -1;
    }

    @Override
    public int getBits() {
        return this.keyLength;
    }

    @Override
    public String getHsmIP() {
        return this.hsmIP;
    }

    @Override
    public String getAlgorithm() {
        return "Kyber";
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
            SubjectPublicKeyInfo subjectPublicKeyInfo = new SubjectPublicKeyInfo(new AlgorithmIdentifier(PQObjectIdentifiers.kyber),
                    new DilithiumPublicKey(securityLevel, keyLength, keyData).getEncoded("DER"));
            return subjectPublicKeyInfo.toASN1Primitive().getEncoded("DER");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int hashCode()
    {
        // Uses only the key bytes; keys that are equal share those bytes, so the hash agrees with
        // equals.
        return Arrays.hashCode(this.getKeyData());
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }

        if (!(o instanceof JCEKyberPublicKey))
        {
            return false;
        }

        JCEKyberPublicKey other = (JCEKyberPublicKey)o;
        return Arrays.equals(this.keyData, other.getKeyData()) &&
                this.securityLevel == other.getSecurityLevel() &&
                this.keyLength == other.getKeyLength();
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        String nl = System.getProperty("line.separator");

        buf.append("External Kyber Public Key").append(nl);
        buf.append("securityLevel:").append(this.securityLevel).append(nl);
        buf.append("keyLength: ").append(this.keyLength).append(nl);
        // Public key bytes are printed in hex, unlike the private key, which masks them.
        buf.append("keyData: ").append(Hex.toHexString(this.keyData)).append(nl);
        buf.append("hsmIP:").append(this.hsmIP).append(nl);

        return buf.toString();
    }
}
