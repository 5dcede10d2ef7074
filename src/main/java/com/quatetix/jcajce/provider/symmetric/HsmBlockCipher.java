/*
 * Exposes block ciphers that run on an HsmNoneEngine through the JCE Cipher SPI, along with key
 * wrapping through an LMKWrapEngine, and registers them under algorithm names and OIDs. Input and
 * AAD are collected in two byte buffers. Update calls pass whole blocks to the engine only when it
 * can split work. doFinal pads the rest, processes it in one engine call, resets the engine and
 * strips padding. engineInit must run before any data call: it resolves the IV, tag size and
 * mode-specific parameters, clears both buffers, and initialises either the block engine or, when
 * LMKWrap is set, the wrap engine. Each nested subclass fixes an algorithm, mode and padding, and
 * Mappings binds them to provider names.
 */
package com.quatetix.jcajce.provider.symmetric;

import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import com.quatetix.asn1.pkcs.GBObjectIdentifiers;
import com.quatetix.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.crypto.InvalidCipherTextException;
import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.crypto.engines.HsmNoneEngine;
import com.quatetix.crypto.engines.LMKWrapEngine;
import org.bouncycastle.crypto.paddings.BlockCipherPadding;
import org.bouncycastle.crypto.paddings.ISO7816d4Padding;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.ZeroBytePadding;
import com.quatetix.crypto.params.HsmBlockCipherParameters;
import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.jcajce.provider.asymmetric.sm2.JCESM2PrivateKey;
import com.quatetix.jcajce.provider.config.ConfigurableProvider;
import org.bouncycastle.jcajce.provider.symmetric.util.BaseBlockCipher;
import org.bouncycastle.jcajce.provider.symmetric.util.BaseWrapCipher;
import org.bouncycastle.jcajce.provider.symmetric.util.PBE;
import org.bouncycastle.jcajce.spec.AEADParameterSpec;
import com.quatetix.util.BigIntegerUitl;
import com.quatetix.util.KeyUtil;
import org.bouncycastle.util.Strings;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class HsmBlockCipher
        extends BaseWrapCipher
        implements PBE {
    /**
     * Passed to the engine as the third argument of every init. The SM4WithCipherKey variant sets
     * it to true.
     */
    private boolean cipherKey = false;
    /**
     * When true, init, wrap and unwrap use lmkWrapEngine instead of the block engine. Only the
     * six-argument constructor can set it.
     */
    private boolean LMKWrap = false;
    /**
     * Key saved by init in LMK wrap mode and passed to lmkWrapEngine.init. An init outside that
     * mode does not assign it.
     */
    private HsmSecretKeySpec secretKey;

    public boolean isCipherKey() {
        return cipherKey;
    }

    public void setCipherKey(boolean cipherKey) {
        this.cipherKey = cipherKey;
    }

    /**
     * Loads a class by name through the loader of BaseBlockCipher and returns null when loading
     * fails, so callers must allow for a null result.
     */
    protected static Class lookup(String paramString) {
        try {
            return BaseBlockCipher.class.getClassLoader().loadClass(paramString);
        } catch (Exception localException) {
        }
        return null;
    }

    /**
     * Null when GCMParameterSpec cannot be loaded. engineInit then accepts only IvParameterSpec
     * for GCM and CCM.
     */
    private static final Class gcmSpecClass = lookup("javax.crypto.spec.GCMParameterSpec");
    /**
     * Canonical mode name set by engineSetMode. All FPE variants collapse to FPE here, while the
     * engine receives the full upper-cased name.
     */
    private String mode = "ECB";
    /**
     * Tag length in bytes for GCM and CCM, read by engineGetOutputSize. Only the GCM and CCM
     * branch of engineInit assigns it.
     */
    private int macSize = 0;
    /**
     * Set only when init receives AlgorithmParameters, and returned as is by engineGetParameters.
     * It stays null for spec-based inits, including those where a random IV is generated.
     */
    private AlgorithmParameters ivParameters = null;
    /**
     * Pending data: everything not yet handed to the engine, including the block that updates hold
     * back.
     */
    private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
    /**
     * AAD collected between init and doFinal, passed to the engine in a single call at the end.
     */
    private final ByteArrayOutputStream assoBuffer = new ByteArrayOutputStream();
    private final HsmNoneEngine cipher;
    private BlockCipherPadding blockCipherPadding;
    private final LMKWrapEngine lmkWrapEngine;
    /**
     * Mode constant from the last init. It decides whether padding is added or removed and how
     * output sizes are estimated.
     */
    private int operationMode;
    /**
     * Block size cached from the engine at construction, used for padding and split arithmetic.
     */
    private final int blockSize;

    /**
     * Builds a cipher around an engine with LMKWrap off, so the LMKWrapEngine created here is not
     * used. The mode must be set first because engineSetPadding reads it to reject padding for
     * GCM, CCM, FPE and VFPE. A rejected name surfaces as an unchecked RuntimeCryptoException.
     */
    public HsmBlockCipher(HsmNoneEngine cipher, String padding, String mode) {
        this.lmkWrapEngine = new LMKWrapEngine();
        this.cipher = cipher;
        this.blockSize = cipher.getBlockSize();
        try {
            engineSetMode(mode);
            engineSetPadding(padding);
        } catch (Exception e) {
            throw new RuntimeCryptoException("No happen", e);
        }
    }

    /**
     * Same as the three-argument form, but also sets the cipherKey flag that is passed to the
     * engine at init.
     */
    public HsmBlockCipher(HsmNoneEngine cipher, String padding, String mode, boolean cipherKey) {
        this.lmkWrapEngine = new LMKWrapEngine();
        this.cipher = cipher;
        this.blockSize = cipher.getBlockSize();
        this.cipherKey = cipherKey;
        try {
            engineSetMode(mode);
            engineSetPadding(padding);
        } catch (Exception e) {
            throw new RuntimeCryptoException("No happen", e);
        }
    }

    /**
     * The only constructor that can enable LMKWrap and supply the wrap engine. Every mode and
     * padding name passed by the nested variants is accepted, so the catch is not reached for
     * them.
     */
    public HsmBlockCipher(LMKWrapEngine lmkEngine, HsmNoneEngine cipher, String padding, String mode, boolean cipherKey, boolean LMKWrap) {
        this.lmkWrapEngine = lmkEngine;
        this.cipher = cipher;
        this.blockSize = cipher.getBlockSize();
        this.cipherKey = cipherKey;
        this.LMKWrap = LMKWrap;
        try {
            engineSetMode(mode);
            engineSetPadding(padding);
        } catch (Exception e) {
            throw new RuntimeCryptoException("No happen", e);
        }
    }

    /**
     * Appends the last input and finishes the operation. Null input is allowed and simply finishes
     * what was already buffered.
     */
    protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
            throws IllegalBlockSizeException, BadPaddingException {
        if (input != null) {
            buf.write(input, inputOffset, inputLen);
        }
        // An empty total with no AAD and no padding to add returns no output without calling the
        // engine.
        if (buf.size() == 0 && assoBuffer.size() == 0 && doPadding(new byte[0]).length == 0) {
            return new byte[0];
        }
        return processFinal();
    }

    protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
            throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        if (input != null) {
            buf.write(input, inputOffset, inputLen);
        }
        // doPadding on an empty array is zero-length unless encrypting or wrapping with a padding
        // other than ZeroBytePadding. For example, PKCS7 encryption of no data still goes on to
        // produce one full block of padding.
        if (buf.size() == 0 && assoBuffer.size() == 0 && doPadding(new byte[0]).length == 0) {
            return 0;
        }
        // The input is already appended, so engineGetOutputSize(0) measures the whole buffer. The
        // check runs before processFinal, so a short output array throws with the data still
        // buffered.
        if (output.length - outputOffset < engineGetOutputSize(0)) {
            throw new ShortBufferException("output buffer too short for input.");
        }
        byte[] out = processFinal();
        System.arraycopy(out, 0, output, outputOffset, out.length);
        return out.length;
    }

    /**
     * With LMKWrap set, wrapping requires GCM mode and goes through lmkWrapEngine. Otherwise the
     * BaseWrapCipher implementation handles it.
     */
    protected byte[] engineWrap(Key key)
            throws InvalidKeyException, IllegalBlockSizeException {

        if (LMKWrap) {
            if (!mode.equals("GCM")) {
                throw new InvalidKeyException("This mode or padding is not supported");
            }

            if (key instanceof SecretKey) {
                return lmkWrapEngine.wrap(key.getEncoded());
            } else if (key instanceof JCESM2PrivateKey) {
                // For SM2 private keys only the scalar is wrapped. The public point coordinates
                // are copied unwrapped ahead of it, each converted by asUnsigned32ByteArray to 32
                // unsigned bytes.
                byte[] d = BigIntegerUitl.asUnsigned32ByteArray(((JCESM2PrivateKey) key).getS());
                byte[] wrapped = lmkWrapEngine.wrap(d);
                // Layout is X in bytes 0 to 31, Y in bytes 32 to 63, then the wrapped scalar. If
                // wrap returned 48 bytes, the result would be 64 + 48 = 112 bytes.
                byte[] allData = new byte[64 + wrapped.length];
                System.arraycopy(BigIntegerUitl.asUnsigned32ByteArray(((JCESM2PrivateKey) key).getX()), 0, allData, 0, 32);
                System.arraycopy(BigIntegerUitl.asUnsigned32ByteArray(((JCESM2PrivateKey) key).getY()), 0, allData, 32, 32);
                System.arraycopy(wrapped, 0, allData, 64, wrapped.length);
                return allData;
            } else {
                throw new InvalidKeyException("wrap key is invalid");
            }

        } else {
            return super.engineWrap(key);
        }
    }

    /**
     * Mirror of engineWrap for LMKWrap. Secret keys are unwrapped whole, while private keys are
     * split into X, Y and the wrapped scalar at offsets 0, 32 and 64.
     */
    protected Key engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm, int wrappedKeyType)
            throws InvalidKeyException, NoSuchAlgorithmException {
        if (LMKWrap) {
            if (!mode.equals("GCM")) {
                throw new InvalidKeyException("This mode or padding is not supported");
            }
            if (wrappedKeyType == Cipher.SECRET_KEY) {
                byte[] encoded = lmkWrapEngine.unwrap(wrappedKey);
                return new SecretKeySpec(encoded, wrappedKeyAlgorithm);
            } else if (wrappedKeyType == Cipher.PRIVATE_KEY) {
                // Expects the 64 coordinate bytes to come first, exactly as engineWrap writes
                // them.
                byte[] x = Arrays.copyOfRange(wrappedKey, 0, 32);
                byte[] y = Arrays.copyOfRange(wrappedKey, 32, 64);
                byte[] dUnWrap = Arrays.copyOfRange(wrappedKey, 64, wrappedKey.length);
                byte[] encoded = lmkWrapEngine.unwrap(dUnWrap);
                try {
                    // Any failure while building the SM2 key is rethrown as an unchecked
                    // RuntimeException rather than InvalidKeyException.
                    return KeyUtil.getSM2PrivateKey(x, y, encoded);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            } else {
                throw new InvalidKeyException("Unknown key type.");
            }
        } else {
            return super.engineUnwrap(wrappedKey, wrappedKeyAlgorithm, wrappedKeyType);
        }
    }

    /**
     * Asks the engine each time instead of using the cached blockSize field.
     */
    protected int engineGetBlockSize() {
        return cipher.getBlockSize();
    }

    /**
     * Delegates to the engine. This class keeps no copy of the IV of its own, since engineInit
     * holds it only in a local.
     */
    protected byte[] engineGetIV() {
        return cipher.getIV();
    }

    /**
     * Estimates the output for buffered plus new bytes. Encrypting with padding rounds up to the
     * next whole block and adds a full block when aligned: with a 16-byte block, 20 bytes give 32
     * and 32 give 48. GCM and CCM add the tag on encrypt and subtract it on decrypt. Decryption
     * with padding returns the padded length as an upper bound. Wrap, unwrap and the uninitialised
     * state allow one extra block.
     */
    protected int engineGetOutputSize(int inputLen) {
        if (this.operationMode == Cipher.ENCRYPT_MODE) {
            if (mode.equalsIgnoreCase("GCM") || mode.equalsIgnoreCase("CCM")) {
                return buf.size() + inputLen + macSize;
            } else if (blockCipherPadding == null) {
                return buf.size() + inputLen;
            } else {
                return ((buf.size() + inputLen) / blockSize + 1) * blockSize;
            }
        } else if (this.operationMode == Cipher.DECRYPT_MODE) {
            if (mode.equalsIgnoreCase("GCM") || mode.equalsIgnoreCase("CCM")) {
                return buf.size() + inputLen - macSize;
            } else if (blockCipherPadding == null) {
                return buf.size() + inputLen;
            } else {
                return buf.size() + inputLen;
            }
        } else {
            return buf.size() + inputLen + blockSize;
        }
    }

    protected AlgorithmParameters engineGetParameters() {
        return ivParameters;
    }

    /**
     * Size in bits taken from the encoded form. For example, a 16-byte encoding gives 128.
     */
    protected int engineGetKeySize(Key key) {
        return key.getEncoded().length * 8;
    }

    /**
     * Initialises without parameters by passing null AlgorithmParameters, and rethrows parameter
     * errors as InvalidKeyException. In GCM and CCM this ends in the unchecked
     * IllegalArgumentException raised for missing parameters. In XTS, FPE and VFPE it ends in
     * InvalidKeyException.
     */
    protected void engineInit(int operationMode, Key key, SecureRandom random)
            throws InvalidKeyException {
        try {
            engineInit(operationMode, key, (AlgorithmParameters) null, random);
        } catch (InvalidAlgorithmParameterException e) {
            throw new InvalidKeyException(e);
        }
    }

    /**
     * Checks the key and parameters for the current mode and builds HsmBlockCipherParameters for
     * the engine. It then clears the buffers and initialises whichever engine LMKWrap selects.
     */
    protected void engineInit(int operationMode, Key key, AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        if (!(key instanceof SecretKey)) {
            throw new InvalidKeyException("Key must be SecretKey.");
        }

        HsmSecretKeySpec hsmSecretKeySpec = null;
        if (key instanceof HsmSecretKeySpec) {
            hsmSecretKeySpec = (HsmSecretKeySpec) key;
        } else {
            // Plain secret keys are rebuilt with key index 0 from their encoded bytes and
            // algorithm name.
            hsmSecretKeySpec = new HsmSecretKeySpec(0, key.getEncoded(), key.getAlgorithm());
        }

        // IV resolution: an IvParameterSpec takes priority. Encrypting in CBC, CTR, CFB or OFB
        // without one draws a random block-sized IV, using the caller's SecureRandom when given.
        // Every other case, such as ECB or decryption without parameters, uses a zeroed block. The
        // mode branches below may replace this IV.
        byte[] iv = null;
        if (params instanceof IvParameterSpec) {
            iv = ((IvParameterSpec) params).getIV();
        } else if (operationMode == Cipher.ENCRYPT_MODE && ("CBC".equals(mode) || "CTR".equals(mode)
                || "CFB".equals(mode) || "OFB".equals(mode))) {
            iv = new byte[blockSize];
            SecureRandom ivRandom = (random != null) ? random : new SecureRandom();
            ivRandom.nextBytes(iv);
        } else {
            iv = new byte[blockSize];
        }
        HsmBlockCipherParameters param = null;
        AEADParameterSpec parameters = null;
        // LMK wrap mode requires an HsmSecretKeySpec and keeps it in the field for the wrap
        // engine. An AEADParameterSpec is passed through when given; otherwise the wrap engine
        // gets null parameters.
        if (LMKWrap) {
            if (params instanceof AEADParameterSpec) {
                parameters = (AEADParameterSpec) params;
            }

            if (!(key instanceof HsmSecretKeySpec)) {
                throw new IllegalArgumentException("invalid parameters, key cannot cast to HsmSecretKeySpec");
            }
            HsmSecretKeySpec secretKey = (HsmSecretKeySpec) key;
            this.secretKey = secretKey;
        }
        // GCM and CCM accept either a GCMParameterSpec, read through reflection on gcmSpecClass,
        // or an IvParameterSpec with a fixed 16-byte tag. Anything else throws an unchecked
        // IllegalArgumentException.
        if (mode.equalsIgnoreCase("GCM") || mode.equalsIgnoreCase("CCM")) {
            if (gcmSpecClass != null && gcmSpecClass.isInstance(params)) {
                try {
                    Method getTLen = gcmSpecClass.getDeclaredMethod("getTLen");
                    Method getIV = gcmSpecClass.getDeclaredMethod("getIV");
                    int macSizeBits = ((Integer) getTLen.invoke(params)).intValue();
                    // The tag must be a whole number of bytes between 32 and 128 bits. For
                    // example, 96 bits gives macSize 12, while 100 or 136 are rejected.
                    if ((macSizeBits < 32) || (macSizeBits > 128) || (macSizeBits % 8 != 0)) {
                        throw new IllegalArgumentException("Invalid value for MAC size: " + macSizeBits);
                    }

                    macSize = macSizeBits / 8;

                    iv = (byte[]) getIV.invoke(params);
                } catch (Exception e) {
                    // Every failure in this block, including the tag-length check above, surfaces
                    // as this single InvalidAlgorithmParameterException with its fixed message and
                    // no cause attached.
                    throw new InvalidAlgorithmParameterException("Error: HsmBlockCipher...engineInit...Cannot process GCMParameterSpec.");
                }
            } else if (params instanceof IvParameterSpec) {
                iv = ((IvParameterSpec) params).getIV();
                macSize = 16;
            } else {
                throw new IllegalArgumentException("invalid parameters passed to GCM");
            }
            // Applies to both GCM spec types. A null or empty IV is rejected with an unchecked
            // exception.
            if (iv == null || iv.length < 1) {
                throw new IllegalArgumentException("IV must be at least 1 byte");
            }
        } else if (mode.equalsIgnoreCase("XTS")) {
            // XTS takes its second key and its IV from HsmXTSAlgorithmParameterSpec, replacing any
            // IV chosen above.
            if (!(params instanceof HsmXTSAlgorithmParameterSpec)) {
                throw new InvalidAlgorithmParameterException("Params must be HsmXTSAlgorithmParameterSpec when mode is XTS");
            } else {
                HsmXTSAlgorithmParameterSpec hsmXTSAlgorithmParameterSpec = (HsmXTSAlgorithmParameterSpec) params;
                HsmSecretKeySpec hsmSecretKeySpec2 = hsmXTSAlgorithmParameterSpec.getKey();
                // The two key indexes must agree in kind. A pair is rejected when the first index
                // is positive and the second is not, or when the first is 0 and the second is
                // nonzero. So 5 with 7 and 0 with 0 pass, while 5 with 0 and 0 with 3 fail.
                if (hsmSecretKeySpec.getKeyIndex() > 0 && hsmSecretKeySpec2.getKeyIndex() <= 0
                        || hsmSecretKeySpec.getKeyIndex() == 0 && hsmSecretKeySpec2.getKeyIndex() != 0) {
                    throw new InvalidAlgorithmParameterException("The key must be all external or internal when mode is XTS");
                }
                iv = hsmXTSAlgorithmParameterSpec.getIv();
                param = new HsmBlockCipherParameters(iv, hsmSecretKeySpec, hsmSecretKeySpec2);
            }
        } else if (mode.equalsIgnoreCase("FPE")) {
            // All FPE variants use HsmFPEAlgorithmParameterSpec, which supplies the IV and
            // character set. The specific variant already reached the engine through setMode.
            if (!(params instanceof HsmFPEAlgorithmParameterSpec)) {
                throw new InvalidAlgorithmParameterException("Params must be HsmFPEAlgorithmParameterSpec when mode is FPE");
            }

            HsmFPEAlgorithmParameterSpec spec = (HsmFPEAlgorithmParameterSpec) params;
            iv = spec.getIv();
            param = new HsmBlockCipherParameters(spec.getIv(), spec.getCharset(), hsmSecretKeySpec);
        } else if (mode.equalsIgnoreCase("VFPE")) {
            // VFPE builds its parameters from an id, nonce and radix instead of an IV.
            if (!(params instanceof HsmVFPEAlgorithmParameterSpec)) {
                throw new InvalidAlgorithmParameterException("Params must be HsmVFPEAlgorithmParameterSpec when mode is VFPE");
            }

            HsmVFPEAlgorithmParameterSpec spec = (HsmVFPEAlgorithmParameterSpec) params;
            param = new HsmBlockCipherParameters(spec.getId(), spec.getNonce(), spec.getRadix(), hsmSecretKeySpec);
        }

        // ECB, CBC, CTR, CFB, OFB, GCM and CCM have no parameter object of their own yet, so they
        // get the resolved IV plus the key.
        if (param == null) {
            param = new HsmBlockCipherParameters(iv, hsmSecretKeySpec);
        }

        // Clearing both buffers means any data or AAD left from an unfinished earlier operation is
        // dropped on re-init.
        this.buf.reset();
        this.assoBuffer.reset();

        // Stored before the engine is initialised. doPadding, doRemovePadding and
        // engineGetOutputSize read it.
        this.operationMode = operationMode;

        // Wrap and unwrap fall back to PKCS7 when NoPadding is in effect. The field keeps that
        // padding for later inits on the same instance.
        if (this.blockCipherPadding == null) {
            if (operationMode == Cipher.WRAP_MODE || operationMode == Cipher.UNWRAP_MODE) {
                blockCipherPadding = new PKCS7Padding();
            }
        }
        try {
            // Encrypt and wrap initialise the forward direction; decrypt and unwrap initialise the
            // reverse. The LMKWrap flag picks which engine receives the call.
            switch (operationMode) {
                case Cipher.ENCRYPT_MODE:
                case Cipher.WRAP_MODE:
                    if (LMKWrap) {
                        lmkWrapEngine.init(true, parameters, this.secretKey);
                    } else {
                        cipher.init(true, param, cipherKey);
                    }
                    break;
                case Cipher.DECRYPT_MODE:
                case Cipher.UNWRAP_MODE:
                    if (LMKWrap) {
                        lmkWrapEngine.init(false, parameters, this.secretKey);
                    } else {
                        cipher.init(false, param, cipherKey);
                    }
                    break;
                default:
                    throw new InvalidParameterException("unknown operationMode " + operationMode + " passed");
            }
        } catch (final Exception e) {
            // Every engine failure, including the unknown-mode case, is rethrown as an
            // InvalidKeyException whose getCause returns the original exception.
            throw new InvalidKeyException(e.getMessage()) {
                public Throwable getCause() {
                    return e;
                }
            };
        }
    }

    /**
     * Extracts an IvParameterSpec from AlgorithmParameters and keeps the parameters object for
     * engineGetParameters. Null params pass on as a null spec. Parameters that cannot yield an
     * IvParameterSpec are rejected.
     */
    protected void engineInit(int operationMode, Key key, AlgorithmParameters params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        IvParameterSpec spec = null;
        if (params != null) {
            try {
                spec = params.getParameterSpec(IvParameterSpec.class);
                this.ivParameters = params;
            } catch (InvalidParameterSpecException e) {
                throw new InvalidAlgorithmParameterException("AlgorithmParameters get IvParameterSpec error:" + e.getMessage());
            }
        }
        engineInit(operationMode, key, spec, random);
    }

    /**
     * Maps a mode name in any case to its canonical form. FPE-FF1, FPE-FF1-CN and FPE-FF3 all
     * become FPE here, but the engine receives the upper-cased name, so the engine sees which
     * variant was chosen.
     */
    protected void engineSetMode(String mode)
            throws NoSuchAlgorithmException {
        String modeName = Strings.toUpperCase(mode);
        if (modeName.equalsIgnoreCase("ECB")) {
            this.mode = "ECB";
        } else if (modeName.equalsIgnoreCase("CBC")) {
            this.mode = "CBC";
        } else if (modeName.equalsIgnoreCase("CTR")) {
            this.mode = "CTR";
        } else if (modeName.equalsIgnoreCase("GCM")) {
            this.mode = "GCM";
        } else if (modeName.equalsIgnoreCase("CCM")) {
            this.mode = "CCM";
        } else if (modeName.equalsIgnoreCase("CFB")) {
            this.mode = "CFB";
        } else if (modeName.equalsIgnoreCase("OFB")) {
            this.mode = "OFB";
        } else if (modeName.equalsIgnoreCase("XTS")) {
            this.mode = "XTS";
        } else if (modeName.equalsIgnoreCase("FPE-FF1") || modeName.equalsIgnoreCase("FPE-FF1-CN")
                || modeName.equalsIgnoreCase("FPE-FF3")) {
            this.mode = "FPE";
        } else if (modeName.equalsIgnoreCase("VFPE")) {
            this.mode = "VFPE";
        } else {
            // Unknown names throw before the engine is touched, so the previous mode stays in
            // place.
            throw new NoSuchAlgorithmException("can't support mode " + mode);
        }
        cipher.setMode(modeName);
    }

    /**
     * Maps padding names to BouncyCastle paddings. PKCS5PADDING and PKCS7PADDING share
     * PKCS7Padding, and BITPADDING and ISO7816-4 share ISO7816d4Padding.
     */
    protected void engineSetPadding(String padding)
            throws NoSuchPaddingException {
        String paddingName = Strings.toUpperCase(padding);
        if (paddingName.equals("NOPADDING")) {
            blockCipherPadding = null;
        } else if (paddingName.equals("PKCS5PADDING") || paddingName.equals("PKCS7PADDING")) {
            blockCipherPadding = new PKCS7Padding();
        } else if (paddingName.equals("BITPADDING") || paddingName.equals("ISO7816-4")) {
            blockCipherPadding = new ISO7816d4Padding();
        } else if (paddingName.equals("ZEROPADDING")) {
            blockCipherPadding = new ZeroBytePadding();
        } else {
            throw new NoSuchPaddingException("Padding " + padding + " unknown.");
        }

        // Only NoPadding is allowed for GCM, CCM, FPE and VFPE. The check reads the mode already
        // set, which is why constructors set the mode before the padding.
        if (!paddingName.equals("NOPADDING")) {
            if ("GCM".equals(mode) || "CCM".equals(mode) || "FPE".equals(mode) || "VFPE".equals(mode)) {
                throw new NoSuchPaddingException("Only NoPadding can be used with " + mode + " mode.");
            }
        }
    }

    /**
     * AAD accumulates across calls and reaches the engine only in doFinal.
     */
    protected void engineUpdateAAD(byte[] input, int offset, int length) {
        this.assoBuffer.write(input, offset, length);
    }

    /**
     * Reads the remaining bytes through the backing array without moving the buffer's position.
     * The buffer must expose its array, since array() throws for direct or read-only buffers.
     */
    protected void engineUpdateAAD(ByteBuffer bytebuffer) {
        int offset = bytebuffer.arrayOffset() + bytebuffer.position();
        int length = bytebuffer.limit() - bytebuffer.position();
        engineUpdateAAD(bytebuffer.array(), offset, length);
    }

    /**
     * Buffers the input and returns the whole blocks that processUpdate releases, or null when
     * everything is held back.
     */
    protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
        buf.write(input, inputOffset, inputLen);
        return processUpdate();
    }

    protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
            throws ShortBufferException {
        // The required room is computed from the buffer size after this input, before anything is
        // written. A short output array therefore throws with the pending data unchanged.
        if (output.length - outputOffset < updateLength(buf.size() + inputLen)) {
            throw new ShortBufferException("output buffer too short for input.");
        }
        byte[] b = engineUpdate(input, inputOffset, inputLen);
        int bLen = 0;
        if (b != null) {
            bLen = b.length;
            System.arraycopy(b, 0, output, outputOffset, bLen);
        }
        return bLen;
    }

    /**
     * Pads only when encrypting or wrapping with a padding set. ZeroBytePadding leaves already
     * aligned data alone, while other paddings always add bytes: with a 16-byte block, 20 bytes
     * grow to 32 and 32 grow to 48.
     */
    private byte[] doPadding(byte[] data) {
        if ((this.operationMode != Cipher.ENCRYPT_MODE) && (this.operationMode != Cipher.WRAP_MODE)) {
            return data;
        }
        if (this.blockCipherPadding == null) {
            return data;
        }
        if (this.blockCipherPadding instanceof ZeroBytePadding && data.length % blockSize == 0) {
            return data;
        }

        // Rounds up to the next multiple of blockSize, one full block past aligned input.
        // addPadding then fills the new tail starting at the end of the data.
        int paddingDataLength = (data.length / blockSize + 1) * blockSize;
        byte[] paddingData = new byte[paddingDataLength];
        System.arraycopy(data, 0, paddingData, 0, data.length);
        this.blockCipherPadding.addPadding(paddingData, data.length);
        return paddingData;
    }

    /**
     * Strips padding only when decrypting or unwrapping with a padding set. padCount reports how
     * many trailing bytes to drop and throws InvalidCipherTextException when the padding is
     * malformed.
     */
    private byte[] doRemovePadding(byte[] data)
            throws InvalidCipherTextException {
        if ((this.operationMode != Cipher.DECRYPT_MODE) && (this.operationMode != Cipher.UNWRAP_MODE)) {
            return data;
        }
        if (this.blockCipherPadding == null) {
            return data;
        }
        int count = this.blockCipherPadding.padCount(data);
        return Arrays.copyOf(data, data.length - count);
    }

    /**
     * How many of bufLength buffered bytes an update hands to the engine. Splitting happens only
     * when the engine allows it and more than two blocks are buffered. At least one whole block is
     * always held back, so doFinal still sees the last block for padding or its removal. With a
     * 16-byte block and 40 bytes buffered, 16 bytes are processed and 24 stay. With 48 buffered,
     * 32 are processed and 16 stay.
     */
    private int updateLength(int bufLength) {
        return cipher.canSplit() && bufLength > blockSize * 2 ? ((bufLength / blockSize) - 1) * blockSize : 0;
    }

    /**
     * Splits buffered data: the first dataLength bytes go to the engine, and the rest is written
     * back into the cleared buffer. Engine errors become unchecked RuntimeCryptoException. Returns
     * null when nothing can be released.
     */
    private byte[] processUpdate() {
        int bufLength = buf.size();
        int dataLength = updateLength(bufLength);
        if (dataLength > 0) {
            byte[] bufData = buf.toByteArray();
            byte[] data = Arrays.copyOf(bufData, dataLength);
            buf.reset();
            // Keeps the tail starting at dataLength. For example, 40 buffered bytes with a 16-byte
            // block leave bytes 16 to 39 behind.
            buf.write(bufData, data.length, bufLength - dataLength);
            try {
                byte[] enc = cipher.processBlock(data);
                return enc;
            } catch (CryptoException e) {
                throw new RuntimeCryptoException(e);
            }
        } else {
            return null;
        }
    }

    /**
     * Feeds the collected AAD, pads and processes the buffered data, then strips any padding.
     *
     * @return the processed output
     * @throws BadPaddingException if the padding cannot be removed
     */
    private byte[] processFinal() throws BadPaddingException {
        // AAD reaches the engine before the data and is sent even when empty. The AAD buffer is
        // cleared before the engine call.
        byte[] aad = assoBuffer.toByteArray();
        assoBuffer.reset();
        this.cipher.updateAAD(aad);

        // Everything still buffered, padded if needed, goes to the engine in a single processBlock
        // call.
        byte[] input = doPadding(buf.toByteArray());
        buf.reset();
        byte[] out;
        try {
            out = cipher.processBlock(input);
        } catch (CryptoException e) {
            throw new RuntimeCryptoException(e);
        }
        // The engine is reset after every final and before padding removal, so a padding error
        // still leaves the engine reset and both buffers empty.
        cipher.reset();

        try {
            return doRemovePadding(out);
        } catch (InvalidCipherTextException e) {
            // Padding failures become the checked BadPaddingException, whereas engine failures
            // above are unchecked.
            throw new BadPaddingException(e.getMessage());
        }
    }

    /**
     * Each variant below binds one engine algorithm name and a starting mode with NoPadding. A
     * full transformation in Cipher.getInstance can still change mode and padding through
     * engineSetMode and engineSetPadding.
     */
    public static class SM4
            extends HsmBlockCipher {
        public SM4() {
            super(new HsmNoneEngine("SM4"), "NoPadding", "ECB");
        }
    }

    public static class SM4Wrapper
            extends HsmBlockCipher {
        public SM4Wrapper() {
            // Turns on LMKWrap with a new LMKWrapEngine. Wrap and unwrap on that path require GCM,
            // so the ECB mode set here has to be changed to GCM before wrapping.
            super(new LMKWrapEngine(), new HsmNoneEngine("SM4"), "NoPadding", "ECB", false, true);
        }


    }

    public static class SM4CBC
            extends HsmBlockCipher {
        public SM4CBC() {
            super(new HsmNoneEngine("SM4"), "NoPadding", "CBC");
        }
    }

    /**
     * SM4 in GCM, so init needs a GCMParameterSpec or an IvParameterSpec.
     */
    public static class SM4GCM extends HsmBlockCipher {
        public SM4GCM() {
            super(new HsmNoneEngine("SM4"), "NoPadding", "GCM");
        }
    }

    public static class SM4WithCipherKey
            extends HsmBlockCipher {
        public SM4WithCipherKey() {
            // SM4 in GCM with the cipherKey flag set, which the engine receives at every init.
            super(new HsmNoneEngine("SM4"), "NoPadding", "GCM", true);
        }
    }

    public static class SM4CTR
            extends HsmBlockCipher {
        public SM4CTR() {
            super(new HsmNoneEngine("SM4"), "NoPadding", "CTR");
        }
    }

    /**
     * SM4 in CCM, which shares the GCM parameter and tag handling in engineInit.
     */
    public static class SM4CCM
            extends HsmBlockCipher {
        public SM4CCM() {
            super(new HsmNoneEngine("SM4"), "NoPadding", "CCM");
        }
    }

    /**
     * SM1 variants follow the same pattern with the engine name SM1.
     */
    public static class SM1
            extends HsmBlockCipher {
        public SM1() {
            super(new HsmNoneEngine("SM1"), "NoPadding", "ECB");
        }
    }

    public static class SM1CBC
            extends HsmBlockCipher {
        public SM1CBC() {
            super(new HsmNoneEngine("SM1"), "NoPadding", "CBC");
        }
    }

    public static class SM1CTR
            extends HsmBlockCipher {
        public SM1CTR() {
            super(new HsmNoneEngine("SM1"), "NoPadding", "CTR");
        }
    }

    /**
     * SM7 variants use the engine name SM7 in ECB, CBC and CTR.
     */
    public static class SM7
            extends HsmBlockCipher {
        public SM7() {
            super(new HsmNoneEngine("SM7"), "NoPadding", "ECB");
        }
    }

    public static class SM7CBC
            extends HsmBlockCipher {
        public SM7CBC() {
            super(new HsmNoneEngine("SM7"), "NoPadding", "CBC");
        }
    }

    public static class SM7CTR
            extends HsmBlockCipher {
        public SM7CTR() {
            super(new HsmNoneEngine("SM7"), "NoPadding", "CTR");
        }
    }

    /**
     * SSF33 is offered only in ECB and CBC.
     */
    public static class SSF33
            extends HsmBlockCipher {
        public SSF33() {
            super(new HsmNoneEngine("SSF33"), "NoPadding", "ECB");
        }
    }

    public static class SSF33CBC
            extends HsmBlockCipher {
        public SSF33CBC() {
            super(new HsmNoneEngine("SSF33"), "NoPadding", "CBC");
        }
    }

    /**
     * AES variants cover ECB, CBC, CFB, OFB, GCM and CTR. CBC, CFB and OFB draw a random IV on
     * encrypt when none is given.
     */
    public static class AES
            extends HsmBlockCipher {
        public AES() {
            super(new HsmNoneEngine("AES"), "NoPadding", "ECB");
        }
    }

    public static class AESCBC
            extends HsmBlockCipher {
        public AESCBC() {
            super(new HsmNoneEngine("AES"), "NoPadding", "CBC");
        }
    }

    public static class AESCFB
            extends HsmBlockCipher {
        public AESCFB() {
            super(new HsmNoneEngine("AES"), "NoPadding", "CFB");
        }
    }

    public static class AESOFB
            extends HsmBlockCipher {
        public AESOFB() {
            super(new HsmNoneEngine("AES"), "NoPadding", "OFB");
        }
    }

    public static class AESGCM extends HsmBlockCipher {
        public AESGCM() {
            super(new HsmNoneEngine("AES"), "NoPadding", "GCM");
        }
    }

    public static class AESCTR
            extends HsmBlockCipher {
        public AESCTR() {
            super(new HsmNoneEngine("AES"), "NoPadding", "CTR");
        }
    }

    public static class DESede
            extends HsmBlockCipher {
        public DESede() {
            // The engine name is 3DES, while the provider registers several other spellings for
            // the same class.
            super(new HsmNoneEngine("3DES"), "NoPadding", "ECB");
        }
    }

    public static class DESedeCBC
            extends HsmBlockCipher {
        public DESedeCBC() {
            super(new HsmNoneEngine("3DES"), "NoPadding", "CBC");
        }
    }

    public static class DESedeCFB
            extends HsmBlockCipher {
        public DESedeCFB() {
            super(new HsmNoneEngine("3DES"), "NoPadding", "CFB");
        }
    }

    public static class DESedeOFB
            extends HsmBlockCipher {
        public DESedeOFB() {
            super(new HsmNoneEngine("3DES"), "NoPadding", "OFB");
        }
    }

    /**
     * Registers each variant through addAlgorithmHsm under plain names, OID-based names and
     * aliases. Several names and OIDs can point at one variant class.
     */
    public static class Mappings
            extends SymmetricAlgorithmProvider {
        private static final String PREFIX = HsmBlockCipher.class.getName();

        public void configure(ConfigurableProvider provider) {
            provider.addAlgorithmHsm("Cipher.AES", PREFIX + "$AES");
            provider.addAlgorithmHsm("Cipher.AES128", PREFIX + "$AES");
            provider.addAlgorithmHsm("Cipher.AESCBC", PREFIX + "$AESCBC");
            provider.addAlgorithmHsm("Cipher.AESCFB", PREFIX + "$AESCFB");
            provider.addAlgorithmHsm("Cipher.AESOFB", PREFIX + "$AESOFB");
            provider.addAlgorithmHsm("Cipher.AESGCM", PREFIX + "$AESGCM");
            provider.addAlgorithmHsm("Cipher.AESCTR", PREFIX + "$AESCTR");
            // The AES ECB and CBC OIDs for all three key sizes map to the same two classes, so the
            // class chosen fixes no key length.
            provider.addAlgorithmHsm("Cipher", NISTObjectIdentifiers.id_aes128_ECB, PREFIX + "$AES");
            provider.addAlgorithmHsm("Cipher", NISTObjectIdentifiers.id_aes192_ECB, PREFIX + "$AES");
            provider.addAlgorithmHsm("Cipher", NISTObjectIdentifiers.id_aes256_ECB, PREFIX + "$AES");
            provider.addAlgorithmHsm("Cipher", NISTObjectIdentifiers.id_aes128_CBC, PREFIX + "$AESCBC");
            provider.addAlgorithmHsm("Cipher", NISTObjectIdentifiers.id_aes192_CBC, PREFIX + "$AESCBC");
            provider.addAlgorithmHsm("Cipher", NISTObjectIdentifiers.id_aes256_CBC, PREFIX + "$AESCBC");
            provider.addAlgorithmHsm("Cipher.SM1", PREFIX + "$SM1");
            provider.addAlgorithmHsm("Cipher", GBObjectIdentifiers.sm1, PREFIX + "$SM1");
            provider.addAlgorithmHsm("Cipher.SM1CBC", PREFIX + "$SM1CBC");
            provider.addAlgorithmHsm("Cipher.SM1CTR", PREFIX + "$SM1CTR");
            // SM1 parameter objects and generators come from the Hsm parameter classes, with OID
            // aliases pointing back to the SM1 name.
            provider.addAlgorithmHsm("AlgorithmParameters.SM1",
                    "com.quatetix.jcajce.provider.symmetric.HsmAlgorithmParameters$IVAlgorithmParameters");

            provider.addAlgorithmHsm("Alg.Alias.AlgorithmParameters." + GBObjectIdentifiers.sm1, "SM1");
            provider.addAlgorithmHsm("AlgorithmParameterGenerator.SM1",
                    "com.quatetix.jcajce.provider.symmetric.HsmAlgorithmParameterGenerator$SM1");
            provider.addAlgorithmHsm("Alg.Alias.AlgorithmParameterGenerator." + GBObjectIdentifiers.sm1, "SM1");

            provider.addAlgorithmHsm("Cipher.SM4", PREFIX + "$SM4");
            provider.addAlgorithmHsm("Cipher", GBObjectIdentifiers.sm4, PREFIX + "$SM4");
            // The SMS4 CBC and ECB OIDs map to the SM4 CBC and ECB classes.
            provider.addAlgorithmHsm("Cipher", GMObjectIdentifiers.sms4_cbc, PREFIX + "$SM4CBC");
            provider.addAlgorithmHsm("Cipher", GMObjectIdentifiers.sms4_ecb, PREFIX + "$SM4");
            provider.addAlgorithmHsm("Cipher.SM4CBC", PREFIX + "$SM4CBC");
            provider.addAlgorithmHsm("Cipher.SM4CTR", PREFIX + "$SM4CTR");
            provider.addAlgorithmHsm("Cipher.SM4CCM", PREFIX + "$SM4CCM");
            provider.addAlgorithmHsm("Cipher.SM4GCM", PREFIX + "$SM4GCM");
            provider.addAlgorithmHsm("Cipher.SM4WithCipherKey", PREFIX + "$SM4WithCipherKey");
            provider.addAlgorithmHsm("Cipher.SM4Wrapper", PREFIX + "$SM4Wrapper");
            provider.addAlgorithmHsm("AlgorithmParameters.SM4",
                    "com.quatetix.jcajce.provider.symmetric.HsmAlgorithmParameters$IVAlgorithmParameters");
            provider.addAlgorithmHsm("Alg.Alias.AlgorithmParameters." + GBObjectIdentifiers.sm4, "SM4");
            provider.addAlgorithmHsm("AlgorithmParameterGenerator.SM4",
                    "com.quatetix.jcajce.provider.symmetric.HsmAlgorithmParameterGenerator$SM4");
            provider.addAlgorithmHsm("Alg.Alias.AlgorithmParameterGenerator." + GBObjectIdentifiers.sm4, "SM4");

            provider.addAlgorithmHsm("Cipher.SM7", PREFIX + "$SM7");
            provider.addAlgorithmHsm("Cipher", GBObjectIdentifiers.sm7, PREFIX + "$SM7");
            provider.addAlgorithmHsm("Cipher.SM7CBC", PREFIX + "$SM7CBC");
            provider.addAlgorithmHsm("Cipher.SM7CTR", PREFIX + "$SM7CTR");

            provider.addAlgorithmHsm("AlgorithmParameters.SM7",
                    "com.quatetix.jcajce.provider.symmetric.HsmAlgorithmParameters$IVAlgorithmParameters");
            provider.addAlgorithmHsm("Alg.Alias.AlgorithmParameters." + GBObjectIdentifiers.sm7, "SM7");
            provider.addAlgorithmHsm("AlgorithmParameterGenerator.SM7",
                    "com.quatetix.jcajce.provider.symmetric.HsmAlgorithmParameterGenerator$SM7");
            provider.addAlgorithmHsm("Alg.Alias.AlgorithmParameterGenerator." + GBObjectIdentifiers.sm7, "SM7");

            provider.addAlgorithmHsm("Cipher.SSF33", PREFIX + "$SSF33");
            // SSF33 is reached by OID through an alias entry, unlike SM1, SM4 and SM7, which
            // register their OID directly as a Cipher.
            provider.addAlgorithmHsm("Alg.Alias.Cipher." + GBObjectIdentifiers.ssf33, "SSF33");
            provider.addAlgorithmHsm("Cipher.SSF33CBC", PREFIX + "$SSF33CBC");
            provider.addAlgorithmHsm("AlgorithmParameters.SSF33",
                    "com.quatetix.jcajce.provider.symmetric.HsmAlgorithmParameters$IVAlgorithmParameters");
            provider.addAlgorithmHsm("Alg.Alias.AlgorithmParameters." + GBObjectIdentifiers.ssf33, "SSF33");
            provider.addAlgorithmHsm("AlgorithmParameterGenerator.SSF33",
                    "com.quatetix.jcajce.provider.symmetric.HsmAlgorithmParameterGenerator$SSF33");
            provider.addAlgorithmHsm("Alg.Alias.AlgorithmParameterGenerator." + GBObjectIdentifiers.ssf33, "SSF33");

            // DESede is registered under many spellings. The entries ending in /CBC/ and the
            // des_EDE3_CBC OID map to the CBC class.
            provider.addAlgorithmHsm("Cipher.DESEDE", PREFIX + "$DESede");
            provider.addAlgorithmHsm("Cipher.DESEDE3", PREFIX + "$DESede");
            provider.addAlgorithmHsm("Cipher.DES3", PREFIX + "$DESede");
            provider.addAlgorithmHsm("Cipher.3DES", PREFIX + "$DESede");
            provider.addAlgorithmHsm("Cipher." + PKCSObjectIdentifiers.des_EDE3_CBC, PREFIX + "$DESedeCBC");
            provider.addAlgorithmHsm("Cipher.3DES/CBC/", PREFIX + "$DESedeCBC");
            provider.addAlgorithmHsm("Cipher.3DESCBC", PREFIX + "$DESedeCBC");
            provider.addAlgorithmHsm("Cipher.3DESCFB", PREFIX + "$DESedeCFB");
            provider.addAlgorithmHsm("Cipher.3DESOFB", PREFIX + "$DESedeOFB");
            provider.addAlgorithmHsm("Cipher.DESede/CBC/", PREFIX + "$DESedeCBC");
            provider.addAlgorithmHsm("Cipher.DESedeCBC", PREFIX + "$DESedeCBC");
            provider.addAlgorithmHsm("Cipher.DESedeCFB", PREFIX + "$DESedeCFB");
            provider.addAlgorithmHsm("Cipher.DESedeOFB", PREFIX + "$DESedeOFB");
            provider.addAlgorithmHsm("Cipher.DESEDE/CBC/", PREFIX + "$DESedeCBC");
            provider.addAlgorithmHsm("Cipher.DESEDECBC", PREFIX + "$DESedeCBC");
            provider.addAlgorithmHsm("Cipher.DESEDECFB", PREFIX + "$DESedeCFB");
            provider.addAlgorithmHsm("Cipher.DESEDEOFB", PREFIX + "$DESedeOFB");
        }
    }
}
