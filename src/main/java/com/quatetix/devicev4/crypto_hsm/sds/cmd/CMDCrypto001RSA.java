/*
 * Implements the RSA part of the device API by checking arguments and forwarding each call to the
 * inherited hsmCmd, with keys named by device index, by label, or passed as key objects. Each
 * method taking hsmIP has a twin without it that passes null. Where a usage code is sent, key pair
 * type 2 becomes 66048 and type 1 becomes 65792, while index-based generation and import turn the
 * index into a device slot instead. Key bytes returned by the device are turned into key objects
 * by decodeRSAPublicKey and decodeRSAPrivateKey. Any CryptoException from hsmCmd is rethrown with
 * a message naming the key and the failed step, keeping the original as its cause.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto001RSA;
import com.quatetix.devicev4.gb.GBKeyConst;
import com.quatetix.devicev4.gb.struct.key.ByteKeyPair;
import com.quatetix.devicev4.gb.struct.key.IRSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.IRSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.SyncInfoDataSt;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefKeyPair;

/**
 * RSA key management and key operations, by key index or with key objects, forwarded to hsmCmd.
 */
public abstract class CMDCrypto001RSA extends CMDCrypto000Common implements ISDSCrypto001RSA {

    public IRSArefPublicKey getRSAPublicKey(int keyIndex, int keyPairType) throws CryptoException {
        return getRSAPublicKey(keyIndex, keyPairType, null);
    }

    public IRSArefPublicKey getRSAPublicKey(int keyIndex, int keyPairType, String hsmIP) throws CryptoException {
        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(keyPairType, new int[] { 2, 1 }, "Illegal keyType parameter(%s)", keyPairType);

        // Type 2 sends 66048 and type 1 sends 65792; keyIndex reaches exportPublicKey unchanged,
        // without the odd/even slot mapping that generation and import apply.
        int sdsKeyPairType = (keyPairType == 2) ? 66048 : 65792;

        try {
            // The device returns the public key as encoded bytes, which decodeRSAPublicKey turns
            // into the key object handed back.
            byte[] pubKeyData = hsmCmd.exportPublicKey(keyIndex, sdsKeyPairType, hsmIP);
            return decodeRSAPublicKey(pubKeyData);
        } catch (CryptoException ex) {

            throw new CryptoException("get RSA( No. " + keyIndex + ")" + GBKeyConst.toKeyPairName(keyPairType)
                    + " error: " + ex.getMessage(), ex);
        }
    }

    public RSArefKeyPair generateRSAKeyPair(int keySize) throws CryptoException {
        return generateRSAKeyPair(keySize, null);
    }

    public RSArefKeyPair generateRSAKeyPair(int keySize, String hsmIP) throws CryptoException {
        checkArgument(keySize, 1024, 4096, 64, "Illegal parameter,RSA  keySize (%s)", keySize);

        try {
            // Both halves of the pair come back as encoded bytes and are decoded here; 65536 is
            // the same algorithm argument that internal generation and import pass.
            ByteKeyPair keypair = hsmCmd.generateExternalKeyPair(keySize, 65536, hsmIP);
            IRSArefPublicKey publicKey = decodeRSAPublicKey(keypair.getPubKeyData());
            IRSArefPrivateKey privateKey = decodeRSAPrivateKey(keypair.getPriKeyData());
            return new RSArefKeyPair(publicKey, privateKey);
        } catch (CryptoException ex) {
            throw new CryptoException("Generation(" + keySize + ")RSA keypair error: " + ex.getMessage(), ex);
        }
    }

    public RSArefKeyPair generateRSAKeyPair(int keySize, int exponent) throws CryptoException {
        return generateRSAKeyPair(keySize, exponent, null);
    }

    public RSArefKeyPair generateRSAKeyPair(int keySize, int exponent, String hsmIP) throws CryptoException {
        checkArgument(keySize, 1024, 4096, 64, "Illegal parameter,RSA  keySize (%s)", keySize);
        // Only exponents 3 and 65537 pass; any other value fails here, before a device call is
        // made.
        checkArgument(exponent, new int[] { 3, 65537 }, "Illegal RSA exponent (%s)", exponent);

        try {
            // Unlike the one-argument form, this goes through generateRSAKeyPairEx so the chosen
            // exponent reaches the device.
            ByteKeyPair keypair = hsmCmd.generateRSAKeyPairEx(keySize, exponent, hsmIP);
            IRSArefPublicKey publicKey = decodeRSAPublicKey(keypair.getPubKeyData());
            IRSArefPrivateKey privateKey = decodeRSAPrivateKey(keypair.getPriKeyData());

            return new RSArefKeyPair(publicKey, privateKey);
        } catch (CryptoException ex) {

            throw new CryptoException("Generate ( " + keySize + "bits )RSA key pair error:" + ex.getMessage(), ex);
        }
    }

    public void generateRSAKeyPair(int keyIndex, int keyPairType, int keySize) throws CryptoException {
        generateRSAKeyPair(keyIndex, keyPairType, keySize, null);
    }

    public void generateRSAKeyPair(int keyIndex, int keyPairType, int keySize, String hsmIP) throws CryptoException {
        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(keyPairType, new int[] { 2, 1 }, "Illegal keyType parameter(%s)", keyPairType);
        checkArgument(keySize, 1024, 4096, 64, "Illegal parameter,RSA  keySize (%s)", keySize);

        // The checks run on the caller's index before this mapping. Worked example: keyIndex 3
        // becomes slot 5 for type 1 and slot 6 for type 2, so logical index k occupies slots 2k-1
        // and 2k.
        keyIndex = (keyPairType == 1) ? keyIndex * 2 - 1 : keyIndex * 2;

        try {
            hsmCmd.generateInternalKeyPair(keySize, 65536, keyIndex, hsmIP);

        } catch (CryptoException ex) {
            // keyIndex has already been mapped, so the message shows the device slot rather than
            // the index the caller gave.
            throw new CryptoException("Generation(No." + keyIndex + " Type:" + keyPairType + " Size:" + keySize
                    + ")RSA keypair error: " + ex.getMessage(), ex);
        }

    }

    public byte[] rsaPrivateKeyOperation(int keyIndex, int keyPairType, byte[] data) throws CryptoException {
        return rsaPrivateKeyOperation(keyIndex, keyPairType, data, null);
    }

    public byte[] rsaPrivateKeyOperation(int keyIndex, int keyPairType, byte[] data, String hsmIP)
            throws CryptoException {
        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(keyPairType, new int[] { 2, 1 }, "Illegal keyType parameter(%s)", keyPairType);
        // This null-or-empty check has to come before the next one, which reads data.length and
        // would fail on null input.
        checkArgument((data == null || data.length == 0), "Input operation data is null.");
        // The data must be a whole multiple of 128 bytes: 256 bytes pass, 200 bytes are rejected.
        checkArgument((data.length % 128 != 0), "Operation data is not 128 integer times.");
        int mKeyType = keyPairType == 2 ? 66048 : 65792;
        try {

            // The key object is null, so the device key is chosen by keyIndex and the usage code
            // alone.
            return hsmCmd.rsaPrivateKeyOperation(keyIndex, mKeyType, null, data, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Inner RSA(No." + keyIndex + ") private key operate error: " + ex.getMessage(),
                    ex);
        }
    }

    public byte[] rsaPublicKeyOperation(int keyIndex, int keyPairType, byte[] data) throws CryptoException {
        return rsaPublicKeyOperation(keyIndex, keyPairType, data, null);
    }

    public byte[] rsaPublicKeyOperation(int keyIndex, int keyPairType, byte[] data, String hsmIP)
            throws CryptoException {
        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(keyPairType, new int[] { 2, 1 }, "Illegal keyType parameter(%s)", keyPairType);
        checkArgument((data == null || data.length == 0), "Input operation data is null.");
        // Same multiple-of-128 rule as the private operation, for example 128 or 384 bytes.
        checkArgument((data.length % 128 != 0), "Operation data is not 128 integer times.");

        int mKeyType = keyPairType == 2 ? 66048 : 65792;

        try {

            return hsmCmd.rsaPublicKeyOperation(keyIndex, mKeyType, null, data, hsmIP);

        } catch (CryptoException ex) {

            throw new CryptoException("Inner RSA(No." + keyIndex + ")public key operation error: " + ex.getMessage(),
                    ex);
        }
    }

    public byte[] rsaPublicKeyOperation(IRSArefPublicKey pubKey, byte[] data) throws CryptoException {
        return rsaPublicKeyOperation(pubKey, data, null);
    }

    public byte[] rsaPublicKeyOperation(IRSArefPublicKey pubKey, byte[] data, String hsmIP) throws CryptoException {
        checkArgument((pubKey == null), "Public key is null");
        checkArgument((data == null || data.length == 0), "Input operation data is null.");
        // The data must be exactly one key-length block: a 2048-bit key gives 2048 >> 3 = 256, so
        // only 256-byte input passes.
        checkArgument((pubKey.getBits() >> 3) != data.length, "Operation data length not equal key length, key size: "
                + "data length(" + (pubKey.getBits() >> 3) + ":" + data.length + ")");

        try {
            // Index 0 and usage 0 go with the key object, so the key comes from pubKey instead of
            // a device slot.
            return hsmCmd.rsaPublicKeyOperation(0, 0, pubKey, data, hsmIP);

        } catch (CryptoException ex) {

            throw new CryptoException("External RSA public key operation error: " + ex.getMessage(), ex);
        }
    }

    public byte[] rsaPrivateKeyOperation(IRSArefPrivateKey priKey, byte[] data) throws CryptoException {
        return rsaPrivateKeyOperation(priKey, data, null);
    }

    public byte[] rsaPrivateKeyOperation(IRSArefPrivateKey priKey, byte[] data, String hsmIP) throws CryptoException {
        checkArgument((priKey == null), "Private key is null");
        checkArgument((data == null || data.length == 0), "Input operation data is null.");
        // As with the public operation, a 1024-bit key needs exactly 128 bytes of data.
        checkArgument((priKey.getBits() >> 3) != data.length, "Operation data length not equal key length, key size: "
                + "data length(" + (priKey.getBits() >> 3) + ":" + data.length + ")");

        try {
            // The private key object travels with the call; index and usage are both 0.
            return hsmCmd.rsaPrivateKeyOperation(0, 0, priKey, data, hsmIP);
        } catch (CryptoException ex) {

            throw new CryptoException("External RSA private key operation error:" + ex.getMessage(), ex);
        }
    }

	@Override
	public void rsaImportKeyPair(int keyIndex, int keyType, IRSArefPublicKey refPublicKey,
			IRSArefPrivateKey refPrivateKey) throws CryptoException {

		this.rsaImportKeyPair(keyIndex, keyType, refPublicKey, refPrivateKey, null);
	}

	@Override
	public void rsaImportKeyPair(int keyIndex, int keyType, IRSArefPublicKey refPublicKey,
			IRSArefPrivateKey refPrivateKey, String hsmIP) throws CryptoException {
		checkArgument(keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", keyIndex);
		checkArgument(keyType, new int[] { 2, 1 }, "Illegal keyType parameter(%s)",
				keyType);
		checkArgument(refPublicKey == null, "refPublicKey is null");
		checkArgument(refPrivateKey == null, "refPrivateKey is null");
		// key type 2 uses the even device slot, the other type the odd one
		keyIndex = keyType == 2 ? keyIndex * 2 : keyIndex * 2 - 1;
		// For example, index 4 becomes slot 8 for type 2 and slot 7 for type 1; the key size sent
		// is the private key's bit count.
		try {
			hsmCmd.importKeyPair(65536, keyIndex, refPrivateKey.getBits(), refPublicKey.encode(),
					refPrivateKey.encode(), hsmIP);
		} catch (CryptoException ex) {

			// keyIndex holds the mapped slot at this point, so the message reports that slot.
			throw new CryptoException("Import RSA(No." + (keyIndex) + ")" + GBKeyConst.toKeyPairName(keyType)
					+ " error: " + ex.getMessage(), ex);
		}

	}

    @Override
    public void deleteRSAKeyPair(int keyIndex, int keyType) throws CryptoException {
        deleteRSAKeyPair(keyIndex, keyType, null);
    }

    @Override
    public void deleteRSAKeyPair(int keyIndex, int keyType, String hsmIP) throws CryptoException {
        checkArgument(keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(keyType, new int[]{2, 1}, "Illegal keyType parameter(%s)", keyType);
        // Delete sends the usage code and passes keyIndex as given, without the slot mapping done
        // by import.
        int keyUsage = (keyType == 2) ? 66048 : 65792;
        try {
            hsmCmd.deleteKeyPair(keyUsage, keyIndex, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Delete RSA KeyPair(keyIndex=" + keyIndex + ",keyType=" + keyType + " )error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public IRSArefPublicKey getRSAPublicKey(String keyLabel) throws CryptoException {
        // The label must be 1 to 31 characters; a null label is rejected before its length is
        // read.
        checkArgument(keyLabel == null || keyLabel.length() < 1 || keyLabel.length() >= 32, "keyLabel should <32");

        try {
            byte[] pubKeyData = hsmCmd.exportPublicKey(keyLabel);
            IRSArefPublicKey publicKey = decodeRSAPublicKey(pubKeyData);
            return publicKey;
        } catch (CryptoException ex) {
            throw new CryptoException("get RSA(" + keyLabel + ") error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public void generateRSAKeyPair(String keyLabel, int keysize) throws CryptoException {
        // Always throws, so by-label key generation is not available through this device class.
        throw new CryptoException("CMDCrypto unrealized method...");
    }

    @Override
    public void rsaImportKeyPair(String keyLabel, IRSArefPublicKey refPublicKey, IRSArefPrivateKey
            refPrivateKey) throws CryptoException {
        checkArgument(keyLabel == null || keyLabel.length() < 1 || keyLabel.length() >= 32,
                "keyLabel should <32");
        // Only the public key is required here; the private key may be absent.
        checkArgument(refPublicKey == null, "refPublicKey is null");

        try {
            // A null private key sends null key data, so only the public half is imported under
            // the label.
            byte[] privateKeyData = (refPrivateKey == null) ? null : refPrivateKey.encode();
            hsmCmd.importKeyPair(keyLabel, refPublicKey.getBits(), refPublicKey.encode(), privateKeyData);
        } catch (CryptoException ex) {
            throw new CryptoException("Import RSA(" + keyLabel + ") error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public void rsaDeleteKeyPair(String keyLabel) throws CryptoException {
        checkArgument(keyLabel == null || keyLabel.length() < 1 || keyLabel.length() >= 32,
                "keyLabel should <32");
        try {
            hsmCmd.deleteKeyPair(keyLabel);
        } catch (CryptoException ex) {
            throw new CryptoException("Delete RSA(" + keyLabel + ") error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public byte[] rsaPublicKeyOperation(String keyLabel, byte[] input) throws CryptoException {
        checkArgument(keyLabel == null || keyLabel.length() < 1 || keyLabel.length() >= 32, "keyLabel should <32");
        // The input is checked before the multiple-of-128 test below, which reads input.length.
        checkArgument(input, 1, null, "Input operation data is null.");
        checkArgument(input.length % 128 != 0, "Operation data is not 128 integer times.");


        byte[] output;
        try {
            // The label alone selects the device key; no usage code or index is sent.
            output = hsmCmd.rsaPublicKeyOperation(keyLabel, input);
        } catch (CryptoException ex) {
            throw new CryptoException("Inner RSA(" + keyLabel + ")public key operation error: " + ex.getMessage(), ex);
        }
        return output;
    }

    @Override
    public byte[] rsaPrivateKeyOperation(String keyLabel, byte[] input) throws CryptoException {
        checkArgument(keyLabel == null || keyLabel.length() < 1 || keyLabel.length() >= 32, "keyLabel should <32");
        checkArgument(input, 1, null, "Input operation data is null.");
        checkArgument(input.length % 128 != 0, "Operation data is not 128 integer times.");


        byte[] output;

        try {
            // Same label and length rules as the public operation; the result is the device's
            // output unchanged.
            output = hsmCmd.rsaPrivateKeyOperation(keyLabel, input);
        } catch (CryptoException ex) {
            throw new CryptoException("Inner RSA(" + keyLabel + ") private key operat error: " + ex.getMessage(), ex);
        }

        return output;
    }

    @Override
    public SyncInfoDataSt rsaSyncImportKeyPair(int keyIndex, int keyType, IRSArefPublicKey refPublicKey,
                                               IRSArefPrivateKey refPrivateKey, String ipAddress) throws CryptoException {

        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(keyType, new int[]{2, 1}, "Illegal keyType parameter(%s)", keyType);
        checkArgument(refPublicKey == null, "refPublicKey is null");
        checkArgument(refPrivateKey == null, "refPrivateKey is null");
        // ipAddress must belong to one of the HSMs in the configuration's list; this runs before
        // any device call.
        checkContains(config.getHsmInfoList(), ipAddress);

        // Unlike rsaImportKeyPair, keyIndex is not mapped to a device slot here; the key type
        // travels as the usage code instead.
        int keyUsage = keyType == 2
                ? 66048
                : 65792;

        try {
            // The SyncInfoDataSt the device returns for the target HSM is handed straight back to
            // the caller.
            return hsmCmd.syncImportKeyPair(keyUsage, keyIndex, refPrivateKey.getBits(), refPublicKey.encode(), refPrivateKey.encode(), ipAddress);
        } catch (CryptoException ex) {
            throw new CryptoException("syncImport RSA(No." + keyIndex + ")ip=" + ipAddress + GBKeyConst.toKeyPairName(keyType) + " error: " + ex.getMessage(), ex);
        }
    }
}
