/*
 * Builds a request that carries two byte arrays and two ints after the header that Request writes.
 * The constructor registers each field with calcAddBytes or calcAddInt, and encode writes the same
 * fields in the same order after super.encode(). The two lists must stay in step whenever a field
 * is added or reordered. recordLog prints the same four fields at fine level.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.v2x;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.Request;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Logger;

public class V2XDerivativeRequest extends Request{
    private byte[] data1;
    private byte[] data2;

    private int i;
    private int j;

    public V2XDerivativeRequest(int command,byte[] data1,byte[] data2,int i,int j) {
        super(command);
        this.data1 = data1;
        this.data2 = data2;
        this.i = i;
        this.j = j;

        // Fields are registered in the order encode writes them: data1, data2, i, j.
        calcAddBytes(data1);
        calcAddBytes(data2);
        calcAddInt();//i
        calcAddInt();//j
    }

    @Override
    public void encode() {
        super.encode();
        writeBytes(data1);
        writeBytes(data2);
        writeInt(i);
        writeInt(j);
    }

    @Override
    public void recordLog(Logger logger) {
        super.recordLog(logger);
        logger.fine("=> data1="+ BytesUtil.bytes2hex(data1));
        logger.fine("=> data2="+BytesUtil.bytes2hex(data2));
        logger.fine("=> i="+i);
        logger.fine("=> j="+j);
    }

}
