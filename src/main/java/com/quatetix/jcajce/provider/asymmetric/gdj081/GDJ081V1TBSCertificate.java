/*
 * Represents the 79-byte to-be-signed body: a version byte that must be 0, a 6-byte issuer serial,
 * a 6-byte certificate serial, a 2-byte year/month start date and a 64-byte public key. The array
 * constructor slices these fields out of an encoding, while the no-argument constructor starts
 * empty for the generator's setters. encode writes the fields back at the same offsets.
 */
package com.quatetix.jcajce.provider.asymmetric.gdj081;

import org.bouncycastle.util.Arrays;

public class GDJ081V1TBSCertificate {

    byte version;
    byte[] issuerSN;
    byte[] certificateSN;
    byte[] validate;
    byte[] publicKey;

    public GDJ081V1TBSCertificate() {
        // Version 0 is the only value the parsing constructor accepts.
        version = 0;
    }

    public GDJ081V1TBSCertificate(byte[] tbs) {
        if (tbs.length != 79) {
            throw new IllegalArgumentException("TBS length should be 79");
        }
        if (tbs[0] != 0) {
            throw new IllegalArgumentException("Version should be 0x00");

        }
        issuerSN = Arrays.copyOfRange(tbs, 1, 7);
        certificateSN = Arrays.copyOfRange(tbs, 7, 13);
        validate = Arrays.copyOfRange(tbs, 13, 15);
        publicKey = Arrays.copyOfRange(tbs, 15, 79);
    }

    public void setIssuerSN(byte[] issuerSN) {
        // The setters keep the caller's array without copying it or checking its length; encode
        // copies fixed lengths, so a null or too-short field fails there.
        this.issuerSN = issuerSN;
    }

    public void setCertificateSN(byte[] certificateSN) {
        this.certificateSN = certificateSN;
    }

    public void setValidate(byte[] validate) {
        this.validate = validate;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }


    public byte getVersion() {
        return version;
    }

    public byte[] getIssuerSN() {
        return issuerSN;
    }

    public byte[] getCertificateSN() {
        return certificateSN;
    }

    public byte[] getValidate() {
        return validate;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public byte[] encode() {
        byte[] data = new byte[79];
        data[0] = version;
        System.arraycopy(issuerSN, 0, data, 1, 6);
        System.arraycopy(certificateSN, 0, data, 7, 6);
        System.arraycopy(validate, 0, data, 13, 2);
        System.arraycopy(publicKey, 0, data, 15, 64);
        return data;
    }


}
