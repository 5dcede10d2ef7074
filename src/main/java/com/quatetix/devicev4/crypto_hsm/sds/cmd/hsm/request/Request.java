package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request;

import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Logger;

/**
 * A command to the HSM. The header is three 4-byte ints: total length (header included), task
 * serial and command code. Subclasses count each field in the constructor (calcAddInt,
 * calcAddBytes) and write it in encode() after super.encode(), in the same order. Ints are
 * little-endian; a byte array goes as a 4-byte length and the bytes, null as length 0.
 */
public class Request {

    protected int nCommand;
    protected int nTotalLength = 12;
    protected int nTaskSN;

    private byte[] data;
    private int offset;

    public Request(int nCommand) {
        this.nCommand = nCommand;
    }

    public int getCommand() {
        return nCommand;
    }

    public void setTaskSN(int nTaskSN) {
        this.nTaskSN = nTaskSN;
    }

    protected void calcAddInt() {
        nTotalLength += 4;
    }

    protected void calcAddBytes(byte[] bytes) {
        nTotalLength += 4 + (bytes == null ? 0 : bytes.length);
    }

    /**
     * Starts a new buffer of nTotalLength bytes with the header.
     */
    public void encode() {
        data = new byte[nTotalLength];
        offset = 0;
        writeInt(nTotalLength);
        writeInt(nTaskSN);
        writeInt(nCommand);
    }

    protected void writeInt(int value) {
        writeBytesNoLength(BytesUtil.int2bytes(value));
    }

    protected void writeBytes(byte[] bytes) {
        writeInt(bytes == null ? 0 : bytes.length);
        if (bytes != null) {
            writeBytesNoLength(bytes);
        }
    }

    protected void writeBytesNoLength(byte[] bytes) {
        System.arraycopy(bytes, 0, data, offset, bytes.length);
        offset += bytes.length;
    }

    /**
     * The bytes built by the last encode().
     */
    public byte[] getData() {
        return data;
    }

    public void recordLog(Logger logger) {
        logger.fine("=> nTotalLength=" + nTotalLength);
        logger.fine("=> nTaskSN=" + nTaskSN);
        logger.fine("=> nCommand=" + Integer.toHexString(nCommand));
    }
}
