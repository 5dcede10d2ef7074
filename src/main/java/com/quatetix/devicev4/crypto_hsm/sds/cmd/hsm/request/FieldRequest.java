package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request;

import com.quatetix.net.log.logging.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * A request for the commands without a class of their own: the fields are sent in the order they
 * are added. Byte fields are logged by length only, since many of them are keys.
 */
public class FieldRequest extends Request {

    /** Integer for an int field, byte[] (or null) for a byte field. */
    private final List<Object> fields = new ArrayList<Object>();

    public FieldRequest(int nCommand) {
        super(nCommand);
    }

    public FieldRequest addInt(int value) {
        fields.add(value);
        calcAddInt();
        return this;
    }

    public FieldRequest addBytes(byte[] value) {
        fields.add(value);
        calcAddBytes(value);
        return this;
    }

    @Override
    public void encode() {
        super.encode();
        for (Object field : fields) {
            if (field instanceof Integer) {
                writeInt((Integer) field);
            } else {
                writeBytes((byte[]) field);
            }
        }
    }

    @Override
    public void recordLog(Logger logger) {
        super.recordLog(logger);
        for (int i = 0; i < fields.size(); i++) {
            Object field = fields.get(i);
            if (field instanceof Integer) {
                logger.fine("=> field" + i + "=" + Integer.toHexString((Integer) field));
            } else {
                logger.fine("=> field" + i + "=" + (field == null ? "null" : "[" + ((byte[]) field).length + " bytes]"));
            }
        }
    }
}
