/*
 * Part of the HSM stand-in (HSMStandIn): the post-quantum commands, done with BouncyCastle.
 * Kyber is ML-KEM-512/768/1024 (security levels 1, 3, 5), Dilithium ML-DSA-44/65/87 (levels 2, 3,
 * 5; the data is signed as the message, deterministic unless randomized signing is asked for),
 * Falcon-512/1024 (levels 1, 5; keys in the NIST encoding with their header byte), SPHINCS+ at
 * 128/192/256 bits (levels 1, 3, 5), mode 0 small / 1 fast, hash mode 0 SHA-2 / 1 SHAKE. Keys go
 * back and forth as bytes; the stand-in keeps none. A verify answers SDR_VERIFYERR for a bad
 * signature, a key or level that does not fit SDR_KEYERR or SDR_INARGERR.
 */
package stub.hsm;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.SecretWithEncapsulation;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.pqc.crypto.falcon.FalconKeyGenerationParameters;
import org.bouncycastle.pqc.crypto.falcon.FalconKeyPairGenerator;
import org.bouncycastle.pqc.crypto.falcon.FalconParameters;
import org.bouncycastle.pqc.crypto.falcon.FalconPrivateKeyParameters;
import org.bouncycastle.pqc.crypto.falcon.FalconPublicKeyParameters;
import org.bouncycastle.pqc.crypto.falcon.FalconSigner;
import org.bouncycastle.pqc.crypto.mldsa.MLDSAKeyGenerationParameters;
import org.bouncycastle.pqc.crypto.mldsa.MLDSAKeyPairGenerator;
import org.bouncycastle.pqc.crypto.mldsa.MLDSAParameters;
import org.bouncycastle.pqc.crypto.mldsa.MLDSAPrivateKeyParameters;
import org.bouncycastle.pqc.crypto.mldsa.MLDSAPublicKeyParameters;
import org.bouncycastle.pqc.crypto.mldsa.MLDSASigner;
import org.bouncycastle.pqc.crypto.mlkem.MLKEMExtractor;
import org.bouncycastle.pqc.crypto.mlkem.MLKEMGenerator;
import org.bouncycastle.pqc.crypto.mlkem.MLKEMKeyGenerationParameters;
import org.bouncycastle.pqc.crypto.mlkem.MLKEMKeyPairGenerator;
import org.bouncycastle.pqc.crypto.mlkem.MLKEMParameters;
import org.bouncycastle.pqc.crypto.mlkem.MLKEMPrivateKeyParameters;
import org.bouncycastle.pqc.crypto.mlkem.MLKEMPublicKeyParameters;
import org.bouncycastle.pqc.crypto.sphincsplus.SPHINCSPlusKeyGenerationParameters;
import org.bouncycastle.pqc.crypto.sphincsplus.SPHINCSPlusKeyPairGenerator;
import org.bouncycastle.pqc.crypto.sphincsplus.SPHINCSPlusParameters;
import org.bouncycastle.pqc.crypto.sphincsplus.SPHINCSPlusPrivateKeyParameters;
import org.bouncycastle.pqc.crypto.sphincsplus.SPHINCSPlusPublicKeyParameters;
import org.bouncycastle.pqc.crypto.sphincsplus.SPHINCSPlusSigner;
import org.bouncycastle.util.Arrays;

import static stub.hsm.HSMStandIn.SDR_INARGERR;
import static stub.hsm.HSMStandIn.prefixed;

final class PostQuantumCommands {

    static final int SDR_VERIFYERR = 0x0100000E;
    static final int SDR_KEYERR = 0x01000015;

    private PostQuantumCommands() {
    }

    static void register(HSMStandIn hsm) {
        hsm.register(HSMCmdCode.GENERATE_KYBER_KEY_PAIR, (connection, fields) -> {
            MLKEMKeyPairGenerator generator = new MLKEMKeyPairGenerator();
            generator.init(new MLKEMKeyGenerationParameters(hsm.random, kyber(fields.nextInt())));
            AsymmetricCipherKeyPair pair = generator.generateKeyPair();
            return prefixed(((MLKEMPublicKeyParameters) pair.getPublic()).getEncoded(),
                    ((MLKEMPrivateKeyParameters) pair.getPrivate()).getEncoded());
        });
        hsm.register(HSMCmdCode.KYBER_ENCAP, (connection, fields) -> {
            byte[] publicKey = fields.nextBytes();
            int level = fields.nextInt();
            MLKEMParameters parameters = kyber(level);
            checkKey(publicKey.length == new int[] { 800, 1184, 1568 }[level / 2]);
            SecretWithEncapsulation secret = new MLKEMGenerator(hsm.random)
                    .generateEncapsulated(new MLKEMPublicKeyParameters(parameters, publicKey));
            return prefixed(secret.getEncapsulation(), secret.getSecret());
        });
        hsm.register(HSMCmdCode.KYBER_DECAP, (connection, fields) -> {
            byte[] privateKey = fields.nextBytes();
            int level = fields.nextInt();
            MLKEMParameters parameters = kyber(level);
            byte[] keyCipher = fields.nextBytes();
            checkKey(privateKey.length == new int[] { 1632, 2400, 3168 }[level / 2]);
            if (keyCipher.length != new int[] { 768, 1088, 1568 }[level / 2]) {
                throw new HSMStandIn.HSMError(SDR_INARGERR);
            }
            return prefixed(new MLKEMExtractor(new MLKEMPrivateKeyParameters(parameters, privateKey))
                    .extractSecret(keyCipher));
        });

        hsm.register(HSMCmdCode.GENERATE_DILITHIUM_KEY_PAIR, (connection, fields) -> {
            MLDSAKeyPairGenerator generator = new MLDSAKeyPairGenerator();
            generator.init(new MLDSAKeyGenerationParameters(hsm.random, dilithium(fields.nextInt())));
            AsymmetricCipherKeyPair pair = generator.generateKeyPair();
            return prefixed(((MLDSAPublicKeyParameters) pair.getPublic()).getEncoded(),
                    ((MLDSAPrivateKeyParameters) pair.getPrivate()).getEncoded());
        });
        hsm.register(HSMCmdCode.DILITHIUM_SIGN, (connection, fields) -> {
            MLDSAParameters parameters = dilithium(fields.nextInt());
            boolean randomized = fields.nextInt() == 1;
            byte[] privateKey = fields.nextBytes();
            byte[] data = fields.nextBytes();
            MLDSAPrivateKeyParameters key;
            try {
                key = new MLDSAPrivateKeyParameters(parameters, privateKey);
            } catch (IllegalArgumentException e) {
                throw new HSMStandIn.HSMError(SDR_KEYERR);
            }
            MLDSASigner signer = new MLDSASigner();
            signer.init(true, randomized ? new ParametersWithRandom(key, hsm.random) : key);
            signer.update(data, 0, data.length);
            try {
                return prefixed(signer.generateSignature());
            } catch (org.bouncycastle.crypto.CryptoException e) {
                throw new HSMStandIn.HSMError(HSMStandIn.SDR_UNKNOWERR);
            }
        });
        hsm.register(HSMCmdCode.DILITHIUM_VERIFY, (connection, fields) -> {
            MLDSAParameters parameters = dilithium(fields.nextInt());
            byte[] publicKey = fields.nextBytes();
            byte[] data = fields.nextBytes();
            byte[] signature = fields.nextBytes();
            MLDSAPublicKeyParameters key;
            try {
                key = new MLDSAPublicKeyParameters(parameters, publicKey);
            } catch (IllegalArgumentException e) {
                throw new HSMStandIn.HSMError(SDR_KEYERR);
            }
            MLDSASigner verifier = new MLDSASigner();
            verifier.init(false, key);
            verifier.update(data, 0, data.length);
            return verified(verifier.verifySignature(signature));
        });

        hsm.register(HSMCmdCode.GENERATE_FALCON_KEY_PAIR, (connection, fields) -> {
            int level = fields.nextInt();
            FalconParameters parameters = falcon(level);
            FalconKeyPairGenerator generator = new FalconKeyPairGenerator();
            generator.init(new FalconKeyGenerationParameters(hsm.random, parameters));
            AsymmetricCipherKeyPair pair = generator.generateKeyPair();
            FalconPrivateKeyParameters privateKey = (FalconPrivateKeyParameters) pair.getPrivate();
            byte logn = (byte) (level == 1 ? 9 : 10);
            return prefixed(Arrays.prepend(((FalconPublicKeyParameters) pair.getPublic()).getH(), logn),
                    Arrays.prepend(privateKey.getEncoded(), (byte) (0x50 | logn)));
        });
        hsm.register(HSMCmdCode.FALCON_SIGN, (connection, fields) -> {
            int level = fields.nextInt();
            FalconParameters parameters = falcon(level);
            byte[] privateKey = fields.nextBytes();
            byte[] data = fields.nextBytes();
            int n = level == 1 ? 512 : 1024;
            int fgLength = level == 1 ? 384 : 640;
            checkKey(privateKey.length == 1 + 2 * fgLength + n && privateKey[0] == (byte) (0x50 | (level == 1 ? 9 : 10)));
            FalconSigner signer = new FalconSigner();
            signer.init(true, new ParametersWithRandom(new FalconPrivateKeyParameters(parameters,
                    Arrays.copyOfRange(privateKey, 1, 1 + fgLength),
                    Arrays.copyOfRange(privateKey, 1 + fgLength, 1 + 2 * fgLength),
                    Arrays.copyOfRange(privateKey, 1 + 2 * fgLength, privateKey.length), new byte[0]), hsm.random));
            // Falcon signs again (new nonce) until the signature fits its size: 666 or 1280 bytes.
            byte[] signature;
            do {
                signature = signer.generateSignature(data);
            } while (signature.length > (level == 1 ? 666 : 1280));
            return prefixed(signature);
        });
        hsm.register(HSMCmdCode.FALCON_VERIFY, (connection, fields) -> {
            int level = fields.nextInt();
            FalconParameters parameters = falcon(level);
            byte[] publicKey = fields.nextBytes();
            byte[] data = fields.nextBytes();
            byte[] signature = fields.nextBytes();
            checkKey(publicKey.length == (level == 1 ? 897 : 1793) && publicKey[0] == (level == 1 ? 9 : 10));
            FalconSigner verifier = new FalconSigner();
            verifier.init(false, new FalconPublicKeyParameters(parameters, Arrays.copyOfRange(publicKey, 1,
                    publicKey.length)));
            return verified(verifier.verifySignature(data, signature));
        });

        hsm.register(HSMCmdCode.GENERATE_SPHINCS_PLUS_KEY_PAIR, (connection, fields) -> {
            SPHINCSPlusKeyPairGenerator generator = new SPHINCSPlusKeyPairGenerator();
            generator.init(new SPHINCSPlusKeyGenerationParameters(hsm.random, sphincsPlus(fields)));
            AsymmetricCipherKeyPair pair = generator.generateKeyPair();
            return prefixed(((SPHINCSPlusPublicKeyParameters) pair.getPublic()).getEncoded(),
                    ((SPHINCSPlusPrivateKeyParameters) pair.getPrivate()).getEncoded());
        });
        hsm.register(HSMCmdCode.SPHINCS_PLUS_SIGN, (connection, fields) -> {
            byte[] privateKey = fields.nextBytes();
            SPHINCSPlusParameters parameters = sphincsPlus(fields);
            byte[] data = fields.nextBytes();
            checkKey(privateKey.length == 2 * publicKeyLength(parameters));
            SPHINCSPlusSigner signer = new SPHINCSPlusSigner();
            signer.init(true, new ParametersWithRandom(new SPHINCSPlusPrivateKeyParameters(parameters, privateKey),
                    hsm.random));
            return prefixed(signer.generateSignature(data));
        });
        hsm.register(HSMCmdCode.SPHINCS_PLUS_VERIFY, (connection, fields) -> {
            byte[] publicKey = fields.nextBytes();
            SPHINCSPlusParameters parameters = sphincsPlus(fields);
            byte[] data = fields.nextBytes();
            byte[] signature = fields.nextBytes();
            checkKey(publicKey.length == publicKeyLength(parameters));
            SPHINCSPlusSigner verifier = new SPHINCSPlusSigner();
            verifier.init(false, new SPHINCSPlusPublicKeyParameters(parameters, publicKey));
            return verified(verifier.verifySignature(data, signature));
        });
    }

    private static byte[] verified(boolean good) throws HSMStandIn.HSMError {
        if (!good) {
            throw new HSMStandIn.HSMError(SDR_VERIFYERR);
        }
        return new byte[0];
    }

    private static void checkKey(boolean fits) throws HSMStandIn.HSMError {
        if (!fits) {
            throw new HSMStandIn.HSMError(SDR_KEYERR);
        }
    }

    private static MLKEMParameters kyber(int level) throws HSMStandIn.HSMError {
        switch (level) {
        case 1:
            return MLKEMParameters.ml_kem_512;
        case 3:
            return MLKEMParameters.ml_kem_768;
        case 5:
            return MLKEMParameters.ml_kem_1024;
        default:
            throw new HSMStandIn.HSMError(SDR_INARGERR);
        }
    }

    private static MLDSAParameters dilithium(int level) throws HSMStandIn.HSMError {
        switch (level) {
        case 2:
            return MLDSAParameters.ml_dsa_44;
        case 3:
            return MLDSAParameters.ml_dsa_65;
        case 5:
            return MLDSAParameters.ml_dsa_87;
        default:
            throw new HSMStandIn.HSMError(SDR_INARGERR);
        }
    }

    private static FalconParameters falcon(int level) throws HSMStandIn.HSMError {
        if (level != 1 && level != 5) {
            throw new HSMStandIn.HSMError(SDR_INARGERR);
        }
        return level == 1 ? FalconParameters.falcon_512 : FalconParameters.falcon_1024;
    }

    /** By hash mode (SHA-2, SHAKE), level (1, 3, 5) and mode (small, fast). */
    private static final SPHINCSPlusParameters[] SPHINCS_PLUS = { SPHINCSPlusParameters.sha2_128s,
            SPHINCSPlusParameters.sha2_128f, SPHINCSPlusParameters.sha2_192s, SPHINCSPlusParameters.sha2_192f,
            SPHINCSPlusParameters.sha2_256s, SPHINCSPlusParameters.sha2_256f, SPHINCSPlusParameters.shake_128s,
            SPHINCSPlusParameters.shake_128f, SPHINCSPlusParameters.shake_192s, SPHINCSPlusParameters.shake_192f,
            SPHINCSPlusParameters.shake_256s, SPHINCSPlusParameters.shake_256f };

    /**
     * Reads [int mode][int level][int hash mode].
     */
    private static SPHINCSPlusParameters sphincsPlus(HSMStandIn.Fields fields) throws HSMStandIn.HSMError {
        int mode = fields.nextInt();
        int level = fields.nextInt();
        int hashMode = fields.nextInt();
        if ((level != 1 && level != 3 && level != 5) || (mode != 0 && mode != 1) || (hashMode != 0 && hashMode != 1)) {
            throw new HSMStandIn.HSMError(SDR_INARGERR);
        }
        return SPHINCS_PLUS[hashMode * 6 + level / 2 * 2 + mode];
    }

    /** 32, 48 or 64 bytes; the private key is twice as long. */
    private static int publicKeyLength(SPHINCSPlusParameters parameters) {
        int index = java.util.Arrays.asList(SPHINCS_PLUS).indexOf(parameters) % 6;
        return 32 + 16 * (index / 2);
    }
}
