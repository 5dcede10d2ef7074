/*
 * Holds a Kyber private key as a security level, a key length and raw key bytes, plus an optional
 * hsmIP, and converts it to and from PKCS#8. Every parsing constructor goes through init, which
 * copies the three fields from a KyberPrivateKey structure. hsmIP is set separately and stays null
 * unless a constructor or an HsmPKCS8EncodedKeySpec supplies it. getEncoded rebuilds the same
 * structure under the kyber OID, so its output can be fed back to the PKCS8EncodedKeySpec
 * constructor. Equality and hashing look only at the key bytes and parameters, never at hsmIP.
 */
package com.quatetix.jcajce.provider.asymmetric.kyber;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import com.quatetix.asn1.postquantum.KyberPrivateKey;
import com.quatetix.asn1.postquantum.PQObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import com.quatetix.crypto.params.SwKeyParams;
import com.quatetix.jcajce.provider.hsm.HsmPKCS8EncodedKeySpec;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

public class JCEKyberPrivateKey implements PrivateKey, SwKeyParams {
    private int securityLevel;
    private int keyLength;
    private byte[] keyData;
    private String hsmIP;

    public JCEKyberPrivateKey(int securityLevel, int keyLength, byte[] keyData, String hsmIP) {
        this.hsmIP = hsmIP;
        this.securityLevel = securityLevel;
        this.keyLength = keyLength;
        this.keyData = keyData;
    }

    /**
     * Tries the PKCS#8 wrapping first. Any failure in that block, including the OID-mismatch
     * exception thrown inside it, lands in the catch and starts a second attempt that reads the
     * bytes as a bare KyberPrivateKey. If both fail, the IllegalArgumentException carries the
     * first failure's message and cause.
     */
    public JCEKyberPrivateKey(PKCS8EncodedKeySpec keySpec) {
        byte[] keyData = keySpec.getEncoded();
        try {
            PrivateKeyInfo info = PrivateKeyInfo.getInstance(keyData);
            AlgorithmIdentifier algOid = info.getPrivateKeyAlgorithm();

            if (!PQObjectIdentifiers.kyber.equals(algOid.getAlgorithm())) {
                throw new IllegalArgumentException("algorithm identifier "
                        + algOid.getAlgorithm() + " in key not recognised");
            }

            init(new KyberPrivateKey(info.getPrivateKey()));
        }
        catch (Exception e) {
            // Fall back to a bare KyberPrivateKey structure without PKCS#8 wrapping
            try {
                init(KyberPrivateKey.getInstance(keyData));
            }catch (Exception ex) {
                throw new IllegalArgumentException("unable to process key spec: " + e.getMessage(), e);
            }
        }
        
        // Checked after parsing, so hsmIP is kept whichever decoding path succeeded.
        if (keySpec instanceof HsmPKCS8EncodedKeySpec) {
            this.hsmIP = ((HsmPKCS8EncodedKeySpec) keySpec).getHsmIP();
        }
    }

    /**
     * No OID check here; KeyFactorySpi.generatePrivate checks the algorithm before calling this.
     */
    public JCEKyberPrivateKey(PrivateKeyInfo info) {
        init(new KyberPrivateKey(info.getPrivateKey()));
    }

    public JCEKyberPrivateKey(PrivateKeyInfo info, String hsmIP) {
        this(info);
        this.hsmIP = hsmIP;
    }

    public JCEKyberPrivateKey(KyberPrivateKey structure) {
        init(structure);
    }

    public JCEKyberPrivateKey(KyberPrivateKey structure, String hsmIP) {
        init(structure);
        this.hsmIP = hsmIP;
    }

    private void init(KyberPrivateKey kpk) {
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
        return "PKCS#8";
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
            PrivateKeyInfo privateKeyInfo = new PrivateKeyInfo(new AlgorithmIdentifier(PQObjectIdentifiers.kyber),
                    new KyberPrivateKey(securityLevel, keyLength, keyData));
            return privateKeyInfo.toASN1Primitive().getEncoded("DER");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int hashCode()
    {
        // Hashing only the key bytes stays consistent with equals, since keys that are equal
        // always have equal bytes.
        return Arrays.hashCode(this.getKeyData());
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }

        if (!(o instanceof JCEKyberPrivateKey))
        {
            return false;
        }

        JCEKyberPrivateKey other = (JCEKyberPrivateKey)o;
        return Arrays.equals(this.keyData, other.getKeyData()) &&
                this.securityLevel == other.getSecurityLevel() &&
                this.keyLength == other.getKeyLength();
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        String nl = System.getProperty("line.separator");

        buf.append("External Kyber Private Key").append(nl);
        buf.append("securityLevel:").append(this.securityLevel).append(nl);
        buf.append("keyLength: ").append(this.keyLength).append(nl);
        // Key bytes are masked, so logging the key does not print its material.
        buf.append("keyData: ").append("[hidden]").append(nl);
        buf.append("hsmIP:").append(this.hsmIP).append(nl);

        return buf.toString();
    }
}
