/*
 * Holds public key bytes for security level 1 (897 bytes) or 5 (1793 bytes) only, rejects any
 * other combination, and left-pads shorter input with zero bytes to exactly keyLength.
 */
package com.quatetix.devicev4.gb.struct.key.falcon;

public class FalconRefPublicKey {
    private final int securityLevel;
    private final int keyLength;
    private final byte[] keyData;

    /**
     * Level and width are validated before keyData is touched, so a bad level throws
     * IllegalArgumentException even with null keyData.
     */
    public FalconRefPublicKey(int securityLevel, int keyLength, byte[] keyData) {
        if (securityLevel == 1) {
            if (keyLength != 897) {
                throw new IllegalArgumentException("The keyLength should be 897 when security level is 1,but is " + keyLength);
            }
        } else if (securityLevel == 5) {
            if (keyLength != 1793) {
                throw new IllegalArgumentException("The keyLength should be 1793 when security level is 5,but is " + keyLength);
            }
        } else {
            throw new IllegalArgumentException("The security level should be 1 or 5, but is " + securityLevel);
        }

        if (keyData.length > keyLength) {
            throw new IllegalArgumentException("The keyData length should not be more than " + keyLength + ", but is " + keyData.length);
        } else if (keyData.length < keyLength) {
            this.keyData = new byte[keyLength];
            System.arraycopy(keyData, 0, this.keyData, keyLength - keyData.length, keyData.length);
        } else {
            this.keyData = keyData;
        }

        this.securityLevel = securityLevel;
        this.keyLength = keyLength;
    }

    public int getSecurityLevel() {
        return securityLevel;
    }

    public int getKeyLength() {
        return keyLength;
    }

    /**
     * Returns the stored array itself, which is always keyLength bytes long.
     */
    public byte[] getKeyData() {
        return keyData;
    }

}
