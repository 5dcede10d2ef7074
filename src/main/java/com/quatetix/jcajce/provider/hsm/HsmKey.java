/*
 * Base key holder exposing bit length, device key index, key type, encrypted-type code, HSM
 * address and label through getters. The fields are protected so subclasses can set them; index
 * and type default to 0.
 */
package com.quatetix.jcajce.provider.hsm;

import com.quatetix.crypto.params.SwKeyParams;

/**
 * 密钥基类
 */
public class HsmKey implements SwKeyParams {
    // 密钥的bit长度
    protected int bits;
    // 密钥所在密码机中的索引号
    protected int keyIndex = 0;
    // 密钥类型
    protected int keyType = 0;
    //密钥对在密码机中的类型：ECCref、SM2refPublicKey、SM2refPrivateKey
    protected int keyEncryptedType;
    // 密码机的IP地址
    protected String hsmIP;
    //密钥标签
    protected String keyLabel;

    @Override
    public int getBits() {
        return bits;
    }

    @Override
    public int getKeyIndex() {
        return keyIndex;
    }

    @Override
    public int getKeyType() {
        return keyType;
    }

    public String getKeyLabel() {
        return keyLabel;
    }

    @Override
    public String getHsmIP() {
        return hsmIP;
    }

    public int getKeyEncryptedType() {
        return keyEncryptedType;
    }
}
