/*
 * Holds public key bytes at the single width allowed for security level 2, 3 or 5, rejects
 * anything else, and left-pads short input with zero bytes so keyData is always keyLength bytes
 * long.
 */
package com.quatetix.devicev4.gb.struct.key.dilithium;

public class DilithiumRefPublicKey {
    private final int securityLevel;
    private final int keyLength;
    private final byte[] keyData;

    /**
     * Level and width are checked before keyData is read, so a bad pair throws
     * IllegalArgumentException even when keyData is null; with valid ones, a null keyData fails at
     * keyData.length.
     */
    public DilithiumRefPublicKey(int securityLevel, int keyLength, byte[] keyData) {
        if (securityLevel == 2) {
            if (keyLength != 1312) {
                throw new IllegalArgumentException("The keyLength should be 1312 when security level is 2,but is " + keyLength);
            }
        } else if (securityLevel == 3) {
            if (keyLength != 1952) {
                throw new IllegalArgumentException("The keyLength should be 1952 when security level is 3,but is " + keyLength);
            }
        } else if (securityLevel == 5) {
            if (keyLength != 2592) {
                throw new IllegalArgumentException("The keyLength should be 2592 when security level is 5,but is " + keyLength);
            }
        } else {
            throw new IllegalArgumentException("The security level should be 2 or 3 or 5, but is " + securityLevel);
        }

        if (keyData.length > keyLength) {
            throw new IllegalArgumentException("The keyData length should not be more than " + keyLength + ", but is " + keyData.length);
        } else if (keyData.length < keyLength) {
            this.keyData = new byte[keyLength];
            System.arraycopy(keyData, 0, this.keyData, keyLength - keyData.length, keyData.length);
        } else {
            // An exact-length array is kept as the same instance.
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

    public byte[] getKeyData() {
        return keyData;
    }
}
