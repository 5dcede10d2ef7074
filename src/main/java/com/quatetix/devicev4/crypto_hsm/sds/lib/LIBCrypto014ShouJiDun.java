/*
 * Bridges SM2 elliptic-curve point and scalar arithmetic on the device to Java key objects, while
 * the derivation and key-combining entry points here throw CryptoException on every call. Each
 * working method validates its inputs and opens a session. It then encodes the given keys in the
 * layout chosen by config.isGm0018() and calls the matching SDFInterface native routine with an
 * output buffer sized for the result type. Finally it checks the return code and decodes the
 * buffer into a new key object. Sessions are closed in a finally block, so a failing native call
 * or decode still releases the handle. Each overload taking hsmIP ignores that argument and
 * delegates to its shorter twin.
 */
package com.quatetix.devicev4.crypto_hsm.sds.lib;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto014ShouJiDun;
import com.quatetix.devicev4.crypto_hsm.sds.lib.jni.SDFInterface;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Level;

/**
 * Adds the ShouJiDun methods to the chain built on LIBCrypto013ALi and stays abstract, so it is
 * used only through a concrete subclass.
 */
public abstract class LIBCrypto014ShouJiDun extends LIBCrypto013ALi implements ISDSCrypto014ShouJiDun{

	/**
	 * The six derivation and full-key methods below throw CryptoException without opening a
	 * session, so callers get an error rather than a key unless a subclass overrides them.
	 */
	@Override
	public byte[] SDF_DerivativePubSign(byte[] inputA, byte[] keyS, int index1, int index2) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] SDF_DerivativePubEnc(byte[] inputA, byte[] keyS, int index1, int index2) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] SDF_DerivativePriSign(byte[] inputA, byte[] keyS, int index1, int index2) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] SDF_DerivativePriEnc(byte[] inputA, byte[] keyS, int index1, int index2) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] SDF_MakeFullPubKey(byte[] publicKeyB, byte[] publicKeyC) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] SDF_MakeFullPriKey(byte[] privateKeyB, byte[] privateKeyC) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	/**
	 * Combines public key a, optional b and the key at device index k in one SDF_ECCMultAdd call,
	 * passing k as the index and null as the explicit scalar; the overload taking e does the
	 * reverse, passing 0 and the encoded e.
	 */
	@Override
	public SM2refPublicKey sm2MultAdd(int k, SM2refPublicKey a, SM2refPublicKey b) throws CryptoException{
		logMsg(logger, Level.INFO, "-> LIBCrypto.sm2MultAdd()...");
		// k is checked against 0 before any session is opened, as the message asking for an index
		// above 0 says, so a bad index costs no device round trip.
		checkArgument(k, Integer.valueOf(0), null, "The key index should be more than %d", 0);
		checkArgument(a==null, "The a public key should not be null");
		// The session is opened outside the try, so if openSession throws there is no handle for
		// the finally block to close.
		long pSessionHandle = openSession();
		SM2refPublicKey c = new SM2refPublicKey();
		try {
			byte[] aData = a.encode(config.isGm0018());
			// A null b is forwarded as a null array rather than rejected, leaving its handling to
			// the native routine.
			byte[] bData = b==null?null:b.encode(config.isGm0018());
			// cData is sized from the empty result key, so the native call fills exactly one
			// encoded public key in the same layout that decode reads below.
			byte[] cData = new byte[c.size(config.isGm0018())];
			int code = SDFInterface.SDF_ECCMultAdd(pSessionHandle, k, null, aData, bData, cData);
			checkSuccess(code, "SDF_ECCMultAdd");
			c.decode(cData, config.isGm0018());
		} finally {
			closeSession(pSessionHandle);
		}
		logMsg(logger, Level.INFO, "-> LIBCrypto.sm2MultAdd() end.");
		return c;
	}

	/**
	 * hsmIP is not used; the call behaves exactly like the three-argument form.
	 */
	@Override
	public SM2refPublicKey sm2MultAdd(int k, SM2refPublicKey a, SM2refPublicKey b, String hsmIP)
			throws CryptoException {
		return sm2MultAdd(k, a, b);
	}

	/**
	 * Same flow as the index form, but the scalar comes from e itself; e may be null, in which
	 * case index 0 and a null array both reach the native call.
	 */
	@Override
	public SM2refPublicKey sm2MultAdd(SM2refPrivateKey e, SM2refPublicKey a, SM2refPublicKey b) throws CryptoException{
		logMsg(logger, Level.INFO, "-> LIBCrypto.sm2MultAdd()...");
		checkArgument(a==null, "The a public key should not be null");
		long pSessionHandle = openSession();
		SM2refPublicKey c = new SM2refPublicKey();
		try {
			byte[] eData = e==null?null:e.encode(config.isGm0018());
			byte[] aData = a.encode(config.isGm0018());
			byte[] bData = b==null?null:b.encode(config.isGm0018());
			byte[] cData = new byte[c.size(config.isGm0018())];
			int code = SDFInterface.SDF_ECCMultAdd(pSessionHandle, 0, eData, aData, bData, cData);
			checkSuccess(code, "SDF_ECCMultAdd");
			c.decode(cData, config.isGm0018());
		} finally {
			closeSession(pSessionHandle);
		}
		logMsg(logger, Level.INFO, "-> LIBCrypto.sm2MultAdd() end.");
		return c;
	}

	@Override
	public SM2refPublicKey sm2MultAdd(SM2refPrivateKey e, SM2refPublicKey a, SM2refPublicKey b, String hsmIP)
			throws CryptoException {
		return sm2MultAdd(e, a, b);
	}

	/**
	 * Modular counterpart on private scalars: a is required, k and b may be null and go to the
	 * native call as null arrays, and the result is decoded into a new private key with the same
	 * layout switch.
	 */
	@Override
	public SM2refPrivateKey sm2ModMultAdd(SM2refPrivateKey k, SM2refPrivateKey a, SM2refPrivateKey b)
			throws CryptoException {
		logMsg(logger, Level.INFO, "-> LIBCrypto.sm2ModMultAdd()...");
		checkArgument(a==null, "The private key a should not be null");
		long pSessionHandle = openSession();
		SM2refPrivateKey c = new SM2refPrivateKey();
		try {
			byte[] kData = k==null?null:k.encode(config.isGm0018());
			byte[] aData = a.encode(config.isGm0018());
			byte[] bData = b==null?null:b.encode(config.isGm0018());
			byte[] cData = new byte[c.size(config.isGm0018())];
			int code = SDFInterface.SDF_ECCModMultAdd(pSessionHandle, kData, aData, bData, cData);
			checkSuccess(code, "SDF_ECCModMultAdd");
			c.decode(cData, config.isGm0018());
		} finally {
			closeSession(pSessionHandle);
		}
		logMsg(logger, Level.INFO, "-> LIBCrypto.sm2ModMultAdd() end.");
		return c;
	}

	@Override
	public SM2refPrivateKey sm2ModMultAdd(SM2refPrivateKey k, SM2refPrivateKey a, SM2refPrivateKey b, String hsmIP)
			throws CryptoException {
		return sm2ModMultAdd(k, a, b);
	}

	@Override
	public SM2refPublicKey sm2MultAdd2(SM2refPrivateKey e1, SM2refPublicKey a1, SM2refPrivateKey e2, SM2refPublicKey a2,
			SM2refPublicKey b) throws CryptoException {
		logMsg(logger, Level.INFO, "-> LIBCrypto.sm2MultAdd2()...");
		// Rejects input only when neither (e1,a1) nor (e2,a2) is a complete pair and b is also
		// null. For example, e1 and a1 with everything else null passes, while e1 alone plus a2
		// alone with b null throws.
		checkArgument((e1==null||a1==null)&&(e2==null||a2==null)&&b==null, "e1,a1,e2,a2,b should not be all empty");
		long pSessionHandle = openSession();
		SM2refPublicKey c = new SM2refPublicKey();
		try {
			byte[] e1Data = e1==null?null:e1.encode(config.isGm0018());
			byte[] a1Data = a1==null?null:a1.encode(config.isGm0018());
			byte[] e2Data = e2==null?null:e2.encode(config.isGm0018());
			byte[] a2Data = a2==null?null:a2.encode(config.isGm0018());
			byte[] bData = b==null?null:b.encode(config.isGm0018());
			byte[] cData = new byte[c.size(config.isGm0018())];
			System.out.println("a1:"+BytesUtil.bytes2hex(a1Data));
			System.out.println("a2:"+BytesUtil.bytes2hex(a2Data));
			System.out.println("b:"+BytesUtil.bytes2hex(bData));
			// Each of the five inputs may be null on its own and is passed as a null array; the
			// pairing check above is the only guard.
			int code = SDFInterface.SDF_ECCMultAdd2(pSessionHandle,e1Data,a1Data,e2Data,a2Data,bData,cData);
			checkSuccess(code, "SDF_ECCMultAdd2");
			c.decode(cData, config.isGm0018());
		} finally {
			closeSession(pSessionHandle);
		}
		logMsg(logger, Level.INFO, "-> LIBCrypto.sm2MultAdd2() end.");
		return c;
	}

	/**
	 * hsmIP is ignored here as well.
	 */
	@Override
	public SM2refPublicKey sm2MultAdd2(SM2refPrivateKey e1, SM2refPublicKey a1, SM2refPrivateKey e2, SM2refPublicKey a2,
			SM2refPublicKey b, String hsmIP) throws CryptoException {
		return sm2MultAdd2(e1, a1, e2, a2, b);
	}

}
