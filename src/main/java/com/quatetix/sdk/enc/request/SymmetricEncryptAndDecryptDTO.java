/*
 * Carries one symmetric cipher call entirely as strings: algorithm, data, direction flag, IV,
 * padding name and key value, none with a default. It does not extend BaseKMS, and its setters
 * return void, so calls cannot be chained. equals and hashCode walk the same six fields in the
 * same order, so instances with equal field values are equal and share a hash.
 */
package com.quatetix.sdk.enc.request;

import com.quatetix.sdk.common.util.JSONUtil;

/**
 * @description : 通过对称算法加密或解密数据
 */
public class SymmetricEncryptAndDecryptDTO {
    /**
     * 算法类型
     */
    private String algType;
    /**
     * 待加解密数据
     */
    private String inData;
    /**
     * 是否加密
     */
    private Boolean isEnc;
    /**
     * IV值，初始化向量
     */
    private String iv;
    /**
     * 填充方式，PKCS7PADDING、ZEROPADDING
     */
    private String paddingType;
    /**
     * 对称密钥
     */
    private String keyValue;

    @Override
    public String toString() {
        return JSONUtil.toJSONString(this);
    }

    public String getAlgType() {
        return algType;
    }

    public String getInData() {
        return inData;
    }

    /**
     * A Boolean rather than a boolean: null means the direction was never set, and unboxing that
     * null throws NullPointerException.
     */
    public Boolean getIsEnc() {
        return isEnc;
    }

    public String getIv() {
        return iv;
    }

    public String getPaddingType() {
        return paddingType;
    }

    public String getKeyValue() {
        return keyValue;
    }

    public void setAlgType(String algType) {
        this.algType = algType;
    }

    public void setInData(String inData) {
        this.inData = inData;
    }

    public void setIsEnc(Boolean isEnc) {
        this.isEnc = isEnc;
    }

    public void setIv(String iv) {
        this.iv = iv;
    }

    public void setPaddingType(String paddingType) {
        this.paddingType = paddingType;
    }

    public void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
    }

    @Override
    public boolean equals(Object o) {
        // Identity shortcut, which keeps equals reflexive without reading any field.
        if (o == this) {
            return true;
        }
        if (!(o instanceof SymmetricEncryptAndDecryptDTO)) {
            return false;
        }
        SymmetricEncryptAndDecryptDTO other = (SymmetricEncryptAndDecryptDTO) o;
        // Asks the other object whether it also accepts this type, so a subclass that narrows
        // canEqual is unequal to a plain instance whichever side calls equals.
        if (!other.canEqual(this)) {
            return false;
        }
        Object thisIsEnc = getIsEnc();
        Object otherIsEnc = other.getIsEnc();
        // Each field check is null-safe: two nulls match, one null fails, and otherwise the
        // field's own equals decides.
        if (thisIsEnc == null ? otherIsEnc != null : !thisIsEnc.equals(otherIsEnc)) {
            return false;
        }
        Object thisAlgType = getAlgType();
        Object otherAlgType = other.getAlgType();
        if (thisAlgType == null ? otherAlgType != null : !thisAlgType.equals(otherAlgType)) {
            return false;
        }
        Object thisInData = getInData();
        Object otherInData = other.getInData();
        if (thisInData == null ? otherInData != null : !thisInData.equals(otherInData)) {
            return false;
        }
        Object thisIv = getIv();
        Object otherIv = other.getIv();
        if (thisIv == null ? otherIv != null : !thisIv.equals(otherIv)) {
            return false;
        }
        Object thisPaddingType = getPaddingType();
        Object otherPaddingType = other.getPaddingType();
        if (thisPaddingType == null ? otherPaddingType != null : !thisPaddingType.equals(otherPaddingType)) {
            return false;
        }
        Object thisKeyValue = getKeyValue();
        Object otherKeyValue = other.getKeyValue();
        if (thisKeyValue == null ? otherKeyValue != null : !thisKeyValue.equals(otherKeyValue)) {
            return false;
        }
        return true;
    }

    /**
     * Hook for the two-way check in equals; a subclass that overrides it to accept only its own
     * type keeps equals symmetric.
     */
    protected boolean canEqual(Object other) {
        return other instanceof SymmetricEncryptAndDecryptDTO;
    }

    @Override
    public int hashCode() {
        // Starts at 1 and folds in each field as result * 59 + hash, using 43 for a null field, in
        // the same order as equals.
        int result = 1;
        Object isEncValue = getIsEnc();
        result = result * 59 + (isEncValue == null ? 43 : isEncValue.hashCode());
        Object algTypeValue = getAlgType();
        result = result * 59 + (algTypeValue == null ? 43 : algTypeValue.hashCode());
        Object inDataValue = getInData();
        result = result * 59 + (inDataValue == null ? 43 : inDataValue.hashCode());
        Object ivValue = getIv();
        result = result * 59 + (ivValue == null ? 43 : ivValue.hashCode());
        Object paddingTypeValue = getPaddingType();
        result = result * 59 + (paddingTypeValue == null ? 43 : paddingTypeValue.hashCode());
        Object keyValueValue = getKeyValue();
        result = result * 59 + (keyValueValue == null ? 43 : keyValueValue.hashCode());
        // With every field null the steps give 102, 6061, 357642, 21100921, 1244954382 and then
        // 73452308581, which Java int arithmetic wraps silently to 437864549.
        return result;
    }
}
