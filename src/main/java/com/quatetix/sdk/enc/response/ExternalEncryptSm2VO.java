/*
 * Response holder carrying SM2 ciphertext as a string, with accessors generated by Lombok.
 */
package com.quatetix.sdk.enc.response;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class ExternalEncryptSm2VO  {

    /** sm2加密后的密文 */
    private String outData;

}
