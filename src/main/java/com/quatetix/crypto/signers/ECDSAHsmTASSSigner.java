/*
 * Produces and checks ECDSA signatures through the TASSUtil helper instead of computing them
 * locally, while keeping the r,s interface of its ECDSASigner parent. init stores a private or
 * public key parameter object in the inherited key field, and generateSignature or verifySignature
 * later cast it back, so the mode chosen at init must match the method called. Both paths pick the
 * key the same way: a key index of zero converts the key values carried in the parameters through
 * KeyUtil and TASSUtil, and any other index fetches a key pair from TASSUtil by that index and
 * type.
 */
package com.quatetix.crypto.signers;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.crypto.CipherParameters;
import com.quatetix.crypto.params.ECPrivateKeyParameters;
import com.quatetix.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.math.ec.ECPoint;
import com.quatetix.tass.TASSUtil;
import com.quatetix.util.KeyUtil;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;

public class ECDSAHsmTASSSigner extends ECDSASigner {

    public ECDSAHsmTASSSigner() {
    }

    public void init(boolean forSigning, CipherParameters param) {
        if (forSigning) {
            // A ParametersWithRandom wrapper is unwrapped and its random source is not kept.
            if (param instanceof ParametersWithRandom) {
                ParametersWithRandom rParam = (ParametersWithRandom) param;
                this.key = (ECPrivateKeyParameters) rParam.getParameters();
            } else {
                this.key = (ECPrivateKeyParameters) param;
            }
        } else {
            // Verification mode expects a public key; any other parameter type fails here with a
            // ClassCastException.
            this.key = (ECPublicKeyParameters) param;
        }

    }

    /**
     * 通过服务端签名, 服务端标准ECDSA签名的结果无法直接得到R和S,
     * 需要经过DER解码, 得到r和s; 签名时对结果进行DER解码, 验签时将r,s进行DER编码
     */
    public BigInteger[] generateSignature(byte[] message) {
        // This cast fails unless init was called with forSigning true.
        ECPrivateKeyParameters ecPrivateKeyParameters = (ECPrivateKeyParameters) key;
        int keyIndex = ecPrivateKeyParameters.getKeyIndex();
        int keyType = ecPrivateKeyParameters.getKeyType();
        PrivateKey privateKey;
        if (keyIndex == 0) {
            privateKey = TASSUtil.transPrivateKey("ECDSA", KeyUtil.getECDSAPrivateKey(ecPrivateKeyParameters.getBits(),
                    ecPrivateKeyParameters.getCurveType(), ecPrivateKeyParameters.getD()).getEncoded());
        } else {
            privateKey = TASSUtil.getInternalKeyPair("ECDSA", keyIndex, keyType).getPrivate();
        }

        // The message bytes are passed unchanged; no hashing is done in this class.
        byte[] signatureValue = TASSUtil.sign("ECDSAWithoutDigest", privateKey, message);
        //服务端进行的是标准ECDSA签名, 返回的是DER编码后的签名数据
        //前半部分代表R, 后半部分代表S
        ASN1Sequence signature = ASN1Sequence.getInstance(signatureValue);
        // Element 0 of the sequence is read as r and element 1 as s.
        BigInteger r = ASN1Integer.getInstance(signature.getObjectAt(0)).getValue();
        BigInteger s = ASN1Integer.getInstance(signature.getObjectAt(1)).getValue();

        return new BigInteger[] { r, s };
    }

    /**
     * 验签时,R,S整合成一个DER编码的签名值
     */
    public boolean verifySignature(byte[] message, BigInteger r, BigInteger s) {
        //设置格式
        ASN1EncodableVector vector = new ASN1EncodableVector();
        vector.add(new ASN1Integer(r));
        vector.add(new ASN1Integer(s));
        byte[] signature = new byte[0];
        try {
            // r and s are re-encoded as a DER SEQUENCE of two INTEGERs, the form given to
            // TASSUtil.verify.
            signature = new DERSequence(vector).getEncoded("DER");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        ECPublicKeyParameters ecPublicKeyParameters = (ECPublicKeyParameters) key;
        int keyIndex = ecPublicKeyParameters.getKeyIndex();
        int keyType = ecPublicKeyParameters.getKeyType();
        ecPublicKeyParameters.getHsmIP();
        PublicKey publicKey;
        if (keyIndex == 0) {
            ECPoint q = ecPublicKeyParameters.getQ();
            // toByteArray gives the two's-complement form, so a coordinate with its top bit set
            // comes out with a leading zero byte, for example 33 bytes for a 256-bit value.
            byte[] x = q.getAffineXCoord().toBigInteger().toByteArray();
            byte[] y = q.getAffineYCoord().toBigInteger().toByteArray();
            publicKey = TASSUtil.transPublicKey("ECDSA", KeyUtil.getECDSAPublicKey(key.getBits(),
                    key.getCurveType(), x, y).getEncoded());
        } else {
            publicKey = TASSUtil.getInternalKeyPair("ECDSA", keyIndex, keyType).getPublic();
        }
        return TASSUtil.verify("ECDSAWithoutDigest", publicKey, message, signature);
    }
}
