/*
 * Holds a SPHINCS+ public key as plain fields (mode, security level, hash mode, bit length, key
 * bytes) plus the HSM address used for verification. Constructors fill the fields directly, from
 * an X.509 spec, from a SubjectPublicKeyInfo or from the SphincsPlusPublicKey ASN.1 structure
 * through init. getEncoded rebuilds the X.509 DER form from those fields. DigestSignatureSpi
 * copies the getters into a device reference key, and KeyPairGeneratorSpi and KeyFactorySpi create
 * instances.
 */
package com.quatetix.jcajce.provider.asymmetric.sphincsplus;

import com.quatetix.asn1.postquantum.PQObjectIdentifiers;
import com.quatetix.asn1.postquantum.SphincsPlusPublicKey;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import com.quatetix.crypto.params.SwKeyParams;
import com.quatetix.jcajce.provider.hsm.HsmX509EncodedKeySpec;
import org.bouncycastle.util.encoders.Hex;

import java.io.IOException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

/**
 * SphincsPlus算法公钥
 * 
 */
public class JCESphincsPlusPublicKey implements PublicKey,SwKeyParams {
	
	/**
	 * 公钥的算法模式
	 */
	private int sphincsPulsMode;

	/**
	 * 公钥安全等级
	 */
	private int securityLevel;
	
	/**
	 * 公钥的 hash 模式
	 */
	private int hashMode;

	/**
	 * 密钥长度, 单位:bit
	 */
	private int keyLength;

	/**
	 * 密钥数据
	 */
	private byte[] keyData;
	
	/**
	 * HSM's ip address
	 */
	private String hsmIP;

	public JCESphincsPlusPublicKey(int sphincsPulsMode, int securityLevel, int hashMode, int keyLength,
			byte[] keyData, String ip) {
		hsmIP = ip;
		this.sphincsPulsMode = sphincsPulsMode;
		this.securityLevel = securityLevel;
		this.hashMode = hashMode;
		this.keyLength = keyLength;
		// The array is kept by reference; getKeyData returns that same array.
		this.keyData = keyData;
	}

	public JCESphincsPlusPublicKey(X509EncodedKeySpec keySpec) {
		byte[] keyPrimitive = keySpec.getEncoded();
		// Parses a SubjectPublicKeyInfo with the SPHINCS+ identifier first. A parse failure or
		// identifier mismatch falls through to reading the bytes as a bare SphincsPlusPublicKey
		// structure; if that also fails, the first error's message is used.
		try {
			SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(keyPrimitive);
			if (!PQObjectIdentifiers.sphincsPlus.equals(info.getAlgorithm().getAlgorithm())) {
				throw new IllegalArgumentException("algorithm identifier " + info.getAlgorithm().getAlgorithm()
						+ " in key not recognised");
			}
			init(new SphincsPlusPublicKey(info.getPublicKeyData()));
		} catch (Exception e) {
			try {
				init(SphincsPlusPublicKey.getInstance(keyPrimitive));
			} catch (Exception nested) {
				throw new IllegalArgumentException("unable to process key spec: " + e.getMessage(), e);
			}
		}
		// Only the HSM spec subtype supplies an address; otherwise hsmIP stays null.
		if(keySpec instanceof HsmX509EncodedKeySpec) {
			hsmIP = ((HsmX509EncodedKeySpec)keySpec).getHsmIP();
		}
	}

	/**
	 * The identifier is not checked here; KeyFactorySpi.generatePublic checks it before calling.
	 * No HSM address is set.
	 */
	public JCESphincsPlusPublicKey(SubjectPublicKeyInfo keyInfo) {
		init(new SphincsPlusPublicKey(keyInfo.getPublicKeyData()));
	}

	public JCESphincsPlusPublicKey(SubjectPublicKeyInfo keyInfo, String ip) {
		this(keyInfo);
		hsmIP = ip;
	}

	public JCESphincsPlusPublicKey(SphincsPlusPublicKey keyStructure) {
		init(keyStructure);
	}
	
	public JCESphincsPlusPublicKey(SphincsPlusPublicKey keyStructure,String ip) {
		init(keyStructure);
		hsmIP = ip;
	}

	/**
	 * Used by each structure-based constructor; hsmIP is left for the caller to set.
	 */
	private void init(SphincsPlusPublicKey key) {
		this.sphincsPulsMode=key.getSphincsPlsMode();
		this.securityLevel = key.getSecurityLevel();
		this.hashMode = key.getHashMode();
		this.keyLength = key.getKeyLength();
		this.keyData = key.getKeyData();
	}

	/**
	 * Both return -1 regardless of the key.
	 */
	public int getKeyIndex() {
		return -1;
	}

	public int getKeyType() {
		return -1;
	}

	public int getBits() {
		return keyLength;
	}

	public String getHsmIP() {
		return hsmIP;
	}

	public String getAlgorithm() {
		return "SphincsPlus";
	}

	public String getFormat() {
		return "X.509";
	}

	public int getSecurityLevel() {
		return securityLevel;
	}

	public int getKeyLength() {
		return keyLength;
	}

	public byte[] getKeyData() {
		return keyData;
	}
	
	public int getSphincsPulsMode() {
		return sphincsPulsMode;
	}

	public int getHashMode() {
		return hashMode;
	}

	/**
	 * The SphincsPlusPublicKey structure is DER-encoded first and its bytes become the subject
	 * public key bit string, unlike the private key, where the structure is embedded directly.
	 * hsmIP is not encoded. On IOException null is returned.
	 */
	public byte[] getEncoded() {
		try {
			SubjectPublicKeyInfo info = new SubjectPublicKeyInfo(
					new AlgorithmIdentifier(PQObjectIdentifiers.sphincsPlus),
					new SphincsPlusPublicKey(sphincsPulsMode,securityLevel,hashMode,keyLength,keyData).getEncoded("DER"));
			return info.toASN1Primitive().getEncoded("DER");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Based on keyData alone, which equals also requires to match, keeping the two consistent.
	 */
	public int hashCode() {
		return Arrays.hashCode(getKeyData());
	}

	
	/**
	 * Compares the key bytes and the four parameters but not hsmIP.
	 */
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof JCESphincsPlusPublicKey)) {
			return false;
		}
		JCESphincsPlusPublicKey other = (JCESphincsPlusPublicKey) o;

        return Arrays.equals((this.getKeyData()),other.getKeyData())
        		&& (this.securityLevel == other.getSecurityLevel())
        		&& (this.keyLength == other.getKeyLength())
        		&& (this.sphincsPulsMode == other.getSphincsPulsMode())
        		&& (this.hashMode == other.getHashMode());
	}
	
	public String toString() {
		StringBuffer buf = new StringBuffer();
		String nl = System.getProperty("line.separator");
		buf.append("External SphincsPlus Public Key").append(nl);
		buf.append("sphincsPulsMode:").append(sphincsPulsMode).append(nl);
		buf.append("securityLevel:").append(securityLevel).append(nl);
		buf.append("hashMode:").append(hashMode).append(nl);
		buf.append("keyLength: ").append(keyLength).append(nl);
		// Unlike the private key, the public key bytes are printed in full as hex.
		buf.append("keyData: ").append(Hex.toHexString(keyData)).append(nl);
		buf.append("hsmIP:").append(hsmIP).append(nl);
		return buf.toString();
	}
}
