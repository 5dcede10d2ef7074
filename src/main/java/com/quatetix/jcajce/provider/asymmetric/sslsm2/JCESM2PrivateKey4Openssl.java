/*
 * Copies the private scalar s and the public point (x, y) from an SM2 private key and re-encodes
 * them as a DER PKCS#8 PrivateKeyInfo. The algorithm identifier is ecPublicKey with the SM2 curve
 * OID. The inner structure stores s as a fixed 32-byte octet string, the SM2 OID as tagged
 * parameters and the public point as a tagged bit string. Equality and hashing depend on s alone,
 * and toString masks it.
 */
package com.quatetix.jcajce.provider.asymmetric.sslsm2;

import org.bouncycastle.asn1.DERBitString;
import com.quatetix.asn1.pkcs.GBObjectIdentifiers;
import com.quatetix.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import com.quatetix.asn1.pkcs.SM2PublicKeyStructure;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import com.quatetix.jcajce.provider.asymmetric.sm2.JCESM2PrivateKey;

import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

public class JCESM2PrivateKey4Openssl {
    private static final long serialVersionUID = -5353341816363540462L;
    private static BigInteger MAX_KEY_INDEX = BigInteger.valueOf(50);

    private BigInteger s;
    private BigInteger x;
    private BigInteger y;

    /**
     * called for construction from an existing SM2 private key.
     */

    public JCESM2PrivateKey4Openssl(JCESM2PrivateKey priJCEKey) {
        s = priJCEKey.getS();
        x = priJCEKey.getX();
        y = priJCEKey.getY();
    }

    /**
     * return the algorithm type, in this case SM2.
     * 
     * @return the string SM2
     */
    public String getAlgorithm() {
        return "SM2";
    }

    /**
     * @return 返回私钥编码的默认格式，此处固定为PKCS#8 .
     */
    public String getFormat() {
        return "PKCS#8";
    }

    /**
     * @return 返回私钥密钥，此处返回固定为PKCS#8 格式的私钥数据 .
     */
    public byte[] getEncoded() throws IOException {
        // Builds the public point from the stored coordinates and wraps its encoding in a bit
        // string, which becomes the [1] element of the inner sequence.
        DERBitString pubkey = new DERBitString(new SM2PublicKeyStructure(new ECPoint(x, y)).getPublicKey());
        // The SM2 OID passed here becomes the [0] parameters element, so it appears both inside
        // the key and in the outer algorithm identifier.
        SM2PrivateKeyStructure4BC sm2PrivateKey = new SM2PrivateKeyStructure4BC(s, pubkey, GBObjectIdentifiers.sm2);

        // The outer identifier names the generic EC key algorithm, with the SM2 curve OID as its
        // parameter.
        PrivateKeyInfo info = new PrivateKeyInfo(
                new AlgorithmIdentifier(PKCSObjectIdentifiers.ecPublicKey, GBObjectIdentifiers.sm2),
                sm2PrivateKey.toASN1Primitive());
        return info.getEncoded("DER");
    }

    @Override
    public int hashCode() {
        // Hashes s alone to stay consistent with equals; a null s would throw here.
        return getS().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof JCESM2PrivateKey4Openssl)) {
            return false;
        }

        JCESM2PrivateKey4Openssl key = (JCESM2PrivateKey4Openssl) o;

        // Two wrappers are equal when their scalars match, even if their stored coordinates
        // differ.
        return key.getS().equals(this.s);
    }

    @Override
    public String toString() {
        String str = "";

        StringBuffer buf = new StringBuffer();
        String nl = System.getProperty("line.separator");
        buf.append("SM2 Private Key(4Openssl)").append(nl);
        // Prints a fixed placeholder so the scalar never reaches logs.
        buf.append("             S: ").append("[hidden]").append(nl);
        str = buf.toString();
        return str;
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

    public ECParameterSpec getParams() {
        return null;
    }

}
