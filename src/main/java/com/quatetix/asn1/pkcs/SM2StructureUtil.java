/*
 * Maps SM2 ciphertexts and signatures between the device structures and the ASN.1 classes. Device
 * byte fields are read as positive integers, and integers are written back through
 * asUnsigned32ByteArray.
 */
package com.quatetix.asn1.pkcs;

import com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refSignature;
import com.quatetix.util.BigIntegerUitl;

/**
 * Converts between the GM/T 0009 ASN.1 structures and the device structures (32-byte coordinates).
 */
public class SM2StructureUtil {

    public static SM2CipherStructure convert(SM2refCipher cipher) {
        return new SM2CipherStructure(BigIntegerUitl.toPositiveInteger(cipher.getX()),
                BigIntegerUitl.toPositiveInteger(cipher.getY()), cipher.getM(), cipher.getC());
    }

    public static SM2refCipher convert(SM2CipherStructure cipher) {
        // The SM2refCipher constructor gets C before M here, the reverse of the structure's field
        // order and of the getM-then-getC reads in the other direction.
        return new SM2refCipher(BigIntegerUitl.asUnsigned32ByteArray(cipher.getX()),
                BigIntegerUitl.asUnsigned32ByteArray(cipher.getY()), cipher.getC(), cipher.getM());
    }

    public static SM2SignStructure convert(SM2refSignature signature) {
        return new SM2SignStructure(BigIntegerUitl.toPositiveInteger(signature.getR()),
                BigIntegerUitl.toPositiveInteger(signature.getS()));
    }

    public static SM2refSignature convert(SM2SignStructure signature) {
        return new SM2refSignature(BigIntegerUitl.asUnsigned32ByteArray(signature.getR()),
                BigIntegerUitl.asUnsigned32ByteArray(signature.getS()));
    }
}
