package com.quatetix.devicev4.api;

import com.quatetix.devicev4.gb.struct.key.EncryptedByteKeyPair;

import java.util.Arrays;

/**
 * 创新的密钥保护方式
 */
public interface ISDSCrypto019EncryptedKey {

	/**
	 * Describes which key protects a key or data and how: the protecting key type and index, the
	 * cipher mode, the algorithm, the padding and an optional IV. Methods of the enclosing
	 * interface take it under the names param, padding, srcParam or dstParam. The checked
	 * constructors either throw CryptoException or produce fully assigned fields.
	 */
	public class ProtectKeyInfo {
		private int encryptKeyType = 0;
		private int encryptKeyIndex = 0;
		private int encryptMode = 0;
		private int encryptAlgorithmId = 0;
		private int encryptPaddingMode = 0;
		private int encryptIvLen = 0;
		/**
		 * A fixed 16-byte buffer. Only the first encryptIvLen bytes are meaningful, and the rest
		 * stay zero.
		 */
		private byte[] encryptIv = new byte[16];

		/**
		 * Performs no validation, so the instance keeps every default: key type 0 and index 0,
		 * both of which the checked constructor rejects, plus an empty IV.
		 */
		public ProtectKeyInfo() {}
		/**
		 *
		 * @param encryptKeyType 保护密钥类型 SD_ENCRYPT_KEY_SK = SD_KEY_USE_SK = 1（SK），SD_ENCRYPT_KEY_KEK = SD_KEY_USE_KEK = 11（KEK）
		 * @param encryptKeyIndex 保护密钥索引
		 * @param encryptMode 加密模式， 0 ECB , 1 CBC , 2 CTR , 3 CFB
		 * @param encryptAlgorithmId 加密算法的id
		 * @param encryptPaddingMode 0 SD_PKCS5 , 1 SD_ZERO , 2 SD_ANSI_X9_23 , 3 SD_ISO_10126 , 4 不填充 , 5 SD_ISO_IEC_7816_4
		 * @param encryptIv
		 * @throws CryptoException
		 */
		public ProtectKeyInfo(int encryptKeyType, int encryptKeyIndex, int encryptMode, int encryptAlgorithmId, int encryptPaddingMode, byte[] encryptIv) throws CryptoException {
			// Validation runs first, so a bad type, index, mode or padding throws before any IV
			// byte is copied. The delegate also resets the IV buffer to 16 zero bytes and
			// encryptIvLen to 0.
			this(encryptKeyType, encryptKeyIndex, encryptMode, encryptAlgorithmId, encryptPaddingMode);
			// A null IV is allowed and is recorded as length 0. The buffer keeps 16 zero bytes.
			if (encryptIv == null) {
				encryptIvLen = 0;
			} else {
				// An IV is capped at 16 bytes. For example, a 20-byte IV keeps its first 16 bytes
				// with length 16, and an 8-byte IV gives length 8 with bytes 8 to 15 left zero. An
				// empty array gives length 0.
				encryptIvLen = Math.min(encryptIv.length, 16);
				// The IV is copied into this object's own buffer, so later writes to the caller's
				// array do not change it.
				System.arraycopy(encryptIv, 0, this.encryptIv, 0, encryptIvLen);
			}
		}
		/**
		 *
		 * @param encryptKeyType 保护密钥类型 SD_ENCRYPT_KEY_SK = SD_KEY_USE_SK = 1（SK），SD_ENCRYPT_KEY_KEK = SD_KEY_USE_KEK = 11（KEK）
		 * @param encryptKeyIndex 保护密钥索引
		 * @param encryptMode 加密模式， 0 ECB , 1 CBC , 2 CTR , 3 CFB
		 * @param encryptAlgorithmId 加密算法的id
		 * @param encryptPaddingMode 0 SD_PKCS5 , 1 SD_ZERO , 2 SD_ANSI_X9_23 , 3 SD_ISO_10126 , 4 不填充 , 5 SD_ISO_IEC_7816_4
		 * @throws CryptoException
		 */
		public ProtectKeyInfo(int encryptKeyType, int encryptKeyIndex, int encryptMode, int encryptAlgorithmId, int encryptPaddingMode) throws CryptoException {
			// 11: KEK, 1: SK
			if (encryptKeyType != 11 && encryptKeyType != 1) {
				// Only 1 (SK) and 11 (KEK) are accepted. Any other type, including 0, throws.
				throw new CryptoException("Invalid encryptKeyType");
			}

			// The protecting key index must be positive, so 0 and negative values throw.
			if (encryptKeyIndex <= 0) {
				throw new CryptoException("Invalid encryptKeyIndex");
			}

			// Mode must be 0 to 3 (ECB, CBC, CTR, CFB). For example, 4 throws.
			if (encryptMode < 0 || encryptMode > 3) {
				throw new CryptoException("Invalid encryptMode");
			}
			// Padding must be 0 to 5. Value 4 means no padding, and 6 throws.
			if (encryptPaddingMode < 0 || encryptPaddingMode > 5) {
				throw new CryptoException("Invalid encryptPaddingMode");
			}

			// Fields are assigned only after every check passes. encryptAlgorithmId is never
			// range-checked, so any int is stored.
			this.encryptKeyType = encryptKeyType;
			this.encryptKeyIndex = encryptKeyIndex;
			this.encryptMode = encryptMode;
			this.encryptAlgorithmId = encryptAlgorithmId;
			this.encryptPaddingMode = encryptPaddingMode;
			// This starts the IV state empty. The six-argument constructor fills it in afterwards.
			this.encryptIvLen = 0;
			this.encryptIv = new byte[16];
		}

		/**
		 *
		 * @return 保护密钥类型 SD_ENCRYPT_KEY_SK = SD_KEY_USE_SK = 1（SK），SD_ENCRYPT_KEY_KEK = SD_KEY_USE_KEK = 11（KEK）
		 */
		public int getEncryptKeyType() {
			return encryptKeyType;
		}

		/**
		 *
		 * @return 保护密钥索引
		 */
		public int getEncryptKeyIndex() {
			return encryptKeyIndex;
		}

		/**
		 *
		 * @return 加密模式， 0 ECB , 1 CBC , 2 CTR , 3 CFB
		 */
		public int getEncryptMode() {
			return encryptMode;
		}

		/**
		 *
		 * @return 加密算法的id
		 */
		public int getEncryptAlgorithmId() {
			// Not validated by any constructor.
			return encryptAlgorithmId;
		}

		/**
		 *
		 * @return 填充模式
		 */
		public int getEncryptPaddingMode() {
			return encryptPaddingMode;
		}

		/**
		 *
		 * @return encryptIv 长度
		 */
		public int getEncryptIvLen() {
			// Always between 0 and 16. It gives the number of leading bytes of getEncryptIv() that
			// hold the IV.
			return encryptIvLen;
		}

		/**
		 *
		 * @return encryptIv
		 */
		public byte[] getEncryptIv() {
			// Returns the internal 16-byte buffer itself, not a copy, so writes through it change
			// this object. Its length is 16 whatever encryptIvLen is. Use getEncryptIvLen() to
			// know how many bytes are valid.
			return encryptIv;
		}

		@Override
		public String toString() {
			// Prints all 16 IV bytes, including the zero tail beyond encryptIvLen.
			return "ProtectKeyInfo{" +
					"encryptKeyType=" + encryptKeyType +
					", encryptKeyIndex=" + encryptKeyIndex +
					", encryptMode=" + encryptMode +
					", encryptAlgorithmId=" + encryptAlgorithmId +
					", encryptPaddingMode=" + encryptPaddingMode +
					", encryptIvLen=" + encryptIvLen +
					", encryptIv=" + Arrays.toString(encryptIv) +
					'}';
		}
	}


	/**
	 * 创新密钥保护方式，生成随机密密钥
	 *
	 * @param algID   算法id，SD_ALGORITHM_ID_DES = 0x8, SD_ALGORITHM_ID_TDES = 0x9
	 * @param param   保护密钥信息
	 * @param vParam  扩展参数
	 * @return 密文密钥
	 * @throws CryptoException
	 */
	byte[] generateEncryptedKey(int algID,ProtectKeyInfo param,String vParam) throws CryptoException;

	/**
	 * 通过流密钥 + 数据 -> 加密密钥
	 *
	 * @param streamProtectKeyLabel 流密钥标签
	 * @param streamProtectKeyLabelLen 流密钥标签长度
	 * @param algID   算法id，SD_ALGORITHM_ID_DES = 0x8, SD_ALGORITHM_ID_TDES = 0x9
	 * @param param   加密算法填充模式 0 SD_PKCS5 , 1 SD_ZERO , 2 SD_ANSI_X9_23 , 3 SD_ISO_10126
	 * @param pdata   标签，加密的身份证等信息
	 * @param userName 用户名
	 * @param userNameLen 用户名长度
	 * @param protectKeyInfo 保护密钥信息
	 * @param vParam  扩展参数
	 * @return 密文密钥
	 * @throws CryptoException
	 */
	byte[] deriveEncryptedKey(int streamProtectKeyLabel, int streamProtectKeyLabelLen,int algID, int param,byte[] pdata,byte[] userName,byte[] userNameLen,ProtectKeyInfo protectKeyInfo,String vParam) throws CryptoException;

	/**
	 * 创新密钥保护方式，生产RSA非对称密钥对
	 *
	 * @param uiKeyBits 密钥模长，SD_RSA1024_KEY_LEN = 1024, SD_RSA2048_KEY_LEN = 2048
	 * @param param     保护密钥信息
	 * @param vParam    扩展参数
	 * @return ByteKeyPair
	 * @throws CryptoException
	 */
	EncryptedByteKeyPair generateEncryptedRSAKeyPair(int uiKeyBits, ProtectKeyInfo param, String vParam) throws CryptoException;

	/**
	 * 创新密钥保护方式，生产SM2非对称密钥对
	 *
	 * @param param  保护密钥信息
	 * @param vParam 扩展参数
	 * @return ByteKeyPair
	 * @throws CryptoException
	 */
	EncryptedByteKeyPair generateEncryptedSM2KeyPair(ProtectKeyInfo param, String vParam) throws CryptoException;

	/**
	 * 创新密钥保护方式，生产ECC非对称密钥对
	 *
	 * @param curve_type     曲线类型
	 * 						0：P-256；
	 * 						1：P-384；
	 * 						2：P-521；
	 * 						3：secp256k1；
	 * 						4：brainpoolP256r1；
	 * 						5：brainpoolP384r1;
	 * @param type     类型
	 * @param param    保护密钥信息
	 * @param vParame  扩展参数
	 * @return ByteKeyPair
	 * @throws CryptoException
	 */
	EncryptedByteKeyPair generateEncryptedECDSAKeyPair(int curve_type, int  type ,ProtectKeyInfo param, String vParame) throws CryptoException;

	/**
	 * 密钥保护方式，数据加密
	 *
	 * @param protectKeyType   类型
	 * @param protectKeyIndex  索引
	 * @param encD            待加密数据
	 * @param iv              初始化向量IV
	 * @param padding         保护密钥信息
	 * @param encryptedKey    加密密钥
	 * @param vParamIn        扩展参数
	 * @return                加密数据
	 */
	byte[] encryptWithEncryptedKey(int protectKeyType, int protectKeyIndex, byte[] encD,byte[] iv,ProtectKeyInfo padding,byte[] encryptedKey, String vParamIn) throws CryptoException;

	/**
	 * 密钥保护方式，GCM模式数据加密,AES模式num传1
	 *
	 * @param num            传1
	 * @param pucIV          初始化向量IV
	 * @param pucAAD         认证数据
	 * @param pplainSrc      待加密数据
	 * @param padding        保护密钥信息
	 * @param encryptedKey   加密密钥
	 * @param vParamIn       扩展参数
	 * @return  一个二维byte数组，[0]tag [1]密文
	 * @throws CryptoException
	 */
	byte[][] encryptGCMWithEncryptedKey(int num, byte[] pucIV, byte[] pucAAD, byte[] pplainSrc, ProtectKeyInfo padding, byte[] encryptedKey, String vParamIn) throws CryptoException;

	/**
	 * 密钥保护方式，数据解密
	 *
	 * @param protectKeyType   类型
	 * @param protectKeyIndex  索引
	 * @param encD             待解密数据
	 * @param iv               初始化向量IV
	 * @param padding          保护密钥信息
	 * @param encryptedKey     加密密钥
	 * @param vParamIn         扩展参数
	 * @return                 解密数据
	 */
	byte[] decryptWithEncryptedKey(int protectKeyType, int protectKeyIndex, byte[] encD,byte[] iv,ProtectKeyInfo padding,byte[] encryptedKey, String vParamIn) throws CryptoException;

	/**
	 * 密钥保护方式，GCM模式数据解密，AES模式num传1
	 *
	 * @param num       传1
	 * @param pucIV     初始化向量IV
	 * @param pucAAD    认证数据
	 * @param encData   密文数据
	 * @param pTag	    TAG值
	 * @param padding   保护密钥信息
	 * @param encryptedKey 加密密钥
	 * @param vParamIn  扩展参数
	 * @return 明文数据
	 * @throws CryptoException
	 */
	byte[] decryptGCMWithEncryptedKey(int num, byte[] pucIV, byte[] pucAAD, byte[] encData, byte[] pTag, ProtectKeyInfo padding, byte[] encryptedKey, String vParamIn) throws CryptoException;

	/**
	 * 密钥保护方式，私钥解密
	 *
	 * @param protectKeyType     类型
	 * @param protectKeyIndex    索引
	 * @param encD               待解密数据
	 * @param param              保护密钥信息
	 * @param encryptedKey       加密的私钥
	 * @param vParamIn           扩展参数
	 * @return
	 */
	byte[] decryptWithEncryptedPrivateKey(int protectKeyType, int protectKeyIndex, byte[] encD, ProtectKeyInfo param, byte[] encryptedKey, String vParamIn) throws CryptoException;

	/**
	 * 密钥保护方式，私钥签名
	 *
	 * @param protectKeyType    类型
	 * @param protectKeyIndex   索引
	 * @param priAlgor          算法
	 * @param selfAlgor         算法
	 * @param pucData           待签名数据
	 * @param param             保护密钥信息
	 * @param encryptedKey      加密的私钥
	 * @param vParamIn          扩展参数
	 * @return 签名值
	 */
	byte[] signWithEncryptedPrivateKey(int protectKeyType, int protectKeyIndex,int priAlgor,int selfAlgor, byte[] pucData, ProtectKeyInfo param, byte[] encryptedKey, String vParamIn) throws CryptoException;

	/**
	 *	密钥保护方式，计算HMAC
	 *
	 * @param   algID           算法
	 * @param   pucData         数据
	 * @param   param           保护密钥信息
	 * @param   encryptKey      加密密钥
	 * @param   vParamIn        扩展参数
	 * @return  HMAC结果
	 */
	byte[] hMacWithEncryptedKey(int algID, byte[] pucData, ProtectKeyInfo param, byte[] encryptKey, String vParamIn) throws CryptoException ;

	/**
	 * 数字信封加密
	 *
	 * @param uiKeyType   公钥类型
	 * @param uiKeyIndex  公钥索引
	 * @param uiSymAlgID  对称算法
	 * @param uiMode      加密模式
	 * @param uiPadding   填充模式
	 * @param uiKeyBits   对称密钥长度
	 * @param pucIV       初始化向量IV
	 * @param pucData     待加密数据
	 * @param vParam      扩展参数
	 * @return 加密结果
	 * @throws CryptoException
	 */
	byte[][] encryptEnvelop(int uiKeyType, int uiKeyIndex, int uiSymAlgID, int uiMode, int uiPadding, int uiKeyBits, byte[] pucIV, byte[] pucData, String vParam) throws CryptoException;

	/**
	 * 数字信封加密
	 *
	 * @param uiKeyType     公钥类型
	 * @param pucPublicKey  公钥
	 * @param uiSymAlgID    对称算法
	 * @param uiMode        加密模式
	 * @param uiPadding     填充模式
	 * @param uiKeyBits     对称密钥长度
	 * @param pucIV         初始化向量IV
	 * @param pucData       待加密数据
	 * @param vParam        扩展参数
	 * @return 加密结果
	 * @throws CryptoException
	 */
	byte[][] encryptEnvelop(int uiKeyType, byte[] pucPublicKey, int uiSymAlgID, int uiMode, int uiPadding, int uiKeyBits, byte[] pucIV, byte[] pucData, String vParam) throws CryptoException;

	/**
	 * 数字信封解密
	 *
	 * @param uiKeyType        私钥类型
	 * @param uiKeyIndex       私钥索引
	 * @param uiSymAlgID       对称算法
	 * @param uiMode           加密模式
	 * @param uiPadding        填充模式
	 * @param pucIV            初始化向量IV
	 * @param pucEncryptedKey  加密的对称密钥
	 * @param pucEncData       密文数据
	 * @param vParam           扩展参数
	 * @return 明文数据
	 * @throws CryptoException
	 */
	byte[] decryptEnvelop(int uiKeyType, int uiKeyIndex, int uiSymAlgID, int uiMode, int uiPadding, byte[] pucIV, byte[] pucEncryptedKey, byte[] pucEncData, String vParam) throws CryptoException;

	/**
	 * 数字信封解密
	 *
	 * @param uiKeyType               私钥类型
	 * @param pucEncryptedPrivateKey  加密的私钥
	 * @param param                   保护密钥信息
	 * @param uiSymAlgID              对称算法
	 * @param uiMode                  加密模式
	 * @param uiPadding               填充模式
	 * @param pucIV                   初始化向量IV
	 * @param pucEncryptedKey         加密的对称密钥
	 * @param pucEncData              密文数据
	 * @param vParam                  扩展参数
	 * @return 明文数据
	 * @throws CryptoException
	 */
	byte[] decryptEnvelop(int uiKeyType, byte[] pucEncryptedPrivateKey, ProtectKeyInfo param, int uiSymAlgID, int uiMode, int uiPadding, byte[] pucIV, byte[] pucEncryptedKey, byte[] pucEncData, String vParam) throws CryptoException;

	/**
	 * 密钥保护方式 导出密钥并用公钥加密
	 *
	 * @param uiKEKIndex     公钥类型
	 * @param uiKeyIndex     公钥索引
	 * @param uiKEKAlgor     算法
	 * @param uiKeyAlgor     密钥索引
	 * @param vParam         扩展参数
	 * @return 公钥加密的密钥
	 */
	byte[] exportKeyWithPublicKey(int uiKEKIndex, int uiKeyIndex, int uiKEKAlgor, int uiKeyAlgor, String vParam) throws CryptoException ;

	/**
	 * 密钥保护方式 导出密钥并用公钥加密
	 *
	 * @param uiKEKIndex     公钥类型
	 * @param uiKeyIndex     密钥索引
	 * @param pucPwd         公钥
	 * @param uiKEKAlgor     算法
	 * @param vParam         扩展参数
	 * @return 公钥加密的密钥
	 */
	byte[] exportKeyWithPublicKey(int uiKEKIndex, int uiKeyIndex, byte[] pucPwd, int uiKEKAlgor, String vParam) throws CryptoException ;

	/**
	 * 密钥保护方式 用私钥解密导入密钥
	 *
	 * @param uiKEKIndex       私钥类型
	 * @param uiKeyIndex       私钥索引
	 * @param uiKEKAlgor       算法
	 * @param uiKeyAlgor       导入密钥的算法
	 * @param uiTargetKeyIndex 导入密钥的索引
	 * @param iKeyLen          密钥长度
	 * @param szKeyBits        公钥加密的密钥
	 * @param vParam           扩展参数
	 * @return
	 */
	boolean importKeyWithPrivateKey(int uiKEKIndex, int uiKeyIndex, int uiKEKAlgor, int uiKeyAlgor, int uiTargetKeyIndex, int iKeyLen, byte[] szKeyBits, String vParam) throws CryptoException;

	/**
	 * 密钥保护方式 用加密的私钥解密导入密钥
	 *
	 * @param uiKEKIndex              私钥类型
	 * @param uiKEKAlgor              算法
	 * @param uiKeyAlgor              导入密钥的算法
	 * @param uiTargetKeyIndex        导入密钥的索引
	 * @param pucEncryptedPrivateKey  加密的私钥
	 * @param param                   保护密钥信息
	 * @param iKeyLen                 密钥长度
	 * @param szKeyBits               公钥加密的密钥
	 * @param vParam                  扩展参数
	 * @return
	 */
	boolean importKeyWithPrivateKey(int uiKEKIndex, int uiKEKAlgor, int uiKeyAlgor, int uiTargetKeyIndex, byte[] pucEncryptedPrivateKey, ProtectKeyInfo param, int iKeyLen, byte[] szKeyBits, String vParam) throws CryptoException;

	/**
	 * 用保护密钥导出密钥
	 *
	 * @param algo              算法
	 * @param pucIV             初始化向量IV
	 * @param uiKeyType         保护密钥类型
	 * @param uiKeyIndex        保护密钥索引
	 * @param uiExportKeyType   被导出密钥类型
	 * @param uiExportKeyIndex  被导出密钥索引
	 * @param uiExportKeyBits   被导出密钥长度
	 * @param pucExportKey      被导出密钥
	 * @param vParam            扩展参数
	 * @return 加密后的密钥
	 * @throws CryptoException
	 */
	byte[] exportKeyWithEncryptedKey(int algo, byte[] pucIV, int uiKeyType, int uiKeyIndex, int uiExportKeyType, int uiExportKeyIndex, int uiExportKeyBits, byte[] pucExportKey, String vParam) throws CryptoException;

	/**
	 * 用加密的保护密钥导出密钥
	 *
	 * @param algo              算法
	 * @param pucIV             初始化向量IV
	 * @param uiKeyType         保护密钥类型
	 * @param pucEncryptedKey   加密的保护密钥
	 * @param param             保护密钥信息
	 * @param uiExportKeyType   被导出密钥类型
	 * @param uiExportKeyIndex  被导出密钥索引
	 * @param uiExportKeyBits   被导出密钥长度
	 * @param pucExportKey      被导出密钥
	 * @param vParam            扩展参数
	 * @return 加密后的密钥
	 * @throws CryptoException
	 */
	byte[] exportKeyWithEncryptedKey(int algo, byte[] pucIV, int uiKeyType, byte[] pucEncryptedKey, ProtectKeyInfo param, int uiExportKeyType, int uiExportKeyIndex, int uiExportKeyBits, byte[] pucExportKey, String vParam) throws CryptoException;

	/**
	 * KEK加密的密钥转为公钥加密
	 *
	 * @param flag
	 * @param algorithm
	 * @param keyLength
	 * @param keyIndex
	 * @param keyData
	 * @param uiKeyLen1
	 * @param padding
	 * @param iv
	 * @param data
	 * @param password
	 * @return
	 * @throws CryptoException
	 */
	byte[] encryptWithKEK2EncryptWithPublicKey(int flag, int algorithm, int keyLength, int keyIndex, byte[] keyData, int uiKeyLen1, int padding, int iv, byte[] data, String password) throws CryptoException;

	/**
	 * KEK加密的密钥转为公钥加密
	 *
	 * @param flag
	 * @param algorithm
	 * @param keyLength
	 * @param keyIndex
	 * @param keyData
	 * @param uiKeyLen1
	 * @param publicKey  公钥
	 * @param iv
	 * @param data
	 * @param password
	 * @return
	 * @throws CryptoException
	 */
	byte[] encryptWithKEK2EncryptWithPublicKey(int flag, int algorithm, int keyLength, int keyIndex, byte[] keyData, int uiKeyLen1, byte[] publicKey, int iv, byte[] data, String password) throws CryptoException;

	/**
	 * 公钥加密的密钥转为KEK加密
	 *
	 * @param uiKeyType          私钥类型
	 * @param uiKeyIndex         私钥索引
	 * @param uiKEKIndex         KEK索引
	 * @param uiKEKAlgor         KEK算法
	 * @param uiMode             加密模式
	 * @param uiPadding          填充模式
	 * @param uiEncryptedKeyLen  密钥密文长度
	 * @param pucIV              初始化向量IV
	 * @param pucEncryptedKey    公钥加密的密钥
	 * @param vParam             扩展参数
	 * @return KEK加密的密钥
	 * @throws CryptoException
	 */
	byte[] encryptWithPublicKey2EncryptWithKEK(int uiKeyType, int uiKeyIndex, int uiKEKIndex, int uiKEKAlgor, int uiMode, int uiPadding, int uiEncryptedKeyLen, byte[] pucIV, byte[] pucEncryptedKey, String vParam) throws CryptoException;

	/**
	 * 公钥加密的密钥转为KEK加密
	 *
	 * @param uiKeyType               私钥类型
	 * @param pucEncryptedPrivateKey  加密的私钥
	 * @param param                   保护密钥信息
	 * @param uiKEKIndex              KEK索引
	 * @param uiKEKAlgor              KEK算法
	 * @param uiMode                  加密模式
	 * @param uiPadding               填充模式
	 * @param uiEncryptedKeyLen       密钥密文长度
	 * @param pucIV                   初始化向量IV
	 * @param pucEncryptedKey         公钥加密的密钥
	 * @param vParam                  扩展参数
	 * @return KEK加密的密钥
	 * @throws CryptoException
	 */
	byte[] encryptWithPublicKey2EncryptWithKEK(int uiKeyType, byte[] pucEncryptedPrivateKey, ProtectKeyInfo param, int uiKEKIndex, int uiKEKAlgor, int uiMode, int uiPadding, int uiEncryptedKeyLen, byte[] pucIV, byte[] pucEncryptedKey, String vParam) throws CryptoException ;

	/**
	 * 将源KEK加密的数据转为目标KEK加密
	 *
	 * @param srcKeyType     源KEK类型
	 * @param srcKeyIndex    源KEK索引
	 * @param srcAlgor       源算法
	 * @param srcMode        源加密模式
	 * @param srcIV          源IV
	 * @param pucData        源KEK加密的数据
	 * @param dstKeyType     目标KEK类型
	 * @param dstKeyIndex    目标KEK索引
	 * @param dstAlgor       目标算法
	 * @param dstMode        目标加密模式
	 * @param dstIV          目标IV
	 * @param vParam         扩展参数
	 * @return 目标KEK加密的数据
	 * @throws CryptoException
	 */
	byte[] encryptWithKEK2EncryptWithKEK(int srcKeyType, int srcKeyIndex, int srcAlgor, int srcMode, byte[] srcIV, byte[] pucData, int dstKeyType, int dstKeyIndex, int dstAlgor, int dstMode, byte[] dstIV, String vParam) throws CryptoException ;

	/**
	 * 将源KEK加密的数据转为目标加密密钥加密
	 *
	 * @param srcKeyType        源KEK类型
	 * @param srcKeyIndex       源KEK索引
	 * @param srcAlgor          源算法
	 * @param srcMode           源加密模式
	 * @param srcIV             源IV
	 * @param pucData           源KEK加密的数据
	 * @param dstEncryptedKey   目标加密密钥
	 * @param dstParam          目标保护密钥信息
	 * @param dstAlgor          目标算法
	 * @param dstMode           目标加密模式
	 * @param dstIV             目标IV
	 * @param vParam            扩展参数
	 * @return 目标密钥加密的数据
	 * @throws CryptoException
	 */
	byte[] encryptWithKEK2EncryptWithKEK(int srcKeyType, int srcKeyIndex, int srcAlgor, int srcMode, byte[] srcIV, byte[] pucData, byte[] dstEncryptedKey, ProtectKeyInfo dstParam, int dstAlgor, int dstMode, byte[] dstIV, String vParam) throws CryptoException ;

	/**
	 * 将源加密密钥加密的数据转为目标加密密钥加密
	 *
	 * @param srcEncryptedKey   源加密密钥
	 * @param srcParam          源保护密钥信息
	 * @param srcAlgor          源算法
	 * @param srcMode           源加密模式
	 * @param srcIV             源IV
	 * @param pucData           源密钥加密的数据
	 * @param dstEncryptedKey   目标加密密钥
	 * @param dstParam          目标保护密钥信息
	 * @param dstAlgor          目标算法
	 * @param dstMode           目标加密模式
	 * @param dstIV             目标IV
	 * @param vParam            扩展参数
	 * @return 目标密钥加密的数据
	 * @throws CryptoException
	 */
	byte[] encryptWithKEK2EncryptWithKEK(byte[] srcEncryptedKey, ProtectKeyInfo srcParam, int srcAlgor, int srcMode, byte[] srcIV, byte[] pucData, byte[] dstEncryptedKey, ProtectKeyInfo dstParam, int dstAlgor, int dstMode, byte[] dstIV, String vParam) throws CryptoException ;

	/**
	 * 将源加密密钥加密的数据转为目标KEK加密
	 *
	 * @param srcEncryptedKey   源加密密钥
	 * @param srcParam          源保护密钥信息
	 * @param srcAlgor          源算法
	 * @param srcMode           源加密模式
	 * @param srcIV             源IV
	 * @param pucData           源密钥加密的数据
	 * @param dstKeyType        目标KEK类型
	 * @param dstKeyIndex       目标KEK索引
	 * @param dstAlgor          目标算法
	 * @param dstMode           目标加密模式
	 * @param dstIV             目标IV
	 * @param vParam            扩展参数
	 * @return 目标KEK加密的数据
	 * @throws CryptoException
	 */
	byte[] encryptWithKEK2EncryptWithKEK(byte[] srcEncryptedKey, ProtectKeyInfo srcParam, int srcAlgor, int srcMode, byte[] srcIV, byte[] pucData, int dstKeyType, int dstKeyIndex, int dstAlgor, int dstMode, byte[] dstIV, String vParam) throws CryptoException ;
}
