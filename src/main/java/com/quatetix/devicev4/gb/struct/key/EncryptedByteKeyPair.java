/*
 * Extends ByteKeyPair by keeping a ProtectKeyInfo next to the public and private key bytes, which
 * go to the superclass constructor unchanged.
 */
package com.quatetix.devicev4.gb.struct.key;

import com.quatetix.devicev4.api.ISDSCrypto019EncryptedKey;

public class EncryptedByteKeyPair extends ByteKeyPair {

    private ISDSCrypto019EncryptedKey.ProtectKeyInfo protectKeyInfo;

    public EncryptedByteKeyPair(byte[] pubKeyData, byte[] priKeyData, ISDSCrypto019EncryptedKey.ProtectKeyInfo protectKeyInfo) {
        super(pubKeyData, priKeyData);
        // There is no setter, so this value is fixed once the pair is built.
        this.protectKeyInfo = protectKeyInfo;
    }

    public ISDSCrypto019EncryptedKey.ProtectKeyInfo getProtectKeyInfo() {
        return protectKeyInfo;
    }

}
