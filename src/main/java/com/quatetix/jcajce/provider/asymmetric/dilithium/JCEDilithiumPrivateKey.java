/*
 * Holds a Dilithium private key as security level, key length, raw key bytes and an optional HSM
 * address. It can be built from those values directly, from PKCS#8 encodings, from PrivateKeyInfo
 * or from a DilithiumPrivateKey structure. DigestSignatureSpi reads these fields at initSign, and
 * getEncoded rebuilds a PKCS#8 DER encoding from them. Equality and hashing use the key fields
 * only, not the HSM address.
 */
package com.quatetix.jcajce.provider.asymmetric.dilithium;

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

public class JCEDilithiumPrivateKey implements PrivateKey, SwKeyParams {
    private int securityLevel;
    private int keyLength;
    private byte[] keyData;
    private String hsmIP;

    public JCEDilithiumPrivateKey(int securityLevel, int keyLength, byte[] keyData, String hsmIP) {
        this.hsmIP = hsmIP;
        this.securityLevel = securityLevel;
        this.keyLength = keyLength;
        // The array is stored as given, so later changes by the caller show through this key.
        this.keyData = keyData;
    }

    public JCEDilithiumPrivateKey(PKCS8EncodedKeySpec keySpec) {
        byte[] encoding = keySpec.getEncoded();

        try {
            // First tries a PKCS#8 PrivateKeyInfo whose algorithm must be the Dilithium
            // identifier.
            PrivateKeyInfo privKey = PrivateKeyInfo.getInstance(encoding);
            if (PQObjectIdentifiers.dilithium.equals(privKey.getPrivateKeyAlgorithm().getAlgorithm())) {
                init(new DilithiumPrivateKey(privKey.getPrivateKey()));
            } else {
                // The catch below handles this exception, so an unknown identifier also falls back
                // to the bare structure parse.
                throw new IllegalArgumentException("algorithm identifier " + privKey.getPrivateKeyAlgorithm().getAlgorithm() + " in key not recognised");
            }
        } catch (Exception e) {
            // Fallback reads the encoding as a bare DilithiumPrivateKey; if that also fails, the
            // first error's message is reported.
            try {
                init(DilithiumPrivateKey.getInstance(encoding));
            } catch (Exception e1) {
                throw new IllegalArgumentException("unable to process key spec: " + e.getMessage(), e);
            }
        }
        // The HSM address is taken only from HsmPKCS8EncodedKeySpec; for other specs it stays
        // null.
        if (keySpec instanceof HsmPKCS8EncodedKeySpec) {
            this.hsmIP = ((HsmPKCS8EncodedKeySpec) (keySpec)).getHsmIP();
        }
    }

    public JCEDilithiumPrivateKey(PrivateKeyInfo info) {
        // No identifier check here; KeyFactorySpi.generatePrivate checks it before calling.
        init(new DilithiumPrivateKey(info.getPrivateKey()));
    }

    public JCEDilithiumPrivateKey(PrivateKeyInfo info, String hsmIP) {
        this(info);
        this.hsmIP = hsmIP;
    }

    public JCEDilithiumPrivateKey(DilithiumPrivateKey keyParams) {
        init(keyParams);
    }

    public JCEDilithiumPrivateKey(DilithiumPrivateKey keyParams, String hsmIP) {
        init(keyParams);
        this.hsmIP = hsmIP;
    }

    private void init(DilithiumPrivateKey keyParams) {
        this.securityLevel = keyParams.getSecurityLevel();
        this.keyLength = keyParams.getKeyLength();
        this.keyData = keyParams.getKeyData();
    }

    @Override
    public int getKeyIndex() {
        return -1;
    }

    @Override
    public int getKeyType() {
        return -1;
    }

    public int getBits() {
        // Returns keyLength as stored, in the same unit getKeyLength reports.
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
            // Wraps the key fields in PrivateKeyInfo under the Dilithium identifier, with no
            // algorithm parameters.
            PrivateKeyInfo privateKeyInfo = new PrivateKeyInfo(
                    new AlgorithmIdentifier(PQObjectIdentifiers.dilithium),
                    new DilithiumPrivateKey(securityLevel, keyLength, keyData));
            return privateKeyInfo.toASN1Primitive().getEncoded("DER");
        } catch (IOException e) {
            e.printStackTrace();
            // An encoding failure is printed and null is returned instead of thrown.
            return null;
        }

    }

    public int hashCode() {
        return Arrays.hashCode(getKeyData());
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof JCEDilithiumPrivateKey)) {
            return false;
        }
        JCEDilithiumPrivateKey other = (JCEDilithiumPrivateKey) o;
        // Two keys with the same key fields but different HSM addresses compare equal.
        return Arrays.equals(keyData, other.getKeyData()) &&
                this.securityLevel == other.getSecurityLevel() &&
                this.keyLength == other.getKeyLength();
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        String nl = System.getProperty("line.separator");
        buf.append("External Dilithium Private Key").append(nl);
        buf.append("securityLevel:").append(securityLevel).append(nl);
        buf.append("keyLength: ").append(keyLength).append(nl);
        // Key bytes are masked here, while the public key prints them in hex.
        buf.append("keyData: ").append("[hidden]").append(nl);
        buf.append("hsmIP:").append(hsmIP).append(nl);
        return buf.toString();
    }
}
