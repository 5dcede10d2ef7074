/*
 * Lists the supported symmetric ciphers, 3DES, AES and SM4, each in ECB, CBC, CFB and OFB mode, as
 * constants that hold the cipher and mode separately. Its helpers check a constant name, look up a
 * constant by its cipher and mode pair, and check an IV against the block size of its cipher.
 */
package com.quatetix.sdk.enc.enums;

import com.quatetix.sdk.common.exception.SDKException;

import java.util.Arrays;

public enum SymmAlgEnum {
    SGD_3DES_ECB("3DES", "ECB"),
    SGD_3DES_CBC("3DES", "CBC"),
    SGD_3DES_CFB("3DES", "CFB"),
    SGD_3DES_OFB("3DES", "OFB"),
    SGD_AES_ECB("AES", "ECB"),
    SGD_AES_CBC("AES", "CBC"),
    SGD_AES_CFB("AES", "CFB"),
    SGD_AES_OFB("AES", "OFB"),
    SGD_SM4_ECB("SM4", "ECB"),
    SGD_SM4_CBC("SM4", "CBC"),
    SGD_SM4_CFB("SM4", "CFB"),
    SGD_SM4_OFB("SM4", "OFB"),
    ;

    private final String keyType;
    private final String modeType;

    SymmAlgEnum(String keyType, String modeType) {
        this.keyType = keyType;
        this.modeType = modeType;
    }

    /**
     * Matches the full constant name such as "SGD_AES_CBC", case-sensitive, and anything else
     * throws.
     */
    public static void checkSymmAlg(String name) {
        boolean flag = Arrays.stream(SymmAlgEnum.values()).anyMatch(item -> item.name().equals(name));
        if (!flag) {
            throw new SDKException("Unsupported symmAlg type : " + name);
        }
    }

    /**
     * Only an exact "ECB" skips the check; any other mode text, even "ecb", needs a non-null IV.
     * 3DES needs 8 bytes and every other cipher 16, so AES CBC with an 8-byte IV fails with "AES
     * CBC iv length is 8".
     */
    public static void checkIV(String alg, String mode, byte[] iv) {
        if (!"ECB".equals(mode)) {
            if (null == iv) {
                throw new SDKException(alg + " " + mode + " iv is null");
            }

            if (("3DES".equals(alg) && iv.length != 8) || (!"3DES".equals(alg) && iv.length != 16)) {
                throw new SDKException(alg + " " + mode + " iv length is " + iv.length);
            }
        }
    }

    /**
     * Matches both strings exactly: ("SM4", "CBC") gives SGD_SM4_CBC. The cipher must be "3DES",
     * not "DES_3", and a null argument matches nothing and throws SDKException.
     */
    public static SymmAlgEnum getSymmAlgEnumByName(String alg, String mode) {
        return Arrays.stream(SymmAlgEnum.values())
                .filter(value -> value.keyType.equals(alg) && value.modeType.equals(mode))
                .findAny()
                .orElseThrow(() -> new SDKException("Algorithm and pattern combination not supported: " + alg + " " + mode));
    }

    public String getKeyType() {
        return keyType;
    }

    public String getModeType() {
        return modeType;
    }
}
