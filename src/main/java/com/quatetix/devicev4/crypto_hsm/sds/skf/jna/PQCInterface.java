package com.quatetix.devicev4.crypto_hsm.sds.skf.jna;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

public interface PQCInterface extends Library {
	/**
	 * The library is loaded once, when this interface is first initialised. If "swpqcrystals"
	 * cannot be found, that initialisation fails and so does every call made through instanseLib.
	 */
	final static PQCInterface instanseLib = Native.load("swpqcrystals", PQCInterface.class);

	/**
	 * 函数功能：生成密钥对（包括公钥和私钥，公钥用于通信双方协商共享密钥，私钥用于获取共享密钥）
	 * @param [OUT] pk 返回公钥
	 * @param [OUT] pkLen 返回公钥长度
	 * @param [OUT] sk 返回私钥
	 * @param [OUT] skLen 返回私钥长度
	 * @param [IN] nLevel 安全等级 ：1表示Kyber512（安全等级1） 2表示Kyber768（安全等级3） 3表示Kyber1024（安全等级5）
	 * @return returns 0 on success;
	 */
	int swpqcrystals_kyber_keypair(byte[] pk, IntByReference pkLen, byte[] sk, IntByReference skLen, int nLevel);

	/**
	 * Takes the same arguments as swpqcrystals_kyber_keypair. pk and sk carry no capacity, so both
	 * arrays must already be large enough for the key sizes of the chosen nLevel.
	 */
	int swpqcrystals_dilithium_keypair(byte[] pk, IntByReference pkLen, byte[] sk, IntByReference skLen, int nLevel);

	/**
	 * 函数功能： 使用输入的私钥对输入消息做Dilithium算法签名，并返回对应签名。
	 * @param [OUT] sig 返回签名
	 * @param [OUT] siglen 返回签名字节长度
	 * @param [IN] m 输入消息
	 * @param [IN] mlen 输入消息字节长度
	 * @param [IN] sk 输入私钥
	 * @param [IN] nLevel 安全等级 : 1表示安全等级2, 2表示安全等级3, 3表示安全等级5.
	 * @param [IN] nDeterministic 是否使用确定性签名算法： 1表示确定性签名, 0表示非确定性签名
	 * @param [IN] usePreHash 是否使用prehash算法
	 * @return  returns 0 on success;
	 */
	int swpqcrystals_dilithium_signature(byte[] sig, IntByReference siglen, byte[] m, int mlen, byte[] sk, int nLevel, int nDeterministic, int usePreHash);

	/**
	 * 函数功能： 使用输入的公钥验证输入消息的Dilithium算法签名。
	 * @param [IN] pk 输入公钥
	 * @param [IN] pklen 输入公钥字节长度
	 * @param [IN] m 输入（带签名的）消息
	 * @param [IN] mlen 输入消息字节长度
	 * @param [IN] sig 输入签名
	 * @param [IN] nLevel 安全等级 : 1表示安全等级2, 2表示安全等级3, 3表示安全等级5.
	 * @param [IN] usePreHash 是否使用prehash算法
	 * @return returns 0 for verify success, non-0 otherwise;
	 */
	int swpqcrystals_dilithium_verify(byte[] pk, int pklen, byte[] m, int mlen, byte[] sig, int nLevel, int usePreHash);
}
