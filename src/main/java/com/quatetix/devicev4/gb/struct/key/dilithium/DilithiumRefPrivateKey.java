/*
 * Holds private key bytes at a fixed width chosen by security level 2, 3 or 5, rejects any other
 * level or width, and left-pads short input with zero bytes so keyData is always keyLength bytes
 * long.
 */
package com.quatetix.devicev4.gb.struct.key.dilithium;

public class DilithiumRefPrivateKey {
    private final int securityLevel;
    private final int keyLength;
    private final byte[] keyData;

    /**
     * Level and width are checked before keyData is read, so a bad pair throws
     * IllegalArgumentException even when keyData is null.
     */
    public DilithiumRefPrivateKey(int securityLevel, int keyLength, byte[] keyData) {
        // Each level accepts two widths here, for example 2528 or 2560 at level 2.
        if (securityLevel == 2) {
            if (keyLength != 2528 && keyLength != 2560) {
                throw new IllegalArgumentException("The keyLength should be 2528 when security level is 2,but is " + keyLength);
            }
        } else if (securityLevel == 3) {
            if (keyLength != 4000 && keyLength != 4032) {
                throw new IllegalArgumentException("The keyLength should be 4000 when security level is 3,but is " + keyLength);
            }
        } else if (securityLevel == 5) {
            if (keyLength != 4864 && keyLength != 4896) {
                throw new IllegalArgumentException("The keyLength should be 4864 when security level is 5,but is " + keyLength);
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
            // An exact-length array is stored as the same instance, not copied.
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
