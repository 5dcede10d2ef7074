/*
 * Holds an SM2 public key as its affine coordinates x and y, together with the HSM fields
 * keyIndex, keyType, bits and hsmIP. Each constructor fills these from one source: generated key
 * parameters, an EC point spec, an X.509 encoding, a SubjectPublicKeyInfo or an
 * SM2PublicKeyStructure. The structure-based paths all go through init, which copies the point's
 * affine coordinates. getEncoded rebuilds a DER SubjectPublicKeyInfo from x and y, and a system
 * property decides which curve parameters go into it. equals and hashCode depend on the point and
 * keyIndex, and equals also checks keyType.
 */
package com.quatetix.jcajce.provider.asymmetric.sm2;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import com.quatetix.asn1.pkcs.GBObjectIdentifiers;
import com.quatetix.asn1.pkcs.PKCSObjectIdentifiers;
import com.quatetix.asn1.pkcs.SM2PublicKeyStructure;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ECParameters;
import com.quatetix.crypto.params.SM2KeyParameters;
import com.quatetix.crypto.params.SwKeyParams;
import com.quatetix.jcajce.provider.hsm.HsmX509EncodedKeySpec;

import java.io.IOException;
import java.math.BigInteger;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class JCESM2PublicKey
    implements ECPublicKey, SwKeyParams
{
    static final long serialVersionUID = -8145849727580266753L;
    /**
     * Transient and looked up by curve name. It is read only in getEncoded, and only when the
     * SM2PrivateKeyType property is "BC".
     */
    private transient X9ECParameters x9ECParameters = GMNamedCurves.getByName("sm2p256v1");

    private int keyIndex;
    private int keyType;
    /**
     * Stays 256 unless the SM2KeyParameters constructor overwrites it. keyIndex likewise stays 0,
     * which toString reports as an external key.
     */
    private int bits = 256;
    private String hsmIP;

    private BigInteger x;
    private BigInteger y;

    /**
     * Package-private, and used by KeyPairGeneratorSpi.generateKeyPair. It is the only constructor
     * that copies keyIndex, keyType and bits.
     */
    JCESM2PublicKey(
            SM2KeyParameters key)
    {
        this.keyIndex = key.getKeyIndex();
        this.keyType = key.getKeyType();
        this.bits = key.getBits();
        this.x = key.getX();
        this.y = key.getY();
        this.hsmIP = key.getHsmIP();
    }

    /**
     * Takes only the point W and ignores the spec's curve parameters. keyIndex stays 0, bits stays
     * 256 and hsmIP stays null.
     */
    public JCESM2PublicKey(
        ECPublicKeySpec    spec)
    {
        this.x = spec.getW().getAffineX();
        this.y = spec.getW().getAffineY();
    }
    
    public JCESM2PublicKey(
        X509EncodedKeySpec    spec)
    {
        byte[]  bytes = spec.getEncoded();

        // Tries a full SubjectPublicKeyInfo with an SM2 algorithm check first. Any failure there,
        // including the unrecognised-algorithm exception, falls back to reading the bytes as a
        // bare SM2PublicKeyStructure.
        try{
            SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(bytes);

            if (!SM2Util.isSM2Algorithm(info.getAlgorithm()))
            {
                throw new IllegalArgumentException("algorithm identifier " + info.getAlgorithm() + " in key not recognised");
            }
            this.init(new SM2PublicKeyStructure(info.getPublicKeyData()));
        } catch (Exception e) {
            try {
                init(SM2PublicKeyStructure.getInstance(bytes));
            } catch(Exception ee) {
                // Reached only when both parses fail. The message and cause come from the first
                // attempt, not from the fallback.
                throw new IllegalArgumentException("unable to process key spec: " + e.getMessage(), e);
            }
        }
        // hsmIP is taken only from the HSM subclass of the spec. Plain X509EncodedKeySpec input
        // leaves it null.
        if (spec instanceof HsmX509EncodedKeySpec) {
            this.hsmIP = ((HsmX509EncodedKeySpec)spec).getHsmIP();
        }
    }

    public JCESM2PublicKey(
            SubjectPublicKeyInfo    info)
    {
        // Does no algorithm check, unlike the X509EncodedKeySpec constructor.
        // KeyFactorySpi.generatePublic runs SM2Util.isSM2Algorithm before it calls this
        // constructor.
        this.init(new SM2PublicKeyStructure(info.getPublicKeyData()));
    }

    public JCESM2PublicKey(
            SubjectPublicKeyInfo    info, String hsmIP)
    {
        this(info);
        this.hsmIP = hsmIP;
    }

    public JCESM2PublicKey(
        SM2PublicKeyStructure    spec)
    {
        this.init(spec);
    }

    public JCESM2PublicKey(
            SM2PublicKeyStructure    spec, String hsmIP)
    {
        this.init(spec);
        this.hsmIP = hsmIP;
    }

    /**
     * Any exception while reading Q or its coordinates becomes an IllegalArgumentException, and
     * the original cause is not attached.
     */
    private void init(
        SM2PublicKeyStructure    spec)
    {
        try {
            this.x = spec.getQ().getAffineX();
            this.y = spec.getQ().getAffineY();
        } catch (Exception ee) {
            throw new IllegalArgumentException("invalid info structure in SM2 public key");
        }
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public int getKeyType() {
        return keyType;
    }

    public int getBits() {
        return bits;
    }

    public String getHsmIP() {
        return hsmIP;
    }

    public ECPoint getW() {
        // Builds a new ECPoint from the stored coordinates on each call.
        return new ECPoint(x, y);
    }

    public ECParameterSpec getParams() {
        return null;
    }

    public String getAlgorithm() {
        return "SM2";
    }

    public String getFormat() {
        return "X.509";
    }

    public byte[]  getEncoded() {
        // The algorithm identifier is always ecPublicKey. Its parameter is the full sm2p256v1
        // curve only when SM2PrivateKeyType is exactly "BC", and the sm2 OID otherwise, including
        // when the property is unset, since the default is "SM".
        ECPoint ecPoint = new ECPoint(x, y);
        ASN1Encodable parameters;
        if ("BC".equals(System.getProperty("SM2PrivateKeyType", "SM"))) {
            parameters = x9ECParameters;
        } else {
            parameters = GBObjectIdentifiers.sm2;
        }
        SubjectPublicKeyInfo pki = new SubjectPublicKeyInfo(
                new AlgorithmIdentifier(PKCSObjectIdentifiers.ecPublicKey, parameters),
                new SM2PublicKeyStructure(ecPoint).getPublicKey());
        try {
            return pki.toASN1Primitive().getEncoded("DER");
        } catch (IOException e) {
            // An encoding failure yields null instead of an exception.
            return null;
        }
    }

    @Override
    public int hashCode() {
        // keyType is left out, which still fits equals, because equal keys share the point and
        // keyIndex.
        return getW().hashCode() ^ getKeyIndex();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof JCESM2PublicKey)) {
            return false;
        }

        JCESM2PublicKey  other = (JCESM2PublicKey)o;

        ECPoint ecPoint = new ECPoint(x, y);

        // bits and hsmIP play no part in equality. Two keys with the same point, index and type
        // are equal even if they name different HSMs.
        return other.getW().getAffineX().equals(ecPoint.getAffineX()) &&
                other.getW().getAffineY().equals(ecPoint.getAffineY()) &&
                getKeyIndex() == other.getKeyIndex() &&
                getKeyType() == other.getKeyType();
    }

    @Override
    public String toString() {
        ECPoint w = new ECPoint(x, y);
        String str = "";
        // keyIndex 0 prints the coordinates in hex as an external key. Any other index prints only
        // hsmIP, index, type and bits, with no coordinates.
        if (this.keyIndex == 0) {
            StringBuffer buf = new StringBuffer();
            String sp = System.getProperty("line.separator");
            buf.append("External SM2 Public Key").append(sp);
            buf.append("Bits:").append(this.bits).append(sp);
            buf.append("AffineX: ").append(w.getAffineX().toString(16)).append(sp);
            buf.append("AffineY: ").append(w.getAffineY().toString(16)).append(sp);
            buf.append("hsmIP:").append(this.hsmIP).append(sp);
            str = buf.toString();
        } else {
            str = "Internal SM2 PublicKey[ " +
                    "hsmIP" + " = " + hsmIP +
                    ", " + "KeyIndex" + " = " + keyIndex +
                    ", " + "KeyType" + " = " + keyType +
                    ",Bits=" + bits +
                    " ]";
        }
        return str;
    }
}
