/*
 * Converts between bytes, UTF-8 text and standard Base64 with the JDK basic encoder and decoder.
 * These emit no line breaks and reject characters outside the alphabet. Most methods turn failures
 * into an SDKException built from SHOULD_BE_IN_BASE_64_FORMAT. The length-limited helpers and the
 * byte-array decodeToString let JDK exceptions through.
 */
package com.quatetix.sdk.common.util;

import com.quatetix.sdk.common.exception.SDKException;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

/**
 * 转换成base64
 * Base64编码具体规则:每3个字节编码成4个字节，如果原文比特数不够24比特，
 * 则缺的字节用0表示，编码后用=补全。
 */
public class Base64Util {

    /**
     * The %s is filled with the offending value, or with the parameter name in one decode
     * overload.
     */
    public static final String SHOULD_BE_IN_BASE_64_FORMAT = "[%s] should be in base64 format";

    private static final Base64.Encoder encoder = Base64.getEncoder();
    private static final Base64.Decoder decoder = Base64.getDecoder();

    private Base64Util() {
    }

    /**
     * 字节转字节base64
     *
     * @param str 字节
     * @return 字节Base64
     */
    public static byte[] encodeToByte(byte[] str) {
        try {
            return encoder.encode(str);
        } catch (Exception e) {
            // On null input encode throws, and building strStr from null throws again, so a
            // NullPointerException leaves this method.
            String strStr = new String(str, StandardCharsets.UTF_8);
            throw new SDKException(String.format(SHOULD_BE_IN_BASE_64_FORMAT, strStr));
        }
    }

    /**
     * 明文转base64字节
     *
     * @param str 字符串
     * @return base64字节
     */
    public static byte[] encodeToByte(String str) {
        try {
            return encoder.encode(str.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // With null input, getBytes throws inside the try, so the caller gets an SDKException
            // whose message shows [null].
            throw new SDKException(String.format(SHOULD_BE_IN_BASE_64_FORMAT, str));
        }
    }

    /**
     * 明文转base64Str
     *
     * @param str 明文
     * @return 字符串
     */
    public static String encodeToString(String str) {
        try {
            return encoder.encodeToString(str.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new SDKException(String.format(SHOULD_BE_IN_BASE_64_FORMAT, str));
        }
    }

    /**
     * byte转字符串Base64
     *
     * @param str byte
     * @return 字符串
     */
    public static String encodeToString(byte[] str) {
        try {
            return encoder.encodeToString(str);
        } catch (Exception e) {
            String strStr = new String(str, StandardCharsets.UTF_8);
            throw new SDKException(String.format(SHOULD_BE_IN_BASE_64_FORMAT, strStr));
        }
    }

    /**
     * 字节数组前length个字节转Base64字符串
     *
     * @param bytes  字节数组
     * @param length 编码的长度
     * @return Base64字符串
     */
    public static String encodeByteToString(byte[] bytes, int length) {
        // Encodes only bytes[0..length). For example, 5 bytes with length 3 give 4 Base64
        // characters. A length above bytes.length pads the copy with zero bytes, and a negative
        // length makes copyOfRange throw.
        return new String(encoder.encode(Arrays.copyOfRange(bytes, 0, length)), StandardCharsets.UTF_8);
    }

    /**
     * 字节数组前length个字节转字符串
     *
     * @param bytes  字节数组
     * @param length 转换的长度
     * @return 字符串
     */
    public static String byteToString(byte[] bytes, int length) {
        return new String(Arrays.copyOfRange(bytes, 0, length), StandardCharsets.UTF_8);
    }

    /**
     * 解base64转字节数组
     *
     * @param str base64字符串
     * @return 字节数组
     */
    public static byte[] decodeToByte(String str) {
        try {
            // When StringUtil.isNull accepts the input, an empty array is returned without a
            // decode attempt.
            if (StringUtil.isNull(str)) {
                return new byte[0];
            }
            // A character outside the Base64 alphabet makes decode throw IllegalArgumentException,
            // which the catch rewraps with the input in the message.
            return decoder.decode(str.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new SDKException(String.format(SHOULD_BE_IN_BASE_64_FORMAT, str));
        }
    }


    /**
     * 解base64转字节数组，出错时提示参数名
     *
     * @return 字节数组
     */
    public static byte[] decodeToByte(String str, String paramName) {
        try {
            if (StringUtil.isNull(str)) {
                return new byte[0];
            }
            return decoder.decode(str.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // The message names paramName instead of echoing the input value.
            throw new SDKException(String.format(SHOULD_BE_IN_BASE_64_FORMAT, paramName));
        }
    }

    /**
     * 解base64转字节String
     *
     * @param str base64字符串
     * @return 字符串
     */
    public static String decodeToString(String str) {
        if (StringUtil.isNull(str)) {
            return "";
        }
        byte[] bytes = decodeToByte(str);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * 解base64转字节String
     *
     * @return 字符串
     */
    public static String decodeToString(byte[] bytes) {
        // Unlike the String overload, this one has no blank check and no wrapping. Null throws,
        // and malformed input surfaces as the decoder's own IllegalArgumentException.
        return new String(decoder.decode(bytes), StandardCharsets.UTF_8);
    }
}
