/*
 * Holds a SPHINCS+ private key as plain fields (mode, security level, hash mode, bit length, key
 * bytes) plus the address of the HSM that uses it. Constructors fill the fields directly, from a
 * PKCS#8 spec, from a PrivateKeyInfo or from the SphincsPlusPrivateKey ASN.1 structure through
 * init. getEncoded rebuilds that structure and wraps it in PKCS#8 DER. DigestSignatureSpi reads
 * the getters to build its device reference key, while KeyPairGeneratorSpi and KeyFactorySpi
 * create instances.
 */
package com.quatetix.jcajce.provider.asymmetric.sphincsplus;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import com.quatetix.asn1.postquantum.PQObjectIdentifiers;
import com.quatetix.asn1.postquantum.SphincsPlusPrivateKey;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import com.quatetix.crypto.params.SwKeyParams;
import com.quatetix.jcajce.provider.hsm.HsmPKCS8EncodedKeySpec;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

/**
 * SphincsPlus算法私钥
 * 
 */
public class JCESphincsPlusPrivateKey implements PrivateKey,SwKeyParams {
	
	/**
	 * 私钥的算法模式
	 */
	private int sphincsPulsMode;

	/**
	 * 私钥安全等级
	 */
	private int securityLevel;
	
	/**
	 * 私钥的 hash 模式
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
	 * hsm's ip address
	 */
	private String hsmIP;

	public JCESphincsPlusPrivateKey(int sphincsPulsMode, int securityLevel, int hashMode, int keyLength,
			byte[] keyData, String ip) {
		hsmIP = ip;
		this.sphincsPulsMode = sphincsPulsMode;
		this.securityLevel = securityLevel;
		this.hashMode = hashMode;
		this.keyLength = keyLength;
		// The array is stored as given, and getKeyData hands back the same array, so later changes
		// by the caller show up in this key.
		this.keyData = keyData;
	}

	public JCESphincsPlusPrivateKey(PKCS8EncodedKeySpec keySpec) {
		byte[] keyPrimitive = keySpec.getEncoded();
		// Tries a full PrivateKeyInfo with the SPHINCS+ identifier first. The identifier-mismatch
		// exception is caught by the same handler, so a foreign identifier still gets a second
		// attempt as a bare SphincsPlusPrivateKey structure. Only when both fail is the first
		// error reported.
		try {
			PrivateKeyInfo info = PrivateKeyInfo.getInstance(keyPrimitive);
			if (!PQObjectIdentifiers.sphincsPlus.equals(info.getPrivateKeyAlgorithm().getAlgorithm())) {
				throw new IllegalArgumentException("algorithm identifier " + info.getPrivateKeyAlgorithm().getAlgorithm()
						+ " in key not recognised");
			}
			init(new SphincsPlusPrivateKey(info.getPrivateKey()));
		} catch (Exception e) {
			try {
				init(SphincsPlusPrivateKey.getInstance(keyPrimitive));
			} catch (Exception nested) {
				throw new IllegalArgumentException("unable to process key spec: " + e.getMessage(), e);
			}
		}
		// hsmIP is filled only for the HSM spec subtype; for a plain PKCS8EncodedKeySpec it stays
		// null.
		if(keySpec instanceof HsmPKCS8EncodedKeySpec) {
			hsmIP = ((HsmPKCS8EncodedKeySpec)keySpec).getHsmIP();
		}
	}

	/**
	 * No identifier check here, since KeyFactorySpi.generatePrivate checks it before calling;
	 * hsmIP stays null.
	 */
	public JCESphincsPlusPrivateKey(PrivateKeyInfo keyInfo) {
		init(new SphincsPlusPrivateKey(keyInfo.getPrivateKey()));
	}

	public JCESphincsPlusPrivateKey(PrivateKeyInfo keyInfo, String ip) {
		this(keyInfo);
		hsmIP = ip;
	}

	public JCESphincsPlusPrivateKey(SphincsPlusPrivateKey keyStructure) {
		init(keyStructure);
	}
	
	public JCESphincsPlusPrivateKey(SphincsPlusPrivateKey keyStructure,String ip) {
		init(keyStructure);
		hsmIP = ip;
	}

	/**
	 * Used by each structure-based constructor; it sets every field except hsmIP, which callers
	 * assign afterwards where they have one.
	 */
	private void init(SphincsPlusPrivateKey key) {
		this.sphincsPulsMode=key.getSphincsPlsMode();
		this.securityLevel = key.getSecurityLevel();
		this.hashMode = key.getHashMode();
		this.keyLength = key.getKeyLength();
		this.keyData = key.getKeyData();
	}

	/**
	 * Both return -1 whatever the key holds.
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
		return "PKCS#8";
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
	 * Encodes from the fields, so the output has the same shape however the key was built, and
	 * hsmIP is not part of it. On IOException the stack trace is printed and null is returned.
	 */
	public byte[] getEncoded() {
		try {
			PrivateKeyInfo info = new PrivateKeyInfo(
					new AlgorithmIdentifier(PQObjectIdentifiers.sphincsPlus),
					new SphincsPlusPrivateKey(sphincsPulsMode,securityLevel,hashMode,keyLength,keyData));
			return info.toASN1Primitive().getEncoded("DER");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Hashes only keyData; equals also requires equal keyData, so equal keys always get equal hash
	 * codes.
	 */
	public int hashCode() {
		return Arrays.hashCode(getKeyData());
	}

	
	/**
	 * hsmIP is not compared, so the same key bound to two different addresses counts as equal.
	 */
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof JCESphincsPlusPrivateKey)) {
			return false;
		}
		JCESphincsPlusPrivateKey other = (JCESphincsPlusPrivateKey) o;

        return Arrays.equals((this.getKeyData()),other.getKeyData())
        		&& (this.securityLevel == other.getSecurityLevel())
        		&& (this.keyLength == other.getKeyLength())
        		&& (this.sphincsPulsMode == other.getSphincsPulsMode())
        		&& (this.hashMode == other.getHashMode());
	}
	
	public String toString() {
		StringBuffer buf = new StringBuffer();
		String nl = System.getProperty("line.separator");
		buf.append("External SphincsPlus Private Key").append(nl);
		buf.append("sphincsPulsMode:").append(sphincsPulsMode).append(nl);
		buf.append("securityLevel:").append(securityLevel).append(nl);
		buf.append("hashMode:").append(hashMode).append(nl);
		buf.append("keyLength: ").append(keyLength).append(nl);
		// The key bytes are replaced by a placeholder so they do not reach logs.
		buf.append("keyData: ").append("[hidden]").append(nl);
		buf.append("hsmIP:").append(hsmIP).append(nl);
		return buf.toString();
	}
}
