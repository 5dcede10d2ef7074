/*
 * Creates SPHINCS+ key pairs inside an HSM and wraps them as this provider's JCE key objects.
 * initialize stores the mode, security level, hash mode and HSM address. generateKeyPair passes
 * these to the device and builds matching public and private key objects from the returned key
 * lengths and bytes.
 */
package com.quatetix.jcajce.provider.asymmetric.sphincsplus;

import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.sphincsplus.SphincsPlusRefKeyPair;
import com.quatetix.devicev4.gb.struct.key.sphincsplus.SphincsPlusRefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sphincsplus.SphincsPlusRefPublicKey;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public class KeyPairGeneratorSpi
  extends KeyPairGenerator
{
	/**
	 * Defaults when no initialize call, or only initialize(int), has set them: mode 0, security
	 * level 1, hash mode 0 and a null HSM address.
	 */
	private int sphincsPlusMode = 0;

	private int securityLevel = 1;
	
	private int hashMode = 0;
	
	private String hsmIP;
	
  public KeyPairGeneratorSpi()
  {
    super("SphincsPlus");
  }

  /**
   * The int is stored as the security level, not a key size in bits; mode, hash mode and address
   * keep their current values.
   */
  public void initialize(int securityLevel)
  {
    this.securityLevel = securityLevel;
  }

  /**
   * The SecureRandom argument is not used, and the spec's key size is stored as the security
   * level.
   */
  public void initialize(AlgorithmParameterSpec paramSpec, SecureRandom random)
    throws InvalidAlgorithmParameterException
  {
	  if (!(paramSpec instanceof SphincsPlusHsmAlgorithmParameterSpec)) {
		  throw new InvalidAlgorithmParameterException("parameter object is not a FalconHsmAlgorithmParameterSpec");
	 }
	 SphincsPlusHsmAlgorithmParameterSpec params = (SphincsPlusHsmAlgorithmParameterSpec)paramSpec;
	 this.securityLevel = params.getKeySize();
	 this.sphincsPlusMode = params.getSphincsPlusMode();
	 this.hashMode = params.getHashMode();
	 this.hsmIP = params.getHsmIP();
  }

  public KeyPair generateKeyPair()
  {
    ISDSCrypto device;
	try {
		device = SwxaDeviceFactory.getInstance();
	} catch (Exception ex) {
		throw new RuntimeCryptoException("Get HSM device instance error",ex);
	}
	SphincsPlusRefKeyPair refKeyPair;
	try {
		 // A device error is rethrown as a plain RuntimeException wrapping the CryptoException.
		 refKeyPair = device.generateSphincsPlusKeyPair(this.sphincsPlusMode, this.securityLevel, this.hashMode, this.hsmIP);
	} catch (CryptoException e) {
		throw new RuntimeException(e);
	}
    SphincsPlusRefPublicKey refPublicKey = refKeyPair.getPublicKey();
    SphincsPlusRefPrivateKey refPrivateKey = refKeyPair.getPrivateKey();
    // Mode, level and hash mode come from this generator's settings, not from the returned
    // reference keys; only length and bytes come from the device, and both keys get the same HSM
    // address.
    JCESphincsPlusPublicKey jceFalconPublicKey = new JCESphincsPlusPublicKey(this.sphincsPlusMode,this.securityLevel,
    		this.hashMode, refPublicKey.getKeyLength(),refPublicKey.getKeyData(), this.hsmIP);
    JCESphincsPlusPrivateKey jceFalconPrivateKey = new JCESphincsPlusPrivateKey(this.sphincsPlusMode,this.securityLevel, 
    		this.hashMode,refPrivateKey.getKeyLength(),refPrivateKey.getKeyData(), this.hsmIP);
    return new KeyPair(jceFalconPublicKey, jceFalconPrivateKey);
  }
}
