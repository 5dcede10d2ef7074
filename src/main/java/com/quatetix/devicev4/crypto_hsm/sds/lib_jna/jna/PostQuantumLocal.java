package com.quatetix.devicev4.crypto_hsm.sds.lib_jna.jna;

import com.sun.jna.Library;
import com.sun.jna.ptr.IntByReference;

/**
 * JNA binding to the native post-quantum library. JNA matches each method to an exported symbol by
 * its exact name and passes arguments by position, so names, parameter order and types must match
 * the native functions one for one. In the ML-DSA prehash signature call, for example, ctx_sz
 * comes after uc_pri_key, not after uc_ctx. Every byte[] marked Out is a buffer the caller
 * allocates. The native side writes into it, so it must be at least as large as the algorithm's
 * output for the chosen alg id. Each IntByReference returns the length actually written. Every
 * call returns an error code, which the caller must check before reading outputs.
 */
public interface PostQuantumLocal extends Library {

    //ML-KEM

    /*
        生成公钥和私钥
        uc_pub_key	Out	        公钥
        p_pub_key_sz	Out	        公钥长度
        uc_pri_key	Out	        私钥
        p_pri_key_sz	Out	        私钥长度
        mlkem_alg_id	In	        ML-KEM 算法标识
        uc_rand	In	        随机数
        返回：错误码
    */
    int swpqcrystals_ml_kem_keypair(byte[] uc_pub_key, IntByReference p_pub_key_sz,
                                    byte[] uc_pri_key, IntByReference p_pri_key_sz,
                                    int mlkem_alg_id, byte[] uc_rand);

    /*
         加密
         uc_ct_key	Out	            返回封装密钥
         p_ct_key_sz	Out	            返回封装密钥长度
         uc_sh_key	Out	            返回共享密钥
         p_sh_key_sz	Out	            返回共享密钥长度
         uc_pub_key	    In	        公钥
         pub_key_sz	    In	        公钥长度
         mlkem_alg_id	In	        ML-KEM 算法标识
         uc_rand	    In	        随机数
         返回：错误码
     */
    int swpqcrystals_ml_kem_enc(byte[] uc_ct_key, IntByReference p_ct_key_sz,
                                byte[] uc_sh_key, IntByReference p_sh_key_sz,
                                byte[] uc_pub_key, int pub_key_sz, int mlkem_alg_id, byte[] uc_rand);

    /*
        解密
        uc_sh_key	Out	            返回共享密钥
        p_sh_key_sz	Out	            返回共享密钥长度
        uc_ct_key	In	            封装密钥
        ct_key_sz	In	            封装密钥长度
        uc_pri_key	In	            私钥
        pri_key_sz	In	            私钥长度
        mlkem_alg_id	In	    ML-KEM 算法标识
        返回：错误码
    */
    int swpqcrystals_ml_kem_dec(byte[] uc_sh_key, IntByReference p_sh_key_sz,
                                byte[] uc_ct_key, int ct_key_sz, byte[] uc_pri_key,
                                int pri_key_sz, int mlkem_alg_id);


    //ML-DSA

    /*
        生成公钥和私钥
        uc_pub_key	Out	        公钥
        p_pub_key_sz	Out	        公钥长度
        uc_pri_key	Out	        私钥
        p_pri_key_sz	Out	        私钥长度
        mldsa_alg_id	In	        ML-DSA 算法标识
        uc_rand	In	        随机数
        返回：错误码
    */
    int swpqcrystals_ml_dsa_keypair(byte[] uc_pub_key, IntByReference p_pub_key_sz,
                                    byte[] uc_pri_key, IntByReference p_pri_key_sz,
                                    int mldsa_alg_id, byte[] uc_rand);

    /*
          对指定数据做预HASH签名
          uc_dsa_sig	            Out	返回签名结果
          p_dsa_sig_sz		        Out	返回签名长度
          uc_msg	                In	待签原文
          msg_sz           		    In	原文长度
          uc_ctx					In 	上下文数据
          uc_pri_key	            In	私钥
          ctx_sz					In	签名上下文长度
          uc_rand	                In	随机数
          hash_sz	                In	HASH数据长度
          hash_oid	                In	HASH数据算法标识
          alg_id	                In	ML-DSA 算法标识
          pSeed	                    In	种子
          返回：错误码
        */
    int swpqcrystals_ml_dsa_prehash_signature(byte[] uc_dsa_sig, IntByReference p_dsa_sig_sz,
                                              byte[] uc_msg, int msg_sz, byte[] uc_ctx, byte[] uc_pri_key,
                                              int ctx_sz, byte[] uc_rand, int hash_sz, int hash_oid, int alg_id, byte[] pSeed);

    /*
        验证预HASH签名
        uc_msg	        In	待签原文
        msg_sz		    In	原文长度
        uc_dsa_sig	    In	签名结果
        p_dsa_sign_sz	In	签名长度
        uc_ctx	        In	上下文数据
        uc_pub_key	    In	公钥
        uc_ctx_sz	    In	签名上下文长度
        uc_rand	        In	随机数
        doHash	        In	HASH 参数
        alg_id	        In	ML-DSA 算法标识
        返回：错误码
     */
    int swpqcrystals_ml_dsa_prehash_verify(byte[] uc_msg, int msg_sz, byte[] uc_dsa_sig,
                                           int p_dsa_sign_sz, byte[] uc_ctx, byte[] uc_pub_key,
                                           int uc_ctx_sz, byte[] uc_rand, int doHash, int alg_id);
}
