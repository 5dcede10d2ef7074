package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm;

/**
 * Command codes of the HSM wire protocol, shared by HSMCmd and the HSM stand-in.
 * <p>
 * A request is [total length][task SN][command] and its fields; an answer is [total length][task
 * SN][response code] and its body. Ints are 4 bytes little-endian, byte arrays a 4-byte length and
 * the bytes (null is length 0). Unless HSMCmd says otherwise, a command's fields are its
 * arguments in the order HSMCmd takes them (key structures as their encode() bytes, output
 * arrays left out), and the answer body is up to three length-prefixed fields in the order
 * HSMCmd reads them. A verify answers code 0 for a good signature and a non-zero code
 * otherwise.
 * <p>
 * The codes marked "request class" are fixed by the existing request classes; all others are
 * chosen here. None of the chosen codes is in the one-int answer list of Response.
 */
public final class HSMCmdCode {

    private HSMCmdCode() {
    }

    // Session. Login fields: [int login protocol][bytes password, UTF-8]; a wrong password
    // answers a non-zero code. Heartbeat has no fields and no answer body.
    public static final int LOGIN = 0x000001;
    public static final int HEARTBEAT = 0x000002;

    // Device. Device info answers the 100-byte GM/T 0018 DEVICEINFO; key status answers the
    // key-status ints as a raw body (no length prefix), one per key slot, 0 = empty.
    public static final int GET_DEVICE_INFO = 0x010001;
    public static final int GENERATE_RANDOM = 0x010002;
    public static final int GET_KEY_STATUS = 0x010003;
    /** Answers two raw ints: key index and algorithm id (GetIndexByLabelResponse). */
    public static final int GET_INDEX_BY_LABEL = 0x010004;
    public static final int GET_LABEL_BY_INDEX = 0x010005;

    // Asymmetric key management.
    public static final int EXPORT_PUBLIC_KEY = 0x020001;
    public static final int EXPORT_PUBLIC_KEY_BY_LABEL = 0x020002;
    /** Answers public key, private key. Also the RSA-with-exponent, ECDSA and EdDSA variants. */
    public static final int GENERATE_EXTERNAL_KEY_PAIR = 0x020003;
    public static final int GENERATE_RSA_KEY_PAIR_EX = 0x020004;
    public static final int GENERATE_INTERNAL_KEY_PAIR = 0x020005;
    public static final int GENERATE_INTERNAL_ECDSA_KEY_PAIR = 0x020006;
    public static final int GENERATE_ECDSA_KEY_PAIR = 0x020007;
    public static final int GENERATE_EDDSA_KEY_PAIR = 0x020008;
    public static final int IMPORT_KEY_PAIR = 0x020009;
    public static final int IMPORT_KEY_PAIR_BY_LABEL = 0x02000A;
    public static final int DELETE_KEY_PAIR = 0x02000B;
    public static final int DELETE_KEY_PAIR_BY_LABEL = 0x02000C;
    /** Answers [int key index], [HSM IPs joined by ',', UTF-8]; the same for SYNC_INPUT_KEK. */
    public static final int SYNC_IMPORT_KEY_PAIR = 0x02000D;

    // RSA.
    public static final int RSA_PUBLIC_KEY_OPERATION = 0x030001;
    public static final int RSA_PUBLIC_KEY_OPERATION_BY_LABEL = 0x030002;
    public static final int RSA_PRIVATE_KEY_OPERATION = 0x030003;
    public static final int RSA_PRIVATE_KEY_OPERATION_BY_LABEL = 0x030004;
    public static final int RSA_PRIVATE_KEY_OPERATION_WITH_ENCRYPTED_KEY = 0x030005;

    // SM2.
    public static final int SM2_ENCRYPT = 0x040001;
    public static final int SM2_DECRYPT = 0x040002;
    public static final int SM2_SIGN = 0x040003;
    public static final int SM2_VERIFY = 0x040004;
    public static final int SM2_KEY_AGREEMENT = 0x040005;
    public static final int SM2_MULT_ADD = 0x040006;
    public static final int SM2_MOD_MULT_ADD = 0x040007;
    public static final int SM2_MULT_ADD2 = 0x040008;
    public static final int SM2_SIGN_WITH_ENCRYPTED_KEY = 0x040009;
    public static final int SM2_DECRYPT_WITH_ENCRYPTED_KEY = 0x04000A;
    public static final int SM2_SIGN_WITH_CIPHER_KEY = 0x04000B;
    public static final int SM2_DECRYPT_WITH_CIPHER_KEY = 0x04000C;

    // ECDSA, ECDH, DSA, EdDSA.
    public static final int ECDSA_ENCRYPT = 0x050001;
    public static final int ECDSA_DECRYPT = 0x050002;
    public static final int ECDSA_SIGN = 0x050003;
    public static final int ECDSA_VERIFY = 0x050004;
    public static final int ECDH_AGREEMENT = 0x050005;
    public static final int ECDH_AGREEMENT_INTERNAL = 0x050006;
    public static final int DSA_SIGN = 0x050007;
    public static final int DSA_VERIFY = 0x050008;
    public static final int EDDSA_SIGN = 0x050009;
    public static final int EDDSA_VERIFY = 0x05000A;

    // Post-quantum. Key pairs answer public key data, private key data.
    public static final int VFPE_ENCRYPT = 0x060005; // request class
    public static final int VFPE_DECRYPT = 0x060006; // request class
    public static final int GENERATE_KYBER_KEY_PAIR = 0x060009;
    /** Answers key cipher, shared key. */
    public static final int KYBER_ENCAP = 0x06000A;
    public static final int KYBER_DECAP = 0x06000B;
    public static final int GENERATE_DILITHIUM_KEY_PAIR = 0x06000C; // request class
    public static final int DILITHIUM_SIGN = 0x06000D; // request class
    public static final int DILITHIUM_VERIFY = 0x06000E; // request class
    public static final int GENERATE_SPHINCS_PLUS_KEY_PAIR = 0x06000F;
    public static final int SPHINCS_PLUS_SIGN = 0x060010;
    public static final int SPHINCS_PLUS_VERIFY = 0x060011;
    public static final int GENERATE_FALCON_KEY_PAIR = 0x060012; // request class
    public static final int FALCON_SIGN = 0x060013; // request class
    public static final int FALCON_VERIFY = 0x060014; // request class

    // Encrypted keys (all request classes).
    public static final int GENERATE_ENCRYPTED_KEY = 0x060021;
    /** Answers public key, encrypted private key. */
    public static final int GENERATE_ENCRYPTED_KEY_PAIR = 0x060022;
    public static final int ENCRYPT_WITH_ENCRYPTED_KEY = 0x060023;
    public static final int DECRYPT_WITH_ENCRYPTED_KEY = 0x060024;
    /** Answers tag, cipher. */
    public static final int ENCRYPT_GCM_WITH_ENCRYPTED_KEY = 0x060025;
    public static final int DECRYPT_GCM_WITH_ENCRYPTED_KEY = 0x060026;
    public static final int DECRYPT_WITH_ENCRYPTED_PRIVATE_KEY = 0x060027;
    public static final int SIGN_WITH_ENCRYPTED_PRIVATE_KEY = 0x060028;
    public static final int HMAC_WITH_ENCRYPTED_KEY = 0x060029;
    /** Answers encrypted key, encrypted data. */
    public static final int ENCRYPT_ENVELOP = 0x060030;
    public static final int DECRYPT_ENVELOP = 0x060031;
    public static final int EXPORT_KEY_WITH_PUBLIC_KEY = 0x060032;
    public static final int IMPORT_KEY_WITH_PRIVATE_KEY = 0x060033;
    public static final int EXPORT_KEY_WITH_ENCRYPTED_KEY = 0x060034;
    public static final int ENCRYPT_WITH_KEK_TO_ENCRYPT_WITH_PUBLIC_KEY = 0x060035;
    public static final int ENCRYPT_WITH_PUBLIC_KEY_TO_ENCRYPT_WITH_KEK = 0x060036;
    public static final int ENCRYPT_WITH_KEK_TO_ENCRYPT_WITH_KEK = 0x060037;
    public static final int DERIVE_ENCRYPTED_KEY = 0x060038;

    // SM9. Master key pairs answer public key, private key, pairG.
    public static final int GENERATE_SM9_SIGN_MASTER_KEY_PAIR = 0x070001;
    public static final int GENERATE_SM9_ENC_MASTER_KEY_PAIR = 0x070002;
    public static final int EXPORT_SM9_MASTER_PUBLIC_KEY = 0x070003;
    public static final int EXPORT_SM9_MASTER_KEY_PAIR_G = 0x070004;
    public static final int GENERATE_SM9_USER_PRIVATE_KEY = 0x070005;
    public static final int IMPORT_SM9_USER_PRIVATE_KEY = 0x070006;
    public static final int SM9_SIGN = 0x070007;
    public static final int SM9_VERIFY = 0x070008;
    public static final int SM9_ENCRYPT = 0x070009;
    public static final int SM9_DECRYPT = 0x07000A;

    // LMK and blockchain (request classes).
    public static final int ENCRYPT_KEK_GCM_TO_LMK = 0x08005B;
    public static final int ENCRYPT_LMK_TO_KEK_GCM = 0x08005C;
    public static final int BC_ECDSA_SIGN = 0x080081;
    /** In the one-int answer list of Response. */
    public static final int BC_ECDSA_VERIFY = 0x080082;
    public static final int BC_BIP_GET_ECDSA_PUBLIC_KEY_EX = 0x08008C;

    // Blockchain, chosen.
    public static final int BC_BIP_ECDSA_SIGN = 0x080090;
    public static final int BC_BIP_ECDSA_VERIFY = 0x080091;
    public static final int BC_BIP_GET_ECDSA_PUBLIC_KEY = 0x080092;
    public static final int BC_GENERATE_ECDSA_KEY_PAIR = 0x080093;
    public static final int BC_GENERATE_KEY = 0x080094;
    public static final int BC_DELETE_KEY = 0x080095;
    public static final int BC_DELETE_ECDSA_KEY_PAIR = 0x080096;
    public static final int BC_SET_KEY_ACCESS_RIGHT = 0x080097;
    public static final int BC_IMPORT_ECDSA_KEY_PAIR = 0x080098;

    // Symmetric keys and ciphers. An empty key field means the key held at the index (or label).
    // GCM and CCM answer the cipher followed by its 16-byte tag, and decrypt takes the same.
    public static final int GENERATE_KEY = 0x090001;
    public static final int INPUT_KEK = 0x090002;
    public static final int SYNC_INPUT_KEK = 0x090003;
    public static final int DELETE_KEK = 0x090004;
    /** Fields [bytes label][bytes key]: stores the key at the lowest free symmetric index. */
    public static final int INPUT_KEY_BY_LABEL = 0x090005;
    public static final int DELETE_KEY_BY_LABEL = 0x090006;
    public static final int ENCRYPT = 0x090007;
    public static final int DECRYPT = 0x090008;
    public static final int ENCRYPT_BY_LABEL = 0x090009;
    public static final int DECRYPT_BY_LABEL = 0x09000A;
    public static final int ENCRYPT_ADDITIONAL = 0x09000B;
    public static final int DECRYPT_ADDITIONAL = 0x09000C;
    public static final int ENCRYPT_ADDITIONAL_BY_LABEL = 0x09000D;
    public static final int DECRYPT_ADDITIONAL_BY_LABEL = 0x09000E;

    // Hash. Init and update answer the hash handle, final the digest.
    public static final int HASH = 0x0A0001;
    public static final int HASH_INIT = 0x0A0002;
    public static final int HASH_UPDATE = 0x0A0003;
    public static final int HASH_FINAL = 0x0A0004;

    // GM/T 0018 session keys. Generate answers key cipher, 8-byte key handle.
    public static final int GENERATE_KEY_WITH_IPK = 0x0C0001;
    public static final int IMPORT_KEY_WITH_ISK = 0x0C0002;
    public static final int DESTROY_SESSION_KEY = 0x0C0003;
    public static final int ENCRYPT_WITH_SESSION_KEY = 0x0C0004;
    public static final int DECRYPT_WITH_SESSION_KEY = 0x0C0005;

    // LMK and cipher keys, chosen.
    public static final int ENVELOP_KEY_TO_LMK = 0x0D0001;
    public static final int GENERATE_KEY_WITH_LMK = 0x0D0002;
    public static final int GENERATE_KEY_PAIR_WITH_LMK = 0x0D0003;
    public static final int ENCRYPT_WITH_CIPHER_KEY = 0x0D0004;
    public static final int DECRYPT_WITH_CIPHER_KEY = 0x0D0005;
    public static final int ENCRYPT_WITH_CIPHER_KEY_GCM = 0x0D0006;
    /** Answers the DecryptCipherGCMResponse body. */
    public static final int DECRYPT_WITH_CIPHER_KEY_GCM = 0x0D0007;

    // V2X key derivation (V2XDerivativeRequest, V2XMakeFullRequest).
    public static final int V2X_DERIVATIVE_PUB_SIGN = 0x0E0001;
    public static final int V2X_DERIVATIVE_PUB_ENC = 0x0E0002;
    public static final int V2X_DERIVATIVE_PRI_SIGN = 0x0E0003;
    public static final int V2X_DERIVATIVE_PRI_ENC = 0x0E0004;
    public static final int V2X_MAKE_FULL_PUB_KEY = 0x0E0005;
    public static final int V2X_MAKE_FULL_PRI_KEY = 0x0E0006;

    // KEK-protected keys and AML.
    /** Answers public key, KEK-encrypted private key. */
    public static final int GENERATE_ENC_KEY_PAIR_WITH_KEK = 0x0F0001;
    public static final int SIGN_WITH_ENC_PRIVATE_KEY = 0x0F0002;
    public static final int GENERATE_SYM_ENC_KEY = 0x0F0003;
    public static final int SYM_ENCRYPT_WITH_ENC_KEY = 0x0F0004;
    public static final int SYM_DECRYPT_WITH_ENC_KEY = 0x0F0005;
    public static final int DECRYPT_WITH_ENC_PRIVATE_KEY = 0x0F0006;
    public static final int IMPORT_ENVELOPED_KEY_PAIR_ECC = 0x0F0007;
    public static final int AML_ENCRYPT_GCM = 0x0F0008;

    // Symmetric modes and MACs.
    public static final int XTS_ENCRYPT = 0x100009; // request class
    public static final int XTS_DECRYPT = 0x10000A; // request class
    public static final int FPE_ENCRYPT = 0x100010; // request class
    public static final int FPE_DECRYPT = 0x100011; // request class
    public static final int GENERATE_GMAC = 0x100012; // request class
    public static final int GENERATE_HMAC = 0x100013;
    public static final int GENERATE_CMAC = 0x100014;
    public static final int GENERATE_HMAC_WITH_ENCRYPTED_KEY = 0x100015;

    // PBKDF2. The index and label forms also store the derived key as a symmetric key there.
    public static final int GENERATE_PBKDF2_KEY = 0x200011;
    public static final int GENERATE_PBKDF2_KEY_EX = 0x200012; // request class
    public static final int GENERATE_PBKDF2_KEY_BY_LABEL = 0x200013;

    // HSM files (request classes). Read answers [int code][bytes data], or [int code][int file
    // length] when the read length is 0.
    public static final int HSM_CREATE_FILE = 0x400001;
    public static final int HSM_READ_FILE = 0x400002;
    public static final int HSM_WRITE_FILE = 0x400003;
    public static final int HSM_DELETE_FILE = 0x400004;
}
