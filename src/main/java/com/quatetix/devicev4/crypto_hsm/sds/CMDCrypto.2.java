/*
 * Checks arguments and forwards SM2 key pair generation, SM2 encrypt, decrypt, sign and verify,
 * symmetric key generation and symmetric ciphers to an HSMCmd command object. Most operations have
 * a short overload that passes a null hsmIP to a full overload. The full overload validates, picks
 * a key slot or usage code, calls hsmCmd, and turns any CryptoException into a new one that names
 * the key and the operation. Internal keys travel as an index with a null key argument; external
 * keys travel as an object or bytes with index 0. Plain symmetric encrypt and decrypt share
 * cipher, which splits long input into packageSize chunks.
 */
package com.quatetix.devicev4.crypto_hsm.sds;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmd;
import com.quatetix.devicev4.gb.GBAlgorithmID_SGD;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refSignature;
import com.quatetix.devicev4.util.SymmetryUtil;

/**
 * Holds the chunk size and the command object; the methods share no other state, so each call
 * checks and forwards its own arguments.
 */
public class CMDCrypto extends AbstractCrypto {
    /**
     * Byte threshold and chunk size for cipher: input longer than this is sent in pieces of at
     * most 8000 bytes, shorter input in one call.
     */
    private int packageSize = 8000;
    /**
     * Target of every HSM operation in this class; each public method ends in one call on it.
     */
    private HSMCmd hsmCmd;

    @Override
    public void generateSM2KeyPair(int keyIndex, int keyType, int keySize, String hsmIP) throws CryptoException {
        // Range check on keyIndex with lower value 1 and a null upper value; keyType must then be
        // 1 or 2, and keySize only 256 is accepted.
        checkArgument(keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", new Object[]{keyIndex});
        checkArgument(keyType, new int[]{
                2, 1
        }, "Illegal keyType parameter(%s)", new Object[]{keyType});
        checkArgument(keySize, 256, "Illegal SM2 keySize parameter(%s)", new Object[]{keySize});

        // each key index owns two key pair slots, one per key type
        int keyNum = (keyType == 1) ? (keyIndex * 2 - 1) : (keyIndex * 2);
        try {
            // Passes the derived slot keyNum rather than keyIndex, with a fixed usage code; for
            // example keyIndex 3 gives slot 5 for keyType 1 and slot 6 for keyType 2.
            hsmCmd.generateInternalKeyPair(keySize, 131072, keyNum, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Generate(No." + keyIndex + " KeyType:" + keyType +
                    " KeySize:" + keySize + ")SM2 key pair error: " + ex.getMessage(), ex);
        }

    }

    @Override
    public byte[] sm2Decrypt(int keyIndex, int keyType, SM2refCipher refCipher) throws CryptoException {
        // The short overload adds only a null hsmIP; all checks happen in the overload it calls.
        return sm2Decrypt(keyIndex, keyType, refCipher, null);
    }

    @Override
    public byte[] sm2Decrypt(int keyIndex, int keyType, SM2refCipher refCipher, String hsmIP) throws CryptoException {
        checkArgument(keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", new Object[]{keyIndex});
        checkArgument(keyType, new int[]{
                2, 1
        }, "Illegal keyType parameter(%s)", new Object[]{keyType});
        checkArgument(refCipher == null, "refCipher is null");

        // keyType 2 selects 132096 and keyType 1 selects 131328; here keyIndex goes to hsmCmd
        // unchanged, unlike generateSM2KeyPair, which turns it into a doubled slot number.
        int keyUsage = (keyType == 2) ? 132096 : 131328;

        try {
            // A null private key together with a real keyIndex tells hsmCmd to use the stored key.
            return hsmCmd.sm2Decrypt(keyUsage, keyIndex, null, refCipher, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Inner SM2(No." + keyIndex + ") decrypt error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public byte[] sm2Decrypt(SM2refPrivateKey privateKey, SM2refCipher refCipher) throws CryptoException {
        return sm2Decrypt(privateKey, refCipher, null);
    }

    @Override
    public byte[] sm2Decrypt(SM2refPrivateKey privateKey, SM2refCipher refCipher, String hsmIP) throws CryptoException {
        checkArgument(privateKey == null, "refPrivateKey is null");
        checkArgument(refCipher == null, "refCipher is null");

        // External keys always use the same usage code as keyType 1.
        int keyUsage = 131328;
        try {
            // Index 0 together with the supplied private key object selects the external-key path
            // in hsmCmd.
            return hsmCmd.sm2Decrypt(keyUsage, 0, privateKey, refCipher, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("External SM2 decrypt error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public SM2refCipher sm2Encrypt(int keyIndex, int keyType, byte[] input) throws CryptoException {
        return sm2Encrypt(keyIndex, keyType, input, null);
    }

    @Override
    public SM2refCipher sm2Encrypt(int keyIndex, int keyType, byte[] input, String hsmIP) throws CryptoException {
        checkArgument(keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", new Object[]{keyIndex});
        checkArgument(keyType, new int[]{
                2, 1
        }, "Illegal keyType parameter(%s)", new Object[]{keyType});
        // Null or empty input is checked first, so the length check on the next line only
        // dereferences input after this guard.
        checkArgument(input == null || input.length == 0, "Input data is null");
        // Input length must fall between 1 and 30720 bytes for SM2 encryption.
        checkArgument(input, 1, 30720, "Input length too long(136) error (%s)", new Object[]{input.length});

        // Same mapping as sm2Decrypt: keyType 2 gives 132096, otherwise 131328.
        int keyUsage = (keyType == 2) ? 132096 : 131328;

        try {
            return hsmCmd.sm2Encrypt(keyUsage, keyIndex, null, input, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Inner SM2(No." + keyIndex + ")encrypt error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public SM2refCipher sm2Encrypt(SM2refPublicKey refPublicKey, byte[] input) throws CryptoException {
        return sm2Encrypt(refPublicKey, input, null);
    }

    @Override
    public SM2refCipher sm2Encrypt(SM2refPublicKey refPublicKey, byte[] input, String hsmIP) throws CryptoException {
        checkArgument(refPublicKey == null, "refPublicKey is null");
        checkArgument(input == null || input.length == 0, "Input operation data is null.");
        // External encryption applies the same 1 to 30720 byte length window as the internal-key
        // overload.
        checkArgument(input, 1, 30720, "Input length too long(136) error (%s)", new Object[]{input.length});

        int keyUsage = 131328;
        try {
            return hsmCmd.sm2Encrypt(keyUsage, 0, refPublicKey, input, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("External SM2 encrypt error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public SM2refSignature sm2Sign(int keyIndex, int keyType, byte[] input) throws CryptoException {
        return sm2Sign(keyIndex, keyType, input, null);
    }

    @Override
    public SM2refSignature sm2Sign(int keyIndex, int keyType, byte[] input, String hsmIP) throws CryptoException {
        checkArgument(keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", new Object[]{keyIndex});
        checkArgument(keyType, new int[]{
                2, 1
        }, "Illegal keyType parameter(%s)", new Object[]{keyType});
        checkArgument(input == null || input.length == 0, "Input operation data is null.");
        // Only input of exactly 32 bytes passes; 31 or 33 bytes is rejected despite the message
        // wording.
        checkArgument(input.length != 32, "Input length too long(32) error(%s)", input.length);

        // Signing uses the same keyType-to-usage mapping as encryption and decryption.
        int keyUsage = (keyType == 2) ? 132096 : 131328;

        try {
            return hsmCmd.sm2Sign(keyUsage, keyIndex, null, input, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Inner SM2(No." + keyIndex + ") sign error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public SM2refSignature sm2Sign(SM2refPrivateKey refPrivateKey, byte[] input) throws CryptoException {
        return sm2Sign(refPrivateKey, input, null);
    }

    @Override
    public SM2refSignature sm2Sign(SM2refPrivateKey refPrivateKey, byte[] input, String hsmIP) throws CryptoException {
        checkArgument(refPrivateKey == null, "refPrivateKey is null");
        checkArgument(input == null || input.length == 0, "Input operation data is null.");
        // External signing has the same exact 32-byte requirement on input.
        checkArgument(input.length != 32, "Input length too long(32) error(%s)", input.length);

        int keyUsage = 131328;
        try {
            return hsmCmd.sm2Sign(keyUsage, 0, refPrivateKey, input, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("External SM2 sign error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public boolean sm2Verify(int keyIndex, int keyType, byte[] input, SM2refSignature refSig) throws CryptoException {
        return sm2Verify(keyIndex, keyType, input, refSig, null);
    }

    @Override
    public boolean sm2Verify(int keyIndex, int keyType, byte[] input, SM2refSignature refSig, String hsmIP) throws CryptoException {
        checkArgument(keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", new Object[]{keyIndex});
        checkArgument(keyType, new int[]{
                2, 1
        }, "Illegal keyType parameter(%s)", new Object[]{keyType});
        checkArgument(input == null || input.length == 0, "Input operation data is null.");
        // Verification needs the same 32-byte input as signing, and a non-null signature on the
        // next line.
        checkArgument(input.length != 32, "Input length too long(32) error(%s)", input.length);
        checkArgument(refSig == null, "refSig is null.");

        // keyType 2 maps to 132096, keyType 1 to 131328, matching the other internal SM2
        // operations.
        int keyUsage = (keyType == 2) ? 132096 : 131328;

        try {
            return hsmCmd.sm2Verify(keyUsage, keyIndex, null, input, refSig, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Inner SM2(No." + keyIndex + ") verify error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public boolean sm2Verify(SM2refPublicKey refPublicKey, byte[] input, SM2refSignature refSig) throws CryptoException {
        return sm2Verify(refPublicKey, input, refSig, null);
    }

    @Override
    public boolean sm2Verify(SM2refPublicKey refPublicKey, byte[] input, SM2refSignature refSig, String hsmIP) throws CryptoException {
        checkArgument(refPublicKey == null, "refPublicKey is null");
        checkArgument(input == null || input.length == 0, "Input operation data is null.");
        checkArgument(input.length != 32, "Input length too long(32) error(%s)", input.length);
        checkArgument(refSig == null, "refSig is null.");

        int keyUsage = 131328;

        try {
            // Index 0 with the public key object selects an external key; the boolean result comes
            // straight from hsmCmd.
            return hsmCmd.sm2Verify(keyUsage, 0, refPublicKey, input, refSig, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("External SM2 verify error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public void generateKey(int keyIndex, int keySize) throws CryptoException {
        // The cast to String selects the hsmIP overload instead of another two-argument form.
        generateKey(keyIndex, keySize, (String) null);
    }

    @Override
    public void generateKey(int keyIndex, int keySize, String hsmIP) throws CryptoException {
        checkArgument(keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", new Object[]{keyIndex});
        // Only the four listed key sizes are accepted; any other value fails before the HSM is
        // contacted.
        checkArgument(keySize, new int[]{
                64, 128, 192, 256
        }, "Illegal keySize parameter(need 64, 128, 192, 256)(%s)", new Object[]{keySize});

        try {
            // Unlike SM2 generation, the symmetric key is stored under keyIndex itself, with no
            // slot mapping.
            hsmCmd.generateKey(keySize, keyIndex, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Generate(No." + keyIndex + " KeySize:" + keySize + ") Key error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public byte[] encrypt(int algoType, byte[] key, byte[] ivInput, byte[] input) throws CryptoException {
        return encrypt(algoType, key, ivInput, input, null);
    }

    @Override
    public byte[] encrypt(int algoType, byte[] key, byte[] ivInput, byte[] input, String hsmIP) throws CryptoException {
        checkArgument(key == null || key.length == 0, "key is null");
        // Key byte length must be 8, 16, 24 or 32; other lengths are rejected here, before cipher
        // runs its algorithm checks.
        checkArgument(key, new int[]{
                8, 16, 24, 32
        }, "Illegal key length need(8,16,24,32) error(%s)", new Object[]{key.length});

        try {
            // keyIndex 0 plus the key bytes marks an external key for cipher and hsmCmd.
            return cipher(true, algoType, 0, key, ivInput, input, hsmIP);
        } catch (CryptoException ex) {
            // The algorithm id is turned into a name only to build the error message.
            throw new CryptoException("External key(" + GBAlgorithmID_SGD.toAllAlgoName(algoType) + ")encrypt error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public byte[] decrypt(int algoType, byte[] key, byte[] ivInput, byte[] input) throws CryptoException {
        return decrypt(algoType, key, ivInput, input, null);
    }

    @Override
    public byte[] decrypt(int algoType, byte[] key, byte[] ivInput, byte[] input, String hsmIP) throws CryptoException {
        // Decryption applies the same key null and length checks as encrypt.
        checkArgument(key == null || key.length == 0, "key is null");
        checkArgument(key, new int[]{
                8, 16, 24, 32
        }, "Illegal key length need(8,16,24,32) error(%s)", new Object[]{key.length});

        try {
            return cipher(false, algoType, 0, key, ivInput, input, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("External key(" + GBAlgorithmID_SGD.toAllAlgoName(algoType) + ")decrypt error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public byte[] encrypt(int algoType, int keyIndex, byte[] ivInput, byte[] input) throws CryptoException {
        return encrypt(algoType, keyIndex, ivInput, input, null);
    }

    @Override
    public byte[] encrypt(int algoType, int keyIndex, byte[] ivInput, byte[] input, String hsmIP) throws CryptoException {
        // Internal-key encryption checks only the index here; algorithm, IV and input checks
        // happen in cipher.
        checkArgument(keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", new Object[]{keyIndex});

        try {
            // A null key with a positive keyIndex makes hsmCmd use the stored key.
            return cipher(true, algoType, keyIndex, null, ivInput, input, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Inner key(" + keyIndex + ")(" + GBAlgorithmID_SGD.toAllAlgoName(algoType) + ")encrypt error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public byte[] decrypt(int algoType, int keyIndex, byte[] ivInput, byte[] input) throws CryptoException {
        return decrypt(algoType, keyIndex, ivInput, input, null);
    }

    @Override
    public byte[] decrypt(int algoType, int keyIndex, byte[] ivInput, byte[] input, String hsmIP) throws CryptoException {
        checkArgument(keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", new Object[]{keyIndex});

        try {
            // Same path as encrypt with the direction flag false.
            return cipher(false, algoType, keyIndex, null, ivInput, input, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Inner key(No." + keyIndex + ")(" + GBAlgorithmID_SGD.toAllAlgoName(algoType) + ")decrypt error: " + ex.getMessage(), ex);
        }
    }

    /**
     * Shared body of the four symmetric encrypt and decrypt overloads: the encrypt flag picks the
     * hsmCmd method, and exactly one of keyIndex or key identifies the key.
     */
    private byte[] cipher(boolean encrypt, int algoType, int keyIndex, byte[] key, byte[] ivInput, byte[] input, String hsmIP) throws CryptoException {
        // The algorithm must pass SymmetryUtil.isRightAlg, the IV must suit the algorithm, and
        // input must be non-empty with a length SymmetryUtil accepts for that algorithm.
        checkArgument(!SymmetryUtil.isRightAlg(algoType), "Illegal GBAlgorithmID_SGD:%08x", algoType);
        checkArgument(!SymmetryUtil.isRightIV(algoType, ivInput), "Illegal IV parameter");
        checkArgument(input == null || input.length == 0, "Input operation data is null.");
        checkArgument(!SymmetryUtil.isRightInput(algoType, input), "Integer multiple of the non grouped length of the input data");

        // A null IV becomes an empty array; a non-null IV is cloned, so the chunk loop never works
        // on the caller's array.
        byte[] iv = (ivInput == null) ? new byte[0] : ivInput.clone();
        // Input of exactly 8000 bytes still goes in one call; 8001 bytes is sent as 8000 plus 1.
        if (input.length > packageSize) {
            // send large input in packageSize chunks, chaining the IV between them
            byte[] bufIn = new byte[packageSize];
            // Output is sized to the input, so each chunk's result is copied into the same range
            // its plaintext or ciphertext came from.
            byte[] output = new byte[input.length];
            int nLeftLen = input.length;
            // Every chunk is packageSize bytes except the last, which the loop shortens.
            int sendLen = packageSize;

            while (nLeftLen > 0) {
                // The last, shorter chunk gets a fresh buffer of exact length, so no bytes left
                // over from the previous chunk reach the HSM.
                if (nLeftLen < packageSize) {
                    sendLen = nLeftLen;
                    bufIn = new byte[sendLen];
                }
                // The offset is input.length - nLeftLen; for 20000 bytes the chunks start at 0,
                // 8000 and 16000 with lengths 8000, 8000 and 4000.
                System.arraycopy(input, input.length - nLeftLen, bufIn, 0, sendLen);
                byte[] bufOut = encrypt ?
                        hsmCmd.encrypt(algoType, keyIndex, key, iv, bufIn, hsmIP) :
                        hsmCmd.decrypt(algoType, keyIndex, key, iv, bufIn, hsmIP);
                // Called after every chunk with that chunk's input and output, before the next
                // chunk is sent with iv.
                SymmetryUtil.setIv(encrypt, algoType, iv, bufIn, bufOut);
                // Writes sendLen bytes of bufOut at the same offset the chunk was read from.
                System.arraycopy(bufOut, 0, output, input.length - nLeftLen, sendLen);
                nLeftLen -= sendLen;
            }

            return output;
        } else
            return encrypt ?
                    hsmCmd.encrypt(algoType, keyIndex, key, iv, input, hsmIP) :
                    hsmCmd.decrypt(algoType, keyIndex, key, iv, input, hsmIP);
    }

    @Override
    public byte[] encrypt_add(int algoType, byte[] key, byte[] iv, byte[] input, byte[] addInput) throws CryptoException {
        return encrypt_add(algoType, key, iv, input, addInput, null);
    }

    @Override
    public byte[] encrypt_add(int algoType, byte[] key, byte[] iv, byte[] input, byte[] addInput, String hsmIP) throws CryptoException {
        // Authenticated-mode variant: the algorithm must pass isRightAlgCM instead of isRightAlg,
        // and addInput is not checked here but is passed through as given.
        checkArgument(!SymmetryUtil.isRightAlgCM(algoType), "Illegal GBAlgorithmID_SGD: %08x", algoType);
        checkArgument(!SymmetryUtil.isRightIV(algoType, iv), "Illegal IV parameter");
        checkArgument(key == null || key.length == 0, "key is null");
        checkArgument(input == null || input.length == 0, "Input operation data is null.");

        try {
            // Index 0 with the key bytes selects an external key; key length is not limited to the
            // four sizes checked in encrypt.
            return hsmCmd.encryptAdditional(algoType, 0, key, iv, input, addInput, hsmIP);
        } catch (CryptoException ex) {
            // The new exception carries only the message text, not the caught exception as its
            // cause.
            throw new CryptoException("External symmetric key ( " + GBAlgorithmID_SGD.toAllAlgoName(algoType) + " ) encryption error:" + ex.getMessage());
        }
    }

    @Override
    public byte[] decrypt_add(int algoType, byte[] key, byte[] iv, byte[] input, byte[] addInput) throws CryptoException {
        return decrypt_add(algoType, key, iv, input, addInput, null);
    }

    @Override
    public byte[] decrypt_add(int algoType, byte[] key, byte[] iv, byte[] input, byte[] addInput, String hsmIP) throws CryptoException {
        // Decryption with additional data applies the same algorithm, IV, key and input checks as
        // encrypt_add.
        checkArgument(!SymmetryUtil.isRightAlgCM(algoType), "Illegal GBAlgorithmID_SGD: %08x", algoType);
        checkArgument(!SymmetryUtil.isRightIV(algoType, iv), "Illegal IV parameter");
        checkArgument(key == null || key.length == 0, "key is null");
        checkArgument(input == null || input.length == 0, "Input operation data is null.");

        try {
            return hsmCmd.decryptAdditional(algoType, 0, key, iv, input, addInput, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("External symmetric key ( " + GBAlgorithmID_SGD.toAllAlgoName(algoType) + " ) decyption error:" + ex.getMessage());
        }
    }

    @Override
    public byte[] encrypt_add(int algoType, int keyIndex, byte[] iv, byte[] input, byte[] addInput) throws CryptoException {
        return encrypt_add(algoType, keyIndex, iv, input, addInput, null);
    }

    @Override
    public byte[] encrypt_add(int algoType, int keyIndex, byte[] iv, byte[] input, byte[] addInput, String hsmIP) throws CryptoException {
        // Internal-key form: the key argument to hsmCmd is null and keyIndex must pass the lower
        // bound of 1.
        checkArgument(!SymmetryUtil.isRightAlgCM(algoType), "Illegal GBAlgorithmID_SGD: %08x", algoType);
        checkArgument(!SymmetryUtil.isRightIV(algoType, iv), "Illegal IV parameter");
        checkArgument(keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", new Object[]{keyIndex});
        checkArgument(input == null || input.length == 0, "Input operation data is null.");

        try {
            // The IV is passed as given, with no clone and no chunking, so input of any size goes
            // in one call.
            return hsmCmd.encryptAdditional(algoType, keyIndex, null, iv, input, addInput, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Internal symmetric key( " + GBAlgorithmID_SGD.toAllAlgoName(algoType) + " ) encrytption error:" + ex.getMessage());
        }
    }

    @Override
    public byte[] decrypt_add(int algoType, int keyIndex, byte[] iv, byte[] input, byte[] addInput) throws CryptoException {
        return decrypt_add(algoType, keyIndex, iv, input, addInput, null);
    }

    @Override
    public byte[] decrypt_add(int algoType, int keyIndex, byte[] iv, byte[] input, byte[] addInput, String hsmIP) throws CryptoException {
        checkArgument(!SymmetryUtil.isRightAlgCM(algoType), "Illegal GBAlgorithmID_SGD: %08x", algoType);
        checkArgument(!SymmetryUtil.isRightIV(algoType, iv), "Illegal IV parameter");
        checkArgument(keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", new Object[]{keyIndex});
        checkArgument(input == null || input.length == 0, "Input operation data is null.");

        try {
            // Mirrors the internal encrypt_add path through decryptAdditional.
            return hsmCmd.decryptAdditional(algoType, keyIndex, null, iv, input, addInput, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("External symmetric key ( " + GBAlgorithmID_SGD.toAllAlgoName(algoType) + " ) decryption error:" + ex.getMessage());
        }
    }

    @Override
    public byte[] encrypt_xts(int algoType, int keyIndex1, int keyIndex2, byte[] iv, byte[] input) throws CryptoException {
        return encrypt_xts(algoType, keyIndex1, keyIndex2, iv, input, null);
    }

    @Override
    public byte[] encrypt_xts(int algoType, int keyIndex1, int keyIndex2, byte[] iv, byte[] input, String hsmIP) throws CryptoException {
        // Both key indices are checked separately, each against a lower value of 1.
        checkArgument(keyIndex1, 1, (Integer) null, "Illegal keyIndex1 parameter(%s)", new Object[]{keyIndex1});
        checkArgument(keyIndex2, 1, (Integer) null, "Illegal keyIndex2 parameter(%s)", new Object[]{keyIndex2});
        // The algorithm must pass the XTS-specific check, while IV and input length use the same
        // SymmetryUtil checks as cipher.
        checkArgument(!SymmetryUtil.isRightAlgXTS(algoType), "Illegal GBAlgorithmID_SGD: %08x", algoType);
        checkArgument(!SymmetryUtil.isRightIV(algoType, iv), "Illegal IV parameter");
        checkArgument(input == null || input.length == 0, "Input operation data is null.");
        checkArgument(!SymmetryUtil.isRightInput(algoType, input), "Integer multiple of the non grouped length of the input data");

        try {
            // Both external key arguments are null, so only the two stored keys are used; the
            // input is sent in one call with no chunking.
            return hsmCmd.encryptXTS(algoType, keyIndex1, keyIndex2, null, null, iv, input, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Internal symmetric key( " + GBAlgorithmID_SGD.toAllAlgoName(algoType) + " ) encrypt_xts error:" + ex.getMessage());
        }
    }
}
