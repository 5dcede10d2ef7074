/*
 * Builds a request that carries two byte arrays after the Request header. The constructor passes
 * each array to calcAddBytes and encode writes it with writeBytes, in the same order, so a new
 * field needs a matching entry in both places.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.v2x;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.Request;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Logger;

public class V2XMakeFullRequest extends Request{
    private byte[] data1;
    private byte[] data2;

    public V2XMakeFullRequest(int nCommand, byte[] data1, byte[] data2) {
        super(nCommand);
        this.data1 = data1;
        this.data2 = data2;

        calcAddBytes(data1);
        calcAddBytes(data2);
    }

    @Override
    public void encode() {
        // The header fields from Request are written first, then data1 and data2.
        super.encode();
        writeBytes(data1);
        writeBytes(data2);
    }

    @Override
    public void recordLog(Logger logger) {
        super.recordLog(logger);
        logger.fine("=> data1="+ BytesUtil.bytes2hex(data1));
        logger.fine("=> data2="+BytesUtil.bytes2hex(data2));
    }

}
