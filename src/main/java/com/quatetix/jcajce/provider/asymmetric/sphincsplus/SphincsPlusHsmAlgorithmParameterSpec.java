/*
 * Holds and checks the parameters for generating a SPHINCS+ key pair on an HSM. It keeps a mode
 * and a hash mode itself and passes the security level and optional HSM address to the parent
 * spec. Both constructors end in the four-argument one. So every instance has passed the same
 * range checks, and any bad value raises IllegalArgumentException.
 */
package com.quatetix.jcajce.provider.asymmetric.sphincsplus;

import com.quatetix.jcajce.provider.hsm.HsmAlgorithmParameterSpec;

/**
 * @ClassName SphincsPlusHsmAlgorithmParameterSpec
 * @Description 定义用于生成SPHINCS+非对称密钥算法参数生成类
 */
public class SphincsPlusHsmAlgorithmParameterSpec extends HsmAlgorithmParameterSpec {
    private int sphincsPlusMode;
    private int hashMode;

    /**
     * @param sphincsPlusMode 定义用于SPHINCS+密钥算法模式
     *                        BaseConstants.ALGO_SPHINCS_PLUS(SHA-256算法)/BaseConstants.ALGO_SHA3_SHAKE256(SHAKE256算法);
     * @param securityLevel   安全级别：1表示安全级别为128位，3表示安全级别192位，5表示安全级别256位。
     * @param hashMode        定义用于SPHINCS+密钥算法摘要算法套件
     *                        BaseConstants.SPHINCS_PLUS_HASH_MODE_ROBUST(健壮模式)/BaseConstants.SPHINCS_PLUS_HASH_MODE_SIMPLE(简单模式);
     */
    public SphincsPlusHsmAlgorithmParameterSpec(int sphincsPlusMode, int securityLevel, int hashMode) {
        // Passes a null HSM address, so this form gets the same range checks as the full
        // constructor.
        this(sphincsPlusMode, securityLevel, hashMode, null);
    }

    /**
     * @param sphincsPlusMode 定义用于SPHINCS+密钥算法模式
     *                        BaseConstants.ALGO_SPHINCS_PLUS(SHA-256算法)/BaseConstants.ALGO_SHA3_SHAKE256(SHAKE256算法);
     * @param securityLevel   安全级别：1表示安全级别为128位，3表示安全级别192位，5表示安全级别256位。
     * @param hashMode        定义用于SPHINCS+密钥算法摘要算法套件
     *                        BaseConstants.SPHINCS_PLUS_HASH_MODE_ROBUST(健壮模式)/BaseConstants.SPHINCS_PLUS_HASH_MODE_SIMPLE(简单模式);
     * @param hsmIP           HSM IP服务地址
     */
    public SphincsPlusHsmAlgorithmParameterSpec(int sphincsPlusMode, int securityLevel, int hashMode, String hsmIP) {
        // Java requires the parent call first, so the parent receives the level before it is
        // checked below.
        super(securityLevel, hsmIP);

        // Only levels 1, 3 and 5 pass; a value such as 2 or 4 throws here.
        if (securityLevel != 1 && securityLevel != 3 && securityLevel != 5) {
            throw new IllegalArgumentException("Security Level should be 1 or 3 or 5");
        }
        // Only the two values 0 and 1 are accepted; anything else, negatives included, throws.
        if (sphincsPlusMode != 1 && sphincsPlusMode != 0) {
            throw new IllegalArgumentException("sphincsPlusMode should be 1 or 0");
        }
        if (hashMode != 1 && hashMode != 0) {
            throw new IllegalArgumentException("HashMode should be 1 or 0");
        }

        // Assigned only after all three checks pass, so the getters never return an unchecked
        // value.
        this.sphincsPlusMode = sphincsPlusMode;
        this.hashMode = hashMode;
    }

    public int getSphincsPlusMode() {
        return sphincsPlusMode;
    }

    public int getHashMode() {
        return hashMode;
    }

}
