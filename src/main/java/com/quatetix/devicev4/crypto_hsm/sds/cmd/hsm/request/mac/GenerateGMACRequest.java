/*
 * Builds the GMAC command for the HSM from an algorithm code, a key-source flag, a key index and
 * the key, IV and AAD arrays. The constructor registers each field with the base class through
 * calcAdd calls, and encode writes the same fields after the base header in the same order, so the
 * two lists must change together.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.mac;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.Request;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Logger;

public class GenerateGMACRequest extends Request {
    private int algType;
    private int keyType;
    private int keyIndex;
    private byte[] key;
    private byte[] iv;
    private byte[] aad;

    public GenerateGMACRequest(int algType, int keyIndex, byte[] key, byte[] iv, byte[] aad) {
        super(HSMCmdCode.GENERATE_GMAC);
        this.algType = algType;
        this.keyIndex = keyIndex;
        this.key = key;
        this.iv = iv;
        this.aad = aad;

        // keyType is worked out here rather than passed in: a non-null key gives 0 and a null key
        // gives 1, and keyIndex is written in both cases.
        if (key != null) {
            keyType = 0;
        } else {
            keyType = 1;
        }

        calcAddInt(); // algType
        calcAddInt(); // keyType
        calcAddInt(); // keyIndex
        calcAddBytes(key);
        calcAddBytes(iv);
        calcAddBytes(aad);
    }

    @Override
    public void encode() {
        super.encode();
        writeInt(algType);
        writeInt(keyType);
        writeInt(keyIndex);
        writeBytes(key);
        writeBytes(iv);
        writeBytes(aad);
    }

    @Override
    public void recordLog(Logger log) {
        super.recordLog(log);

        // algType and keyType are logged in hex, so an algType of 16 shows as 10, while keyIndex
        // is logged in decimal.
        log.fine("=> algType=" + Integer.toHexString(algType));
        log.fine("=> keyType=" + Integer.toHexString(keyType));
        log.fine("=> keyIndex=" + keyIndex);

        // key material is not written to the log, only its length
        log.fine("=> key=" + (key != null ? "[" + key.length + " bytes]" : "null"));
        log.fine("=> iv=" + BytesUtil.bytes2hex(iv));
        log.fine("=> aad=" + BytesUtil.bytes2hex(aad));

    }
}
