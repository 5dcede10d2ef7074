/*
 * Holds an SM2 private key usable both as a JCA ECPrivateKey and as device key parameters. It is
 * built from device key parameters, from a JCA ECPrivateKeySpec, or from PKCS#8. The last two
 * derive the public point from S on sm2p256v1 through setS; PKCS#8 then replaces that point with
 * the one embedded in the key, if any. getEncoded writes PKCS#8 with the curve given either by OID
 * or explicitly, chosen by a system property.
 */
package com.quatetix.jcajce.provider.asymmetric.sm2;

import com.quatetix.asn1.pkcs.GBObjectIdentifiers;
import com.quatetix.asn1.pkcs.PKCSObjectIdentifiers;
import com.quatetix.asn1.pkcs.SM2PublicKeyStructure;
import com.quatetix.crypto.params.SM2KeyParameters;
import com.quatetix.crypto.params.SM2PrivateKeyParameters;
import com.quatetix.crypto.params.SwKeyParams;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.sec.ECPrivateKey;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x9.X9ECParameters;

import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * SM2 private key: the scalar S with its public point X, Y, plus device metadata (key index and
 * type, bits, hsmIP, label). For a device key S holds its sIndex. Encoded as PKCS#8 the way
 * JCESM2PublicKey encodes the public key.
 */
public class JCESM2PrivateKey implements java.security.interfaces.ECPrivateKey, SwKeyParams {
    static final long serialVersionUID = 1L;

    /**
     * A keyIndex of 0 is reported by toString as an external key; any other value as an internal
     * device key.
     */
    private int keyIndex;
    private int keyType;
    /**
     * The default of 256 stays for keys built from a spec or PKCS#8, since only the
     * device-parameter constructor sets bits.
     */
    private int bits = 256;
    private String hsmIP;
    private String label;
    private BigInteger s;
    private BigInteger x;
    private BigInteger y;

    /**
     * Copies the device metadata from priv and the point from pub unchanged; no point is computed
     * here.
     */
    public JCESM2PrivateKey(SM2PrivateKeyParameters priv, SM2KeyParameters pub) {
        this.keyIndex = priv.getKeyIndex();
        this.keyType = priv.getKeyType();
        this.bits = priv.getBits();
        this.hsmIP = priv.getHsmIP();
        this.label = priv.getLabel();
        this.s = priv.getD();
        this.x = pub.getX();
        this.y = pub.getY();
    }

    /**
     * The point is computed from S.
     */
    public JCESM2PrivateKey(ECPrivateKeySpec spec) {
        // Only S comes from the spec; the spec's curve parameters are not read, and the point is
        // derived on sm2p256v1.
        setS(spec.getS());
    }

    public JCESM2PrivateKey(PKCS8EncodedKeySpec spec) {
        this(PrivateKeyInfo.getInstance(spec.getEncoded()));
    }

    public JCESM2PrivateKey(PrivateKeyInfo info) {
        // SM2Util accepts the sm2 OID or ecPublicKey on the SM2 curve; anything else is rejected,
        // naming the OID found.
        if (!SM2Util.isSM2Algorithm(info.getPrivateKeyAlgorithm())) {
            throw new IllegalArgumentException("algorithm identifier " + info.getPrivateKeyAlgorithm().getAlgorithm()
                    + " in key not recognised");
        }
        try {
            ECPrivateKey key = ECPrivateKey.getInstance(info.parsePrivateKey());
            // setS runs first so that x and y are set even when the encoding carries no public
            // key.
            setS(key.getKey());
            // An embedded public key takes precedence over the point just computed from S.
            if (key.getPublicKey() != null) {
                java.security.spec.ECPoint q = new SM2PublicKeyStructure(key.getPublicKey()).getQ();
                this.x = q.getAffineX();
                this.y = q.getAffineY();
            }
        } catch (IOException | RuntimeException e) {
            // IOException from parsePrivateKey and runtime parse errors both surface as
            // IllegalArgumentException.
            throw new IllegalArgumentException("invalid info structure in SM2 private key", e);
        }
    }

    private void setS(BigInteger s) {
        this.s = s;
        // Q = S·G on sm2p256v1, normalized so its affine coordinates can be read; for example S =
        // 1 gives Q = G.
        org.bouncycastle.math.ec.ECPoint q = GMNamedCurves.getByName("sm2p256v1").getG().multiply(s).normalize();
        this.x = q.getAffineXCoord().toBigInteger();
        this.y = q.getAffineYCoord().toBigInteger();
    }

    public BigInteger getS() {
        return s;
    }

    public BigInteger getX() {
        return x;
    }

    public BigInteger getY() {
        return y;
    }

    public String getLabel() {
        return label;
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

    public ECParameterSpec getParams() {
        return null;
    }

    public String getAlgorithm() {
        return "SM2";
    }

    public String getFormat() {
        return "PKCS#8";
    }

    public byte[] getEncoded() {
        ASN1Encodable parameters;
        // The system property SM2PrivateKeyType, default "SM", selects the encoding: "BC" writes
        // the full explicit curve parameters, and any other value writes only the sm2 OID.
        // SM2Util.isSM2Algorithm accepts both when the key is read back.
        if ("BC".equals(System.getProperty("SM2PrivateKeyType", "SM"))) {
            X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
            parameters = x9;
        } else {
            parameters = GBObjectIdentifiers.sm2;
        }
        // The public key is included only when x is known.
        DERBitString publicKey = x == null ? null
                : new DERBitString(new SM2PublicKeyStructure(new java.security.spec.ECPoint(x, y)).getPublicKey());
        try {
            // The outer algorithm is always ecPublicKey; the order length of 256 makes the SEC1
            // structure write S as 32 bytes.
            return new PrivateKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.ecPublicKey, parameters),
                    new ECPrivateKey(256, s, publicKey, null)).getEncoded("DER");
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public int hashCode() {
        // This is consistent with equals, since equal keys share s and keyIndex; keyType is left
        // out of the hash, which is allowed.
        return s.hashCode() ^ keyIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof JCESM2PrivateKey)) {
            return false;
        }
        JCESM2PrivateKey other = (JCESM2PrivateKey) o;
        // Label, hsmIP, bits and the point are not compared.
        return s.equals(other.s) && keyIndex == other.keyIndex && keyType == other.keyType;
    }

    @Override
    public String toString() {
        if (keyIndex == 0) {
            return "External SM2 Private Key, Bits:" + bits + ", hsmIP:" + hsmIP;
        }
        return "Internal SM2 PrivateKey[ hsmIP = " + hsmIP + ", KeyIndex = " + keyIndex + ", KeyType = " + keyType
                + ",Bits=" + bits + " ]";
    }
}
