/*
 * Builds a MAC command under a command code chosen by the caller, carrying an algorithm code, a
 * key-source flag, a key index, an optional key and the data. The constructor registers the fields
 * with calcAdd calls, and encode writes them after the base header in that same order.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.mac;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.Request;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Logger;

public class GenerateMACRequest extends Request {
    private int algType;
    private int keyType;
    private int keyIndex;
    private byte[] key;
    private byte[] data;

    public GenerateMACRequest(int nCommand, int algType, int keyIndex, byte[] key, byte[] data) {
        super(nCommand);
        this.algType = algType;
        this.keyIndex = keyIndex;
        this.key = key;
        this.data = data;

        // keyType depends only on key: it is 0 when a key array is given and 1 when key is null,
        // and keyIndex is still encoded either way.
        if (key != null) {
            keyType = 0;
        } else {
            keyType = 1;
        }

        calcAddInt(); // algType
        calcAddInt(); // keyType
        calcAddInt(); // keyIndex
        calcAddBytes(key);
        calcAddBytes(data);
    }

    @Override
    public void encode() {
        super.encode();
        writeInt(algType);
        writeInt(keyType);
        writeInt(keyIndex);
        writeBytes(key);
        writeBytes(data);
    }

    @Override
    public void recordLog(Logger log) {
        super.recordLog(log);

        log.fine("=> algType=" + Integer.toHexString(algType));
        log.fine("=> keyType=" + Integer.toHexString(keyType));
        log.fine("=> keyIndex=" + keyIndex);

        // key material is not written to the log, only its length
        log.fine("=> key=" + (key != null ? "[" + key.length + " bytes]" : "null"));
        log.fine("=> data=" + BytesUtil.bytes2hex(data));

    }
}
