/*
 * Holds the structure that SDF_GetDeviceInfo fills. decode splits the 100 bytes at fixed offsets
 * into fields, encode writes them back at the same offsets, and toString renders them as text. It
 * implements IKeyPair to share the decode, encode and size contract of the key structures, without
 * using AbstractKeyStruct's layout machinery.
 */
package com.quatetix.devicev4.gb.struct;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.gb.struct.key.IKeyPair;
import com.quatetix.devicev4.util.BytesUtil;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * GM/T 0018 DEVICEINFO: IssuerName[40] DeviceName[16] DeviceSerial[16], then the unsigned ints
 * DeviceVersion, StandardVersion, AsymAlgAbility[2], SymAlgAbility, HashAlgAbility, BufferSize
 * (little-endian), 100 bytes in all.
 */
public class DeviceInfo implements IKeyPair {

    private static final int SIZE = 100;

    private byte[] issuerName = new byte[40];

    /** Read by the LIB backends to tell cards ("SC", "SJK") from HSMs. */
    public byte[] deviceName = new byte[16];

    private byte[] deviceSerial = new byte[16];

    private int deviceVersion;

    private int standardVersion;

    private int[] asymAlgAbility = new int[2];

    private int symAlgAbility;

    private int hashAlgAbility;

    private int bufferSize;

    public DeviceInfo() {
    }

    @Override
    public void decode(byte[] data) throws CryptoException {
        // A null array is reported as length 0, so building the message never dereferences it.
        if (data == null || data.length != SIZE) {
            throw new CryptoException("DeviceInfo data length should be " + SIZE + ", but is "
                    + (data == null ? 0 : data.length));
        }
        // Each field gets its own copy, so later changes to data do not reach this object.
        issuerName = Arrays.copyOfRange(data, 0, 40);
        // deviceName is replaced, not filled, so an array read from the public field before decode
        // keeps the old bytes.
        deviceName = Arrays.copyOfRange(data, 40, 56);
        deviceSerial = Arrays.copyOfRange(data, 56, 72);
        deviceVersion = BytesUtil.bytes2int(data, 72);
        standardVersion = BytesUtil.bytes2int(data, 76);
        // Each int sits four bytes after the previous one: deviceVersion at 72, standardVersion at
        // 76, the two ability words at 80 and 84, and bufferSize at 96 to 99.
        asymAlgAbility = new int[] { BytesUtil.bytes2int(data, 80), BytesUtil.bytes2int(data, 84) };
        symAlgAbility = BytesUtil.bytes2int(data, 88);
        hashAlgAbility = BytesUtil.bytes2int(data, 92);
        bufferSize = BytesUtil.bytes2int(data, 96);
    }

    @Override
    public byte[] encode() throws CryptoException {
        byte[] out = new byte[SIZE];
        // Text fields longer than their slot are cut, shorter ones are zero-filled.
        System.arraycopy(issuerName, 0, out, 0, Math.min(issuerName.length, 40));
        System.arraycopy(deviceName, 0, out, 40, Math.min(deviceName.length, 16));
        System.arraycopy(deviceSerial, 0, out, 56, Math.min(deviceSerial.length, 16));
        int[] ints = { deviceVersion, standardVersion, asymAlgAbility[0], asymAlgAbility[1], symAlgAbility,
                hashAlgAbility, bufferSize };
        for (int i = 0; i < ints.length; i++) {
            // Field i lands at 72 + 4 * i. For example, i 0 gives 72 and i 6 (bufferSize) gives
            // 96, ending exactly at 100.
            System.arraycopy(BytesUtil.int2bytes(ints[i]), 0, out, 72 + 4 * i, 4);
        }
        return out;
    }

    @Override
    public int size() {
        return SIZE;
    }

    /**
     * The bytes as text, without the trailing zero filler.
     */
    private static String text(byte[] field) {
        int len = field.length;
        // Only trailing zeros are dropped, e.g. "SJK" followed by 13 zeros yields "SJK"; a zero
        // inside the text is kept.
        while (len > 0 && field[len - 1] == 0) {
            len--;
        }
        // Bytes that are not valid UTF-8 come out as replacement characters rather than throwing.
        return new String(field, 0, len, StandardCharsets.UTF_8);
    }

    private static String hex(int value) {
        return String.format("0x%08X", value);
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        String nl = System.getProperty("line.separator");
        buf.append("     IssuerName: ").append(text(issuerName)).append(nl);
        buf.append("     DeviceName: ").append(text(deviceName)).append(nl);
        buf.append("   DeviceSerial: ").append(text(deviceSerial)).append(nl);
        buf.append("  DeviceVersion: ").append(hex(deviceVersion)).append(nl);
        buf.append("StandardVersion: ").append(hex(standardVersion)).append(nl);
        buf.append(" AsymAlgAbility: ").append(hex(asymAlgAbility[0])).append(' ')
                .append(hex(asymAlgAbility[1])).append(nl);
        buf.append("  SymAlgAbility: ").append(hex(symAlgAbility)).append(nl);
        buf.append(" HashAlgAbility: ").append(hex(hashAlgAbility)).append(nl);
        // BufferSize is printed in decimal, unlike the hex of the other ints.
        buf.append("     BufferSize: ").append(bufferSize).append(nl);
        return buf.toString();
    }
}
