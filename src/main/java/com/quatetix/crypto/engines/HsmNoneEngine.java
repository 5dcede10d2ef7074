/*
 * Runs symmetric cipher operations for 3DES, AES, SM1, SM4, SM7 and SSF33 on an HSM device,
 * keeping only key references, IV and mode settings locally. Calls need an order: construct with
 * an algorithm name, setMode to resolve the device algorithm id from algorithmMap, init to load
 * key, IV and mode-specific parameters, optionally updateAAD, then processBlock. processBlock
 * routes by algorithm id to AEAD, XTS, FPE, VFPE or plain encrypt/decrypt helpers, which choose a
 * key source in order: device index, then label, then raw key bytes. ivRemain keeps the starting
 * IV for getIV and reset.
 */
package com.quatetix.crypto.engines;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.DataLengthException;
import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.crypto.params.HsmBlockCipherParameters;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.util.SymmetryUtil;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class HsmNoneEngine {

	private boolean forEncryption;
	private String mode;
	private int algorithmId;         //算法ID
	private int keyIndex;            //密钥索引
	private String keyLabel;		 //密钥Label
	private byte[] keyData;          //密钥数据
	private int keyIndex2;           //密钥索引2
	private byte[] keyData2;         //密钥数据2
	private byte[]  iv;              //初始向量
	/**
	 * Copy of the IV as set by the constructor or init; getIV returns it and reset restores iv
	 * from it.
	 */
	private byte[] ivRemain;		 //输出初始向量
	/**
	 * 16 by default and lowered to 8 by the constructor for SSF33, 3DES and SM7; it sizes the
	 * default IV and drives the ECB/CBC length check.
	 */
	private int blockSize = 16;      //分组加密模式,长度
	private int id;				     //保留
	private int radix;			     //基数
	private byte[] charset;			 //真实数据字符集
	private final String algorithm;
	private byte[] nonce;
	private byte[] aad;
	/**
	 * Set on each init; true sends GCM/CCM ids to the WithCipherKey GCM routines and limits the
	 * plain path to ECB, CBC and GCM.
	 */
	private boolean cipherKey;
	private String hsmIP;
	private ISDSCrypto crypto ;
	
	/**
	 * Maps "ALGORITHM/MODE" strings to the integer algorithm id passed to every device call;
	 * processBlock's switch branches on these same ids.
	 */
	private static final Map<String,Integer> algorithmMap = new HashMap<String, Integer>();
	static{
		algorithmMap.put("3DES/ECB", 2049);
		algorithmMap.put("3DES/CBC", 2050);
		algorithmMap.put("3DES/CFB", 2052);
		algorithmMap.put("3DES/OFB", 2056);
		algorithmMap.put("3DES/CTR", 2080);
		algorithmMap.put("AES/ECB", 1025);
		algorithmMap.put("AES/CBC", 1026);
		algorithmMap.put("AES/CFB", 1028);
		algorithmMap.put("AES/OFB", 1032);
		algorithmMap.put("AES/CTR", 1056);
		algorithmMap.put("AES/GCM", 1088);
		algorithmMap.put("AES/CCM", 1184);
		algorithmMap.put("AES/XTS", 1152);
		algorithmMap.put("AES/FPE-FF1", 1248);
		algorithmMap.put("AES/FPE-FF1-CN", 1249);
		algorithmMap.put("AES/FPE-FF3", 1264);
		algorithmMap.put("AES/VFPE", 1266);

		algorithmMap.put("SM1/ECB", 257);
		algorithmMap.put("SM1/CBC", 258);
		algorithmMap.put("SM1/CFB", 260);
		algorithmMap.put("SM1/OFB", 264);
		algorithmMap.put("SM1/CTR", 288);
		algorithmMap.put("SM4/ECB", 8193);
		algorithmMap.put("SM4/CBC", 8194);
		algorithmMap.put("SM4/CFB", 8196);
		algorithmMap.put("SM4/OFB", 8200);
		algorithmMap.put("SM4/CTR", 8224);
		algorithmMap.put("SM4/GCM", 8256);
		algorithmMap.put("SM4/CCM", 8352);
		algorithmMap.put("SM4/XTS", 8320);
		algorithmMap.put("SM4/FPE-FF1", 8416);
		algorithmMap.put("SM4/FPE-FF1-CN", 8417);
		algorithmMap.put("SM4/FPE-FF3", 8432);

		algorithmMap.put("SM7/ECB", 32769);
		algorithmMap.put("SM7/CBC", 32770);
		algorithmMap.put("SM7/CFB", 32772);
		algorithmMap.put("SM7/OFB", 32776);
		algorithmMap.put("SM7/CTR", 32800);

		algorithmMap.put("SSF33/ECB", 513);
		algorithmMap.put("SSF33/CBC", 514);
		algorithmMap.put("SSF33/CFB", 516);
		algorithmMap.put("SSF33/OFB", 520);
		algorithmMap.put("SSF33/CTR", 544);

	}
	
	/**
	 * Starts with a zeroed IV of blockSize bytes, which stays in use if init is given no IV.
	 */
	public HsmNoneEngine(String algorithm){
		this.algorithm = algorithm;
		if("SSF33".equals(algorithm)||"3DES".equals(algorithm)||"SM7".equals(algorithm)){
			blockSize = 8;
		}
		this.iv = new byte[blockSize];
		this.ivRemain = iv.clone();
	}
	
	/**
	 * Needs setMode first: the FPE and VFPE checks call methods on mode, so a null mode throws
	 * NullPointerException. Without an IV in params the current iv is kept; key2, charset and
	 * nonce are required only for XTS, FPE modes and VFPE, and when absent their fields keep
	 * values from any earlier init.
	 */
	public void init(boolean forEncryption, CipherParameters params,boolean cipherKey) throws IllegalArgumentException{
		try {
			crypto = SwxaDeviceFactory.getInstance();
		} catch (Exception e) {
			throw new RuntimeCryptoException(e.getMessage());
		}
		this.forEncryption = forEncryption;
		// Any other CipherParameters type fails this cast with ClassCastException.
		HsmBlockCipherParameters hsmBlockCipherParameters = (HsmBlockCipherParameters) params;
		if(hsmBlockCipherParameters.getIv() != null) {
			iv = hsmBlockCipherParameters.getIv();
			ivRemain = iv.clone();
		}
		this.cipherKey = cipherKey;
		keyIndex = hsmBlockCipherParameters.getKey().getKeyIndex();
		keyLabel = hsmBlockCipherParameters.getKey().getKeyLabel();
		keyData = hsmBlockCipherParameters.getKey().getEncoded();
		hsmIP = hsmBlockCipherParameters.getKey().getHsmIP();
		if(hsmBlockCipherParameters.getKey2() == null && "XTS".equals(mode)){
			throw new IllegalArgumentException("params should have key2 when mode is XTS ");
		}
		if(hsmBlockCipherParameters.getKey2() != null) {
			keyIndex2 = hsmBlockCipherParameters.getKey2().getKeyIndex();
			keyData2 = hsmBlockCipherParameters.getKey2().getEncoded();
		}
		if(hsmBlockCipherParameters.getCharset() == null && mode.startsWith("FPE")){
			throw new IllegalArgumentException("params should have charset when mode is FPE");
		}
		if(hsmBlockCipherParameters.getCharset() != null) {
			charset = hsmBlockCipherParameters.getCharset();
		}
		if(hsmBlockCipherParameters.getNonce() == null && mode.equals("VFPE")){
			throw new IllegalArgumentException("params should have nonce when mode is VFPE");
		}
		if(hsmBlockCipherParameters.getNonce()!= null) {
			nonce = hsmBlockCipherParameters.getNonce();
			// id and radix are read only when a nonce is present, so they keep earlier values
			// otherwise.
			id = hsmBlockCipherParameters.getId();
			radix = hsmBlockCipherParameters.getRadix();
		}
	}
	
	public String getAlgorithmName(){
		return algorithm;
	}
	
	public byte[] getIV() {
		return ivRemain;
	}
	
	public int getBlockSize(){
		return blockSize;
	}
	
	/**
	 * Returns false for GCM, CCM, XTS, any FPE mode and VFPE, true for the rest; mode must be set,
	 * since a null mode throws here.
	 */
	public boolean canSplit() {
		return !"CCM".equals(mode)&&!"GCM".equals(mode)&&!mode.startsWith("FPE")&&!mode.equals("XTS")&&!mode.equals("VFPE");
	}

	public byte[] processBlock(byte[] in)
			throws DataLengthException, IllegalStateException, CryptoException {
		// Only ECB and CBC need whole blocks: with blockSize 16, a 20-byte input throws here,
		// while a 20-byte CTR or CFB input passes.
		if(in.length % blockSize !=0 && (mode.equals("ECB") || mode.equals("CBC"))){
			throw new DataLengthException("Data length ["+in.length+"] Block length["+blockSize+"]");
		}
		switch(algorithmId){
			case 8256:  // SM4/GCM
			case 1184:  // AES/CCM
			case 1088:  // AES/GCM
			case 8352:  // SM4/CCM
				// For these four ids, cipherKey selects the GCM helpers that use raw keyData only;
				// otherwise the aad helpers choose among index, label and raw key.
				if(cipherKey) {
					if(forEncryption) {
						return encryptCipherGCM(in)	;
					} else {
						return decryptCipherGCM(in);
					}
				} else {
					if(forEncryption) {
						return aadEncrypt(in)	;
					} else {
						return aadDecrypt(in);
					}
				}
			case 1152:  // AES/XTS
			case 8320:  // SM4/XTS
				if(forEncryption){
					return xtsEncrypt(in);
				}else{
					return xtsDecrypt(in);
				}
			case 1248:  // AES/FPE-FF1
			case 1249:  // AES/FPE-FF1-CN
			case 1264:  // AES/FPE-FF3
			case 8416:  // SM4/FPE-FF1
			case 8417:  // SM4/FPE-FF1-CN
			case 8432:  // SM4/FPE-FF3
				if(forEncryption){
					return fpeEncrypt(in);
				}else{
					return fpeDecrypt(in);
				}
			case 1266:  // AES/VFPE
				if(forEncryption){
					return vfpeEncrypt(in);
				}else{
					return vfpeDecrypt(in);
				}
			// Covers the remaining ids from algorithmMap (ECB, CBC, CFB, OFB, CTR); with cipherKey
			// set, any mode other than ECB, CBC or GCM is rejected before a device call.
			default:
				if(cipherKey){
					if(mode.equals("GCM")||mode.equals("ECB")||mode.equals("CBC")) {
					} else {
						throw new CryptoException("This mode is not supported");
					}
				}
				byte[] out = null;
				if(forEncryption){
					out = encrypt(in);
				}else{
					out = decrypt(in);
				}
				// After each plain operation, iv, input and output go to SymmetryUtil.setIv with
				// the direction and algorithm id; reset later restores the saved starting IV.
				SymmetryUtil.setIv(forEncryption, algorithmId, iv, in, out);
				return out;
		}
	}

	/**
	 * Takes a fresh copy, so the saved ivRemain array is not itself handed to later device calls.
	 */
	public void reset() {
		iv = ivRemain.clone();
	}
	
	/**
	 * The array is kept as given and read by the GCM/CCM helpers on each processBlock until
	 * replaced; before the first call aad is null.
	 */
	public void updateAAD(byte[] aad){
		this.aad = aad;
	}

	/**
	 * 选择运算模式
	 * @param mode             模式 ECB、CBC...
	 * @throws NoSuchAlgorithmException
	 */
	public void setMode(String mode) throws NoSuchAlgorithmException {
		// Example: algorithm "SM4" with mode "CBC" gives key "SM4/CBC" and algorithmId 8194. An
		// unknown pair throws before mode or algorithmId change, so earlier settings stay.
		String keyWorld = algorithm+"/"+mode;
		if(!algorithmMap.containsKey(keyWorld)){
			throw new NoSuchAlgorithmException("Not supported this algorithm : " + keyWorld);
		}
		this.mode = mode;
		algorithmId = algorithmMap.get(keyWorld);
	}

	private byte[] aadEncrypt(byte[] in) throws CryptoException {
		// Key source order shared by the AEAD, XTS, FPE and VFPE helpers: a positive keyIndex uses
		// the device's key, otherwise a non-null keyLabel, otherwise raw keyData; label calls take
		// no hsmIP.
		if(keyIndex>0){
			return crypto.encrypt_add(algorithmId, keyIndex, iv, in, aad, hsmIP);
		}else if(keyLabel!=null){
			return crypto.encrypt_add(algorithmId, keyLabel, iv, in, aad);
		}else{
			return crypto.encrypt_add(algorithmId, keyData, iv, in, aad, hsmIP);
		}
	}

	private byte[] aadDecrypt(byte[] in) throws CryptoException {
		if(keyIndex>0){
			return crypto.decrypt_add(algorithmId, keyIndex, iv, in, aad, hsmIP);
		}else if(keyLabel!=null){
			return crypto.decrypt_add(algorithmId, keyLabel, iv, in, aad);
		}else{
			return crypto.decrypt_add(algorithmId, keyData, iv, in, aad, hsmIP);
		}
	}

	private byte[] xtsEncrypt(byte[] in) throws CryptoException {
		if(keyIndex>0){
			// XTS sends both keys, keyIndex2 or keyData2 loaded in init from key2, beside the
			// first key.
			return crypto.encrypt_xts(algorithmId,keyIndex,keyIndex2,iv,in,hsmIP);
		}else if(keyLabel != null){
			// XTS, FPE and VFPE have no label call here, so a label-only key is refused with
			// CryptoException.
			throw new CryptoException("Label key does not support XTS mode");
		}else{
			return crypto.encrypt_xts(algorithmId,keyData,keyData2,iv,in,hsmIP);
		}
	}
	
	private byte[] xtsDecrypt(byte[] in) throws CryptoException {
		if (keyIndex > 0) {
			return crypto.decrypt_xts(algorithmId,keyIndex,keyIndex2,iv,in,hsmIP);
		}else if(keyLabel != null){
			throw new CryptoException("Label key does not support XTS mode");
		} else {
			return crypto.decrypt_xts(algorithmId,keyData,keyData2,iv,in,hsmIP);
		}
	}

	private byte[] fpeEncrypt(byte[] in) throws CryptoException {
		if(keyIndex > 0){
			// FPE passes the charset from init along with iv and the input.
			return crypto.encrypt_fpe(algorithmId,keyIndex,iv,charset,in,hsmIP);
		}else if(keyLabel != null){
			throw new CryptoException("Label key does not support FPE mode");
		}else{
			return crypto.encrypt_fpe(algorithmId,keyData,iv,charset,in,hsmIP);
		}
	}

	private byte[] fpeDecrypt(byte[] in) throws CryptoException {
		if(keyIndex > 0){
			return crypto.decrypt_fpe(algorithmId,keyIndex,iv,charset,in,hsmIP);
		}else if(keyLabel != null){
			throw new CryptoException("Label key does not support FPE mode");
		}else{
			return crypto.decrypt_fpe(algorithmId,keyData,iv,charset,in,hsmIP);
		}
	}

	private byte[] vfpeEncrypt(byte[] in) throws CryptoException {
		if(keyIndex > 0){
			// VFPE sends the id, nonce and radix captured in init instead of an IV.
			return crypto.encrypt_vfpe(algorithmId,keyIndex,id,nonce,radix,in,hsmIP);
		}else if(keyLabel != null){
			throw new CryptoException("Label key does not support VFPE mode");
		}else{
			return crypto.encrypt_vfpe(algorithmId,keyData,id,nonce,radix,in,hsmIP);
		}
	}

	private byte[] vfpeDecrypt(byte[] in) throws CryptoException {
		if(keyIndex > 0){
			return crypto.decrypt_vfpe(algorithmId,keyIndex,id,nonce,radix,in,hsmIP);
		}else if(keyLabel != null){
			throw new CryptoException("Label key does not support VFPE mode");
		}else{
			return crypto.decrypt_vfpe(algorithmId,keyData,id,nonce,radix,in,hsmIP);
		}
	}

	private byte[] encrypt(byte[] in) throws CryptoException {
		// This tests keyIndex != 0, so a negative index also takes the indexed call; with no index
		// or label, cipherKey decides between encryptWithCipherKey and plain raw-key encrypt.
		if(keyIndex != 0){
			return crypto.encrypt(algorithmId, keyIndex, iv, in,hsmIP);
		}else if (keyLabel != null){
			return crypto.encrypt(algorithmId, keyLabel, iv, in);
		}else if (cipherKey) {
			return crypto.encryptWithCipherKey(algorithmId,keyData, iv, in, hsmIP);
		}else{
			return crypto.encrypt(algorithmId,keyData, iv, in, hsmIP);
		}
	}

	/**
	 * Always uses raw keyData with iv and aad, whatever keyIndex or keyLabel hold.
	 */
	private byte[] encryptCipherGCM(byte[] in) throws CryptoException {
		return crypto.encryptWithCipherKeyGCM(algorithmId,keyData, iv, in, aad, hsmIP);
	}

	private byte[] decryptCipherGCM(byte[] in) throws CryptoException {
		return crypto.decryptWithCipherKeyGCM(algorithmId,keyData, iv, in, aad, hsmIP);
	}

	/**
	 * Mirrors encrypt: nonzero index, then label, then the cipherKey call or raw key bytes.
	 */
	private byte[] decrypt(byte[] in) throws CryptoException {
		if(keyIndex != 0){
			return crypto.decrypt(algorithmId, keyIndex, iv, in,hsmIP);
		}else if (keyLabel != null){
			return crypto.decrypt(algorithmId, keyLabel, iv, in);
		}else if (cipherKey){
			return crypto.decryptWithCipherKey(algorithmId,keyData, iv, in, hsmIP);
		}else{
			return crypto.decrypt(algorithmId,keyData, iv, in, hsmIP);
		}
	}
}
