/*
 * Reads a certificate in this fixed 143-byte binary format from a stream for the JCA
 * CertificateFactory mechanism. The bytes go to GDJ081V1Certificate for parsing, and the result is
 * wrapped in GDJ081V1CerttificateObject. Any failure while reading or parsing surfaces as
 * CertificateException.
 */
package com.quatetix.jcajce.provider.asymmetric.gdj081;

import java.io.InputStream;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactorySpi;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class CertificateFactory extends CertificateFactorySpi {

    public CertificateFactory() {
        super();
    }


    @Override
    public GDJ081V1CerttificateObject engineGenerateCertificate(InputStream is) throws CertificateException {
        try {
            // The buffer is sized to 143 bytes. GDJ081V1Certificate accepts exactly 143
            // bytes, so a shorter stream ends in a CertificateException.
            int length = 143;
            byte[] bytes = new byte[length];
            // InputStream.read may return fewer bytes than asked for, so the loop keeps filling
            // the buffer at offset bytes.length - length until 143 bytes have arrived or read
            // returns -1 at end of stream.
            while (length > 0) {
                int read = is.read(bytes, bytes.length - length, length);
                if (read < 0) {
                    break;
                }
                length -= read;
            }
            // On an early end of stream only the bytes actually read are kept; for example, 100
            // bytes read gives a 100-byte array, which the constructor then rejects.
            return new GDJ081V1CerttificateObject(new GDJ081V1Certificate(Arrays.copyOf(bytes, bytes.length - length)));
        } catch (Exception e) {
            throw new CertificateException("Invalid Certificate", e);
        }

    }

    @Override
    public Collection<? extends Certificate> engineGenerateCertificates(InputStream is) throws CertificateException {
        // The stream is treated as holding a single certificate, so the returned list has exactly
        // one element.
        List<Certificate> cs =
                new ArrayList<Certificate>();
        cs.add(engineGenerateCertificate(is));
        return cs;
    }

    @Override
    public CRL engineGenerateCRL(InputStream is) throws CRLException {
        return null;
    }


    @Override
    public Collection<? extends CRL> engineGenerateCRLs(InputStream is) throws CRLException {
        return null;
    }

}
