/*
 * Exposes a certificate in this format through the java.security.cert.Certificate API, passing
 * field access through to the wrapped GDJ081V1Certificate and its TBS part. Byte fields are
 * returned as stored, with hex variants for display. The validity bytes are turned into a Date,
 * and the 64-byte key field becomes an SM2 PublicKey through KeyUtil. Verification rebuilds a
 * provider-format signature from the stored raw one and checks it against a fresh encoding of the
 * TBS part.
 */
package com.quatetix.jcajce.provider.asymmetric.gdj081;

import com.quatetix.asn1.pkcs.SM2SignStructure;
import com.quatetix.asn1.pkcs.SM2StructureUtil;
import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refSignature;
import org.bouncycastle.util.Arrays;
import com.quatetix.util.KeyUtil;
import org.bouncycastle.util.encoders.Hex;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateNotYetValidException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GDJ081V1CerttificateObject extends Certificate{

  private GDJ081V1Certificate certificate;
  protected GDJ081V1CerttificateObject(GDJ081V1Certificate certificate)
  {
    super("GDJ.081");
    this.certificate = certificate;
  }

  public void checkValidity() throws CertificateNotYetValidException
  {
      checkValidity(new Date());
  }
  public void checkValidity(Date date) throws CertificateNotYetValidException
  {
     // Only a start month is encoded, so a certificate counts as valid from the first of that
     // month onward and there is no end date to check.
     if(date.getTime()<this.getValidate().getTime())
     {
         throw new CertificateNotYetValidException("certificate not valid till "
                 + getValidate().getTime());
     }
  }


  public byte getVersion() {
    return (certificate.getTbs().getVersion());
  }

  public byte[] getIssuerSN() {
      return certificate.getTbs().getIssuerSN();
  }

  public String getIssuerSNString()
  {
      return Hex.toHexString(getIssuerSN());
  }

  public byte[] getCertificateSN() {
      return certificate.getTbs().getCertificateSN();
  }

  public String getCertificateSNString()
  {
      return Hex.toHexString(getCertificateSN());
  }

  public Date getValidate() {
      byte[] data = certificate.getTbs().getValidate();
      // The year byte is added to 2000 and the month is zero-padded, so {23, 3} becomes "2023-03",
      // which parses as 1 March 2023 at midnight in the default time zone.
      int year = 2000 + data[0];
      int month = data[1];
      String date = year+"-"+(month<10?"0"+month:month);
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
      try {
          return sdf.parse(date);
      } catch (ParseException e) {
         throw new RuntimeCryptoException(e);
      }
  }

  public GDJ081V1TBSCertificate getTBSCertificate() {
      return certificate.getTbs();
  }

  public byte[] getSignature() {
     return certificate.getSignature();
  }


  public byte[] getEncoded() throws CertificateEncodingException {
      return certificate.encode();
  }

  public PublicKey getPublicKey() {
      // The key field holds x in bytes 0-31 and y in bytes 32-63.
      byte[] x = Arrays.copyOfRange(certificate.getTbs().getPublicKey(),0,32);
      byte[] y = Arrays.copyOfRange(certificate.getTbs().getPublicKey(),32,64);
      try {
          return  KeyUtil.getSM2PubicKey(x,y);
      } catch (Exception e) {
          throw new RuntimeCryptoException(e);
      }
  }
  public byte[] getPublicKeyByte()
  {
      return certificate.getTbs().getPublicKey();
  }

  public void verify(PublicKey key) throws CertificateException,
          NoSuchAlgorithmException, InvalidKeyException,
          NoSuchProviderException, SignatureException {
      // A null provider name makes the two-argument verify fall back to the default provider name
      // set there.
      verify(key, (String) null);
  }

  public void verify(PublicKey key, String sigProvider)
          throws CertificateException, NoSuchAlgorithmException,
          InvalidKeyException, NoSuchProviderException, SignatureException {
      if (sigProvider == null)
      {
          sigProvider = "SwxaJCE";
      }
      byte[] sign;

      try {
          SM2refSignature sm2Sign =new SM2refSignature();
          // The stored 64-byte raw signature is decoded and converted to SM2SignStructure, whose
          // encoded form is what Signature.verify receives here; any decoding failure becomes a
          // SignatureException.
          sm2Sign.decode(certificate.getSignature(),false);
          SM2SignStructure pkcsSign = SM2StructureUtil.convert(sm2Sign);
          sign = pkcsSign.getEncoded();
      } catch (Exception e) {
         throw new SignatureException(e);
      }

      Signature sig = Signature.getInstance("SM3WithSM2", sigProvider);
      sig.initVerify(key);
      // The TBS part is re-encoded from its parsed fields rather than taken from the original
      // bytes, so the verified data is rebuilt from those fields.
      sig.update(certificate.getTbs().encode());

      boolean result = sig.verify(sign);
      if (!result) {
          throw new SignatureException(
                  "certificate does not verify with supplied key");
      }
  }

  public String toString()
  {
       StringBuilder s = new StringBuilder();
       s.append("Version:"+getVersion()+"\n");
       s.append("IssuerSN:"+getIssuerSNString()+"\n");
       s.append("CertificateSN:"+getCertificateSNString()+"\n");
       // getValidate throws RuntimeCryptoException if the date string fails to parse, and that
       // exception propagates out of toString.
       s.append("Validate:"+getValidate()+"\n");
       s.append("PublicKey:"+Hex.toHexString(getPublicKeyByte())+"\n");
       s.append("Signature:"+Hex.toHexString(getSignature())+"\n");
       return s.toString();
  }
}
