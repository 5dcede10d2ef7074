/*
 * Holds a SPHINCS+ private key whose parameters are checked once at construction. The security
 * level fixes the required length: 1 needs 64, 3 needs 96 and 5 needs 128. Both mode flags must be
 * 0 or 1, and the key bytes are brought to exactly keyLength. All fields are final. When the input
 * length already matches, the caller's array is stored, and getKeyData returns that same array.
 */
package com.quatetix.devicev4.gb.struct.key.sphincsplus;

public class SphincsPlusRefPrivateKey {
    private final int sphincsPlusMode;

    private final int securityLevel;

    private final int hashMode;

    private final int keyLength;

    private final byte[] keyData;

    /**
     * The checks run in order: level and length first, then the two modes, then the data length.
     * The first one to fail throws IllegalArgumentException, and a null keyData throws
     * NullPointerException when its length is read.
     */
    public SphincsPlusRefPrivateKey(int sphincsPlusMode, int securityLevel, int hashMode, int keyLength, byte[] keyData) {
        if(securityLevel == 1) {
            if(keyLength != 64) {
                throw new IllegalArgumentException("The keyLength should be 64 when security level is 1,but is " + keyLength);
            }
        } else if (securityLevel == 3) {
            if(keyLength != 96) {
                throw new IllegalArgumentException("The keyLength should be 96 when security level is 3,but is " + keyLength);
            }
        } else if (securityLevel == 5) {
            if(keyLength != 128) {
                throw new IllegalArgumentException("The keyLength should be 128 when security level is 5,but is " + keyLength);
            }
        } else {
            throw new IllegalArgumentException("The security level should be 1 or 3 or 5, but is " + securityLevel);
        }
        if(sphincsPlusMode != 0 && sphincsPlusMode != 1) {
            throw new IllegalArgumentException("The sphincsPlus mode should be 0 or 1");
        }
        if(hashMode != 0 && hashMode != 1) {
            throw new IllegalArgumentException("The hash mode should be 0 or 1");
        }
        if(keyData.length > keyLength) {
            throw new IllegalArgumentException("The keyData length should not be more than " + keyLength + ", but is " + keyData.length);
        } else if(keyData.length < keyLength) {
            // left-pad with zeros up to keyLength
            this.keyData = new byte[keyLength];
            // With keyLength 64 and 60 input bytes, the data lands at offsets 4 to 63 and bytes 0
            // to 3 stay zero.
            System.arraycopy(keyData, 0, this.keyData, keyLength - keyData.length, keyData.length);
        } else {
            // The array is stored without copying.
            this.keyData = keyData;
        }
        this.sphincsPlusMode = sphincsPlusMode;
        this.securityLevel = securityLevel;
        this.hashMode = hashMode;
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

    public int getSphincsPlusMode() {
        return sphincsPlusMode;
    }

    public int getHashMode() {
        return hashMode;
    }
}
