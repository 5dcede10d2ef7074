package com.quatetix.jcajce.provider.hsm;

/**
 * A key slot on the device. Key pairs sit two to an index: type 1 (sign) at sIndex 2*index-1 and
 * type 2 (encrypt) at sIndex 2*index. Type 0 gives the sIndex itself, so that index
 * (sIndex+1)/2 and an odd sIndex mean sign, an even one encrypt; a symmetric key's index is its sIndex.
 */
public class HsmKeyParameter {
    private final int index;
    private final int keyType;

    public HsmKeyParameter(int index, int keyType) {
        this.index = index;
        this.keyType = keyType;
    }

    public int getKeyIndex() {
        return keyType == 0 ? (index + 1) / 2 : index;
    }

    public int getKeyType() {
        if (keyType == 0) {
            return index % 2 == 1 ? 1 : 2;
        }
        return keyType;
    }

    public int getsIndex() {
        if (keyType == 1) {
            return 2 * index - 1;
        } else if (keyType == 2) {
            return 2 * index;
        }
        return index;
    }
}
