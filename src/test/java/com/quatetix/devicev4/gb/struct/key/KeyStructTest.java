/*
 * Round-trips the GB key structures through encode and decode: RSA Lite and Ex, SM2 public keys
 * and ciphers in both layouts, ECDSA public keys and SM9 ciphers. It also checks that decode
 * rejects data of the wrong length. Test data comes from a Random with a fixed seed, so every run
 * encodes the same bytes. decodeRSAPublicKey reproduces the length rule that picks Lite or Ex.
 * assertDecodeThrows expects a CryptoException from any decode it is given.
 */
package com.quatetix.devicev4.gb.struct.key;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefPublicKeyEx;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefPublicKeyLite;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refCipher;
import com.quatetix.devicev4.util.BytesUtil;
import org.junit.Test;

import java.util.Arrays;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class KeyStructTest {

    /**
     * Seed 1 makes the random bytes, and so every encoding, the same on each run.
     */
    private final Random random = new Random(1);

    private byte[] bytes(int len) {
        byte[] out = new byte[len];
        random.nextBytes(out);
        // Setting the low bit of the first byte makes it nonzero.
        out[0] |= 1; // no leading zero, so the value fills its slot
        return out;
    }

    /** Picks Lite or Ex by length, as AbstractCrypto.decodeRSAPublicKey does. */
    private static IRSArefPublicKey decodeRSAPublicKey(byte[] data) throws CryptoException {
        // Only data exactly the Lite size decodes as Lite; any other length goes to Ex, whose
        // decode then checks the length itself.
        IRSArefPublicKey key = data.length == RSArefPublicKeyLite.sizeof() ? new RSArefPublicKeyLite()
                : new RSArefPublicKeyEx();
        key.decode(data);
        return key;
    }

    @Test
    public void rsaLiteAndExRoundTripThroughTheSizeRule() throws Exception {
        // A 2048-bit key carries a 256-byte modulus; the 3-byte exponent fills the front of its
        // slot.
        RSArefPublicKeyLite lite = new RSArefPublicKeyLite(2048, bytes(256), bytes(3));
        IRSArefPublicKey liteBack = decodeRSAPublicKey(lite.encode());
        assertTrue(liteBack instanceof RSArefPublicKeyLite);
        assertArrayEquals(lite.encode(), liteBack.encode());

        RSArefPublicKeyEx ex = new RSArefPublicKeyEx(4096, bytes(512), bytes(3));
        IRSArefPublicKey exBack = decodeRSAPublicKey(ex.encode());
        assertTrue(exBack instanceof RSArefPublicKeyEx);
        assertArrayEquals(ex.encode(), exBack.encode());

        // A Lite key read into an Ex buffer (LIBCrypto001RSA): its m and e are the two halves of M.
        RSArefPublicKeyEx inEx = new RSArefPublicKeyEx();
        // The Lite encoding is padded with zeros up to the Ex size and then decoded as Ex.
        // Splitting Ex's M at 256 rebuilds the same Lite encoding, so Lite lays out m and e as 256
        // bytes each after the bits.
        inEx.decode(Arrays.copyOf(lite.encode(), RSArefPublicKeyEx.sizeof()));
        RSArefPublicKeyLite fromEx = new RSArefPublicKeyLite(inEx.getBits(),
                BytesUtil.subbytes(inEx.getM(), 0, 256), BytesUtil.subbytes(inEx.getM(), 256, 256));
        assertArrayEquals(lite.encode(), fromEx.encode());
    }

    @Test
    public void sm2PublicKeyAndCipherRoundTripInBothLayouts() throws Exception {
        SM2refPublicKey publicKey = new SM2refPublicKey(bytes(32), bytes(32));
        SM2refCipher cipher = new SM2refCipher(bytes(32), bytes(32), bytes(45), bytes(32));
        for (boolean gm : new boolean[] { false, true }) {
            byte[] encoded = publicKey.encode(gm);
            // The non-GM layout is 68 bytes, 4 more than the two 32-byte coordinates; the GM
            // layout is 132, which is 4 more than 128.
            assertEquals(gm ? 132 : 68, encoded.length);
            SM2refPublicKey publicBack = new SM2refPublicKey();
            publicBack.decode(encoded, gm);
            assertArrayEquals(publicKey.getX(), publicBack.getX());
            assertArrayEquals(publicKey.getY(), publicBack.getY());

            encoded = cipher.encode(gm);
            // The cipher's encoded size depends on the layout and on the 45-byte C.
            assertEquals(cipher.size(gm, 45), encoded.length);
            SM2refCipher cipherBack = new SM2refCipher();
            cipherBack.decode(encoded, gm);
            assertEquals(45, cipherBack.getCLength());
            // Comparing the re-encoding with the original bytes covers x, y, the hash and C in one
            // check.
            assertArrayEquals(encoded, cipherBack.encode(gm));
        }
        // In the GM layout a cipher is 164 fixed bytes plus C, so 164 + 45 = 209 here.
        assertEquals(164 + 45, cipher.size(true, 45));
    }

    @Test
    public void ecdsaAndSm9RoundTrip() throws Exception {
        // The curve type 524289 is passed as it stands and must come back unchanged.
        ECDSArefPublicKey ecdsa = new ECDSArefPublicKey(256, 524289, bytes(32), bytes(32));
        ECDSArefPublicKey ecdsaBack = new ECDSArefPublicKey();
        ecdsaBack.decode(ecdsa.encode());
        assertEquals(524289, ecdsaBack.getCurvetype());
        assertArrayEquals(ecdsa.encode(), ecdsaBack.encode());

        // The buffer is the SM9 cipher's full size and starts zeroed. It gets 100 random bytes,
        // then L = 20 as an int at offset 100, then 20 bytes at 104; the rest stays zero.
        byte[] sm9 = new byte[new SM9refCipher().size()];
        System.arraycopy(bytes(4 + 96), 0, sm9, 0, 100);
        System.arraycopy(BytesUtil.int2bytes(20), 0, sm9, 100, 4);
        System.arraycopy(bytes(20), 0, sm9, 104, 20);
        SM9refCipher sm9Back = new SM9refCipher();
        sm9Back.decode(sm9);
        assertEquals(20, sm9Back.getL());
        // Re-encoding must reproduce the whole buffer, zero tail included.
        assertArrayEquals(sm9, sm9Back.encode());
    }

    private static void assertDecodeThrows(IKeyPair struct, byte[] data) {
        try {
            struct.decode(data);
            fail(struct.getClass().getSimpleName() + " decoded " + data.length + " bytes");
        } catch (CryptoException expected) {
            // wrong length
        }
    }

    @Test
    public void decodeOfAWrongLengthThrows() throws Exception {
        // One byte short of the Lite size.
        assertDecodeThrows(new RSArefPublicKeyLite(), new byte[RSArefPublicKeyLite.sizeof() - 1]);
        // One byte over the ECDSA size.
        assertDecodeThrows(new ECDSArefPublicKey(), new byte[new ECDSArefPublicKey().size() + 1]);
        assertDecodeThrows(new SM9refCipher(), new byte[new SM9refCipher().size() - 1]);
        // C longer than the L the cipher carries
        byte[] cipher = new SM2refCipher(bytes(32), bytes(32), bytes(16), bytes(32)).encode(false);
        assertDecodeThrows(new SM2refCipher(), Arrays.copyOf(cipher, cipher.length + 1));
        // the non-GM length read as GM
        try {
            // A zeroed buffer of the non-GM size is handed to decode with gm set to true.
            new SM2refPublicKey().decode(new byte[SM2refPublicKey.sizeof()], true);
            fail("SM2refPublicKey decoded a non-GM length as GM");
        } catch (CryptoException expected) {
            // wrong length
        }
    }
}
