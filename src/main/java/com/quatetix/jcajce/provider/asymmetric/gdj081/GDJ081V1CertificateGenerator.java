/*
 * Builds and signs certificates in this 143-byte format. Callers fill one shared
 * GDJ081V1TBSCertificate through the setters, then generateCertificate encodes it, signs that
 * encoding with SM3WithSM2 and stores the signature in raw form. Every field setter must run
 * before generating, because the TBS encoder copies each field at a fixed length. reset swaps in
 * an empty TBS; without it, later certificates reuse the earlier field values.
 */
package com.quatetix.jcajce.provider.asymmetric.gdj081;

import com.quatetix.asn1.pkcs.SM2SignStructure;
import com.quatetix.asn1.pkcs.SM2StructureUtil;
import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refSignature;
import com.quatetix.jcajce.provider.asymmetric.sm2.JCESM2PublicKey;
import org.bouncycastle.util.Arrays;
import com.quatetix.util.BigIntegerUitl;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Calendar;
import java.util.Date;

public class GDJ081V1CertificateGenerator {


    private GDJ081V1TBSCertificate tbsCertificate = new GDJ081V1TBSCertificate();

    /**
     * Midnight on 1 January 2000 in the default time zone, filled in by the static initializer and
     * used as the lower bound in setValidate.
     */
    private static Date year2000 = null;

    public GDJ081V1CertificateGenerator() {
    }

    public void reset() {
        tbsCertificate = new GDJ081V1TBSCertificate();
    }

    public void setIssuerSN(byte[] issuerSN) {
        if (issuerSN.length != 6) {
            throw new IllegalArgumentException("issuer number length must be 6");
        }
        tbsCertificate.setIssuerSN(issuerSN);
    }

    public void setCertificateSN(byte[] serialNumber) {
        if (serialNumber.length != 6) {
            throw new IllegalArgumentException("serial number length must be 6");
        }
        tbsCertificate.setCertificateSN(serialNumber);
    }

    public void setValidate(Date startDate) {
        if (startDate.before(year2000)) {
            throw new IllegalArgumentException("The date should be after 2000");
        }
        byte[] validate = new byte[2];
        // Date.getYear counts from 1900 and getMonth counts from 0, so March 2023 becomes {23, 3}:
        // the first byte holds years since 2000 and the second holds the month as 1-12.
        validate[0] = (byte) (startDate.getYear() - 100);
        validate[1] = (byte) (startDate.getMonth() + 1);
        tbsCertificate.setValidate(validate);
    }

    public void setPublicKey(PublicKey publicKey) throws IllegalArgumentException {
        if (!(publicKey instanceof JCESM2PublicKey)) {
            throw new IllegalArgumentException("The public key should be JCESM2PublicKey");
        }
        byte[] data;
        JCESM2PublicKey pri = (JCESM2PublicKey) publicKey;
        byte[] x = BigIntegerUitl.asUnsigned32ByteArray(pri.getW().getAffineX());
        byte[] y = BigIntegerUitl.asUnsigned32ByteArray(pri.getW().getAffineY());
        // The 64-byte key field is x followed by y, with each coordinate as 32 bytes.
        data = Arrays.concatenate(x, y);
        tbsCertificate.setPublicKey(data);
    }

    public GDJ081V1CerttificateObject generateCertificate(PrivateKey issuerKey) throws NoSuchAlgorithmException,
            NoSuchProviderException, InvalidKeyException, SignatureException {
        byte[] tbs = tbsCertificate.encode();
        Signature sig = Signature.getInstance("SM3WithSM2", "SwxaJCE");
        sig.initSign(issuerKey);
        sig.update(tbs);
        byte[] sign = sig.sign();
        // The provider's signature output is parsed as an SM2SignStructure and converted to
        // SM2refSignature, whose encode(false) gives the raw form stored in the certificate;
        // verify performs the reverse conversion.
        SM2SignStructure s = SM2SignStructure.getInstance(sign);
        SM2refSignature sigSM2 = SM2StructureUtil.convert(s);
        GDJ081V1Certificate certificate = null;
        try {
            certificate = new GDJ081V1Certificate(tbs, sigSM2.encode(false));
        } catch (CryptoException e) {
            throw new RuntimeCryptoException(e);
        }
        return new GDJ081V1CerttificateObject(certificate);
    }

    static {
        Calendar cal = Calendar.getInstance();
        cal.set(2000, 0, 1, 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        year2000 = cal.getTime();
    }


}
