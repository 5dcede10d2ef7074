/*
 * Parses and builds an SM2 key envelope as a flat byte layout: an optional asymmetric algorithm
 * ID, a symmetric algorithm ID, a fixed-size SM2 cipher block, a public key, and the encrypted
 * private key. Each of decode, encode and size takes an isGm0018 flag that chooses between two
 * layouts, and the IKeyPair overloads without the flag use the shorter, non-GM one. decode
 * overwrites the fields in place, so a caller either builds an empty object and decodes into it,
 * or uses the full constructor and then encodes. The nested cipher and public key supply their own
 * slot sizes and byte forms.
 */
package com.quatetix.devicev4.gb.struct.key.sm2;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.gb.struct.key.IKeyPair;
import com.quatetix.devicev4.util.BytesUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * SM2 enveloped key structure.
 * 
 * @see SM2refCipher
 * @see SM2refPublicKey
 */
public class SM2refEnvelopedKey implements IKeyPair {

    /**
     * Read and written only in the GM/T 0018 layout; a non-GM decode leaves whatever value the
     * object already held.
     */
    private int         asymmAlgID;

    private int         symmAlgID;

    private SM2refCipher sm2refCipher;

    private SM2refPublicKey sm2refPublicKey;

    /**
     * decode always takes exactly 32 bytes here, while encode writes the array at whatever length
     * it has.
     */
    private byte[]      encryptedPrivateKey;

    public SM2refEnvelopedKey() {
    }

    public SM2refEnvelopedKey(final int asymmAlgID, final int symmAlgID,
                           final SM2refCipher sm2Cipher,
                           final SM2refPublicKey sm2PublicKey,
                           final byte[] encryptedPrivateKey) {
        this.asymmAlgID = asymmAlgID;
        this.symmAlgID = symmAlgID;
        this.sm2refCipher = sm2Cipher;
        this.sm2refPublicKey = sm2PublicKey;
        this.encryptedPrivateKey = encryptedPrivateKey;
    }

    public int getAsymmAlgID() {
        return asymmAlgID;
    }

    public int getSymmAlgID() {
        return symmAlgID;
    }

    public SM2refCipher getSm2Cipher() {
        return sm2refCipher;
    }

    public SM2refPublicKey getSm2PublicKey() {
        return sm2refPublicKey;
    }

    public byte[] getEncryptedPrivateKey() {
        return encryptedPrivateKey;
    }

    @Override
    public void decode(byte[] envelop) throws CryptoException {
        decode(envelop, false);
    }

    /**
     * Walks the envelope with a running offset. Each nested slot is sized by a fresh instance's
     * size(isGm0018) before it is decoded, so in the non-GM layout the cipher starts at byte 4,
     * right after the 4-byte symmAlgID. copyOfRange zero-fills any range that runs past the end of
     * a short input.
     */
    public void decode(byte[] envelop, boolean isGm0018) throws CryptoException {
        int pos = 0;
        if (isGm0018) {
            asymmAlgID = BytesUtil.bytes2int(envelop, pos);
            pos += 4;
        }
        symmAlgID = BytesUtil.bytes2int(envelop, pos);
        pos += 4;
        sm2refCipher = new SM2refCipher();
        byte[] cipher = Arrays.copyOfRange(envelop, pos, pos + sm2refCipher.size(isGm0018));
        sm2refCipher.decode(cipher, isGm0018);
        pos += cipher.length;
        sm2refPublicKey = new SM2refPublicKey();
        byte[] publicKey = Arrays.copyOfRange(envelop, pos, pos + sm2refPublicKey.size(isGm0018));
        sm2refPublicKey.decode(publicKey, isGm0018);
        pos += publicKey.length;
        // GM/T 0018 layout carries 32 extra bytes before the encrypted private key
        if (isGm0018) {
            pos += 32;
        }
        // Only 32 bytes are taken, so any bytes after the private key are ignored.
        encryptedPrivateKey = Arrays.copyOfRange(envelop, pos, pos + 32);
    }

    @Override
    public byte[] encode() throws CryptoException {
        return encode(false);
    }

    public byte[] encode(boolean isGm0018) throws CryptoException {
        // Thirty-two zero bytes fill the reserved GM/T 0018 slot that decode skips over.
        byte[] t = new byte[32];
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            if (isGm0018) {
                buf.write(BytesUtil.int2bytes(asymmAlgID));
            }
            buf.write(BytesUtil.int2bytes(symmAlgID));
            // The cipher fills its fixed-size slot, C zero-padded.
            byte[] cipher = sm2refCipher.encode(isGm0018);
            // Math.max keeps a cipher encoding that is longer than the slot whole instead of
            // cutting it.
            buf.write(Arrays.copyOf(cipher, Math.max(cipher.length, new SM2refCipher().size(isGm0018))));
            buf.write(sm2refPublicKey.encode(isGm0018));
            if (isGm0018)
            {
                buf.write(t);
            }
            buf.write(encryptedPrivateKey);
        } catch (IOException e) {
            throw new CryptoException("SM2refCipher encode error.", e);
        }
        return buf.toByteArray();
    }

    @Override
    public int size() {
        return size(false);
    }

    /**
     * Depends only on the layout, not on field contents. In GM/T 0018 the 8 is two 4-byte IDs and
     * the 64 is the 32-byte reserved slot plus the 32-byte private key. The non-GM layout has only
     * the symmetric ID and the key.
     */
    public int size(boolean isGm0018) {
        SM2refCipher sm2refCipher = new SM2refCipher();
        SM2refPublicKey sm2refPublicKey = new SM2refPublicKey();
        if (isGm0018) {
            return 8 + sm2refCipher.size(true) + sm2refPublicKey.size(true) + 64;
        }
        return 4 + sm2refCipher.size() + sm2refPublicKey.size() + 32;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        String nl = System.getProperty("line.separator");
        buf.append(nl);
        buf.append("asymmAlgID: ").append(asymmAlgID).append(nl);
        buf.append(" symmAlgID: ").append(symmAlgID).append(nl);
        // Uses the non-GM encodings. When encoding fails, the stack trace goes to stderr and that
        // line is left out of the text.
        try {
            buf.append(" sm2Cipher: ").append(BytesUtil.bytes2hex(sm2refCipher.encode()))
                    .append(nl);
        } catch (CryptoException e) {
            e.printStackTrace();
        }
        try {
            buf.append(" sm2PubKey: ")
                    .append(BytesUtil.bytes2hex(sm2refPublicKey.encode())).append(nl);
        } catch (CryptoException e) {
            e.printStackTrace();
        }
        buf.append("encryptedPriKey: ").append(BytesUtil.bytes2hex(encryptedPrivateKey))
                .append(nl);
        return buf.toString();
    }
}
