/*
 * Turns a named key into a usable value through a chain of hardware-service calls. It fetches the
 * LMK-encrypted key, then creates a random protection key, an IV and a fresh SM2 key pair, and
 * encrypts the protection key under the SM2 public key. The service then converts the
 * LMK-encrypted key into an envelope, using the SM2 private key and the encrypted protection key.
 * Finally that envelope is decrypted with the plain protection key. Each step needs the output of
 * an earlier one, so the order cannot change.
 */
package com.quatetix.sdk.enc.schedule.findkey;

import com.quatetix.sdk.common.response.KeyNameCacheVO;
import com.quatetix.sdk.common.util.Base64Util;
import com.quatetix.sdk.enc.request.ExternalEncryptSm2DTO;
import com.quatetix.sdk.enc.request.FindLmkKeyDTO;
import com.quatetix.sdk.enc.request.GenerateRandomDTO;
import com.quatetix.sdk.enc.request.GenerateSm2KeyDTO;
import com.quatetix.sdk.enc.request.SymmetricEncryptAndDecryptDTO;
import com.quatetix.sdk.enc.request.ToEnvelopeDTO;
import com.quatetix.sdk.enc.response.GenerateSm2KeyVO;
import com.quatetix.sdk.enc.service.EncHardService;

/**
 * @Description:1.查询LMK加密的密钥。2.生成保护密钥、IV和SM2密钥对，用SM2公钥加密保护密钥。3.加密密钥转换为数字信封
 * 4.sdf_symmetric_external_decrypt对加密密钥解密输出
 */
public class FindSymmetricKey {

    public static String getCipherKey(KeyNameCacheVO keyNameCacheVO){

        FindLmkKeyDTO findLmkKeyDTO = new FindLmkKeyDTO();
        findLmkKeyDTO.setKeyType(keyNameCacheVO.getKeyType());
        findLmkKeyDTO.setOperType("enc");
        findLmkKeyDTO.setKeyName(keyNameCacheVO.getKeyName());
        //查询LMK加密的密钥
        String lmkEncKey =  EncHardService.buildInstance().findLmkKey(findLmkKeyDTO);
        //生成保护密钥和对称加密的IV
        GenerateRandomDTO generateRandomDTO = new GenerateRandomDTO();
        // One request object with length 16, matching the SM4 key and block size, serves two
        // separate calls: one for the protection key and one for the IV.
        generateRandomDTO.setLength(16);
        String protectKey = Base64Util.encodeToString(EncHardService.buildInstance().generateRandom(generateRandomDTO).getOutData());
        String iv = Base64Util.encodeToString(EncHardService.buildInstance().generateRandom(generateRandomDTO).getOutData());
        //产生SM2密钥对
        GenerateSm2KeyDTO generateSm2KeyDTO = new GenerateSm2KeyDTO();
        generateSm2KeyDTO.setKeyBits(256);
        GenerateSm2KeyVO generateSm2KeyVO = EncHardService.buildInstance().generateSm2Key(generateSm2KeyDTO);
        String publicKey = generateSm2KeyVO.getPublicKey();
        String privateKey = generateSm2KeyVO.getPrivateKey();

        //用sm2公钥加密保护密钥为密文
        ExternalEncryptSm2DTO sm2ExternalEncryptDTO = new ExternalEncryptSm2DTO();
        sm2ExternalEncryptDTO.setInData(protectKey);
        sm2ExternalEncryptDTO.setPublicKey(publicKey);
        // This ciphertext becomes the envelope field of the conversion request below, together
        // with the matching private key.
        String protectEncKey = EncHardService.buildInstance().sm2ExternalEncrypt(sm2ExternalEncryptDTO);

        ToEnvelopeDTO encToEnvelopeDTO = new ToEnvelopeDTO();
        encToEnvelopeDTO.setKeyType("SM2");
        encToEnvelopeDTO.setAlgType("SGD_SM4_ECB");
        encToEnvelopeDTO.setIv(iv);
        encToEnvelopeDTO.setCipherKey(lmkEncKey);
        encToEnvelopeDTO.setPrivateKey(privateKey);
        encToEnvelopeDTO.setEnvelope(protectEncKey);
        //protectEncToEnvelopeKey为加密密钥的数字信封
        String protectEncToEnvelopeKey = EncHardService.buildInstance().transEncToEnvelope(encToEnvelopeDTO);

        SymmetricEncryptAndDecryptDTO symmetricEncryptAndDecryptDTO = new SymmetricEncryptAndDecryptDTO();
        symmetricEncryptAndDecryptDTO.setKeyValue(protectKey);
        // Uses the same SM4 ECB algorithm and IV as the envelope conversion, with the plain
        // protection key as the key value; isEnc false selects decryption.
        symmetricEncryptAndDecryptDTO.setAlgType("SGD_SM4_ECB");
        symmetricEncryptAndDecryptDTO.setInData(protectEncToEnvelopeKey);
        symmetricEncryptAndDecryptDTO.setIv(iv);
        symmetricEncryptAndDecryptDTO.setPaddingType("PKCS7PADDING");
        symmetricEncryptAndDecryptDTO.setIsEnc(false);
        String encKey = EncHardService.buildInstance().symmetricExternalDecrypt(symmetricEncryptAndDecryptDTO);
        return encKey;
    }
}
