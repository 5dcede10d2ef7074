/*
 * Computes an HMAC over the SM3 digest with Bouncy Castle's lightweight API and returns it as a
 * lowercase hex string.
 */
package com.quatetix.sdk.core.util;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

public class HmacUtils {
    public static final String HMACSM3 = "HmacSM3";

    public static final String SM3 = "SM3";

    public static final String BC = "BC";

    /**
     * The key bytes are used as given, while the content is encoded with the platform default
     * charset; any failure is rethrown unchecked.
     */
    public static String doFinalByBC(byte[] signKey, String signContent) {
        try {
            byte[] srcData = signContent.getBytes();
            KeyParameter keyParameter = new KeyParameter(signKey);

            SM3Digest digest = new SM3Digest();
            HMac mac = new HMac(digest);
            mac.init(keyParameter);
            mac.update(srcData, 0, srcData.length);
            byte[] result = new byte[mac.getMacSize()];
            mac.doFinal(result, 0);
            StringBuilder sb = new StringBuilder();
            for (byte bite : result) {
                // Each byte becomes two hex digits, with negative bytes formatted unsigned (-1
                // gives "ff"), so the 32-byte SM3 MAC yields 64 characters.
                sb.append(String.format("%02x", bite));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
