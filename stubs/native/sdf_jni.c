/*
 * Plain stand-in for the vendor's JNI device library libsdf.so, which sds.lib.jni.SDFInterface
 * loads (LIBCrypto); not a device, and it does no crypto. stubs/native/build.sh links it with
 * sdf.c, whose device, session, device info and random functions it calls. It holds no keys, so
 * the key status it gives lists no key. Every other native method of SDFInterface answers
 * SDR_NOTSUPPORT. The exported names are the JNI names that javac -h gives for that class (the
 * long form for the overloaded methods).
 */
#include <jni.h>
#include <stdint.h>

#define SDR_OK 0
#define SDR_NOTSUPPORT 0x01000002
#define SDR_INARGERR 0x0100001D

int SDF_OpenDevice(void **phDeviceHandle);
int SDF_CloseDevice(void *hDeviceHandle);
int SDF_OpenSession(void *hDeviceHandle, void **phSessionHandle);
int SDF_CloseSession(void *hSessionHandle);
int SDF_GetDeviceInfo(void *hSessionHandle, void *pstDeviceInfo);
int SDF_GenerateRandom(void *hSessionHandle, unsigned int uiLength, unsigned char *pucRandom);

#define JNI(f) JNIEXPORT jint JNICALL Java_com_quatetix_devicev4_crypto_1hsm_sds_lib_jni_SDFInterface_##f
#define HANDLE(h) ((void *) (intptr_t) (h))

/* Hands a new handle back in the long[1] the Java side passed. */
static jint handle(JNIEnv *env, jlongArray out, void *h, int code)
{
	jlong value = (jlong) (intptr_t) h;
	if (code == SDR_OK)
		(*env)->SetLongArrayRegion(env, out, 0, 1, &value);
	return code;
}

JNI(SDF_1OpenDevice)(JNIEnv *env, jclass cls, jlongArray phDeviceHandle)
{
	void *h = NULL;
	int code = SDF_OpenDevice(&h);
	return handle(env, phDeviceHandle, h, code);
}

JNI(SDF_1CloseDevice)(JNIEnv *env, jclass cls, jlong hDeviceHandle)
{
	return SDF_CloseDevice(HANDLE(hDeviceHandle));
}

JNI(SDF_1OpenSession)(JNIEnv *env, jclass cls, jlong hDeviceHandle, jlongArray phSessionHandle)
{
	void *h = NULL;
	int code = SDF_OpenSession(HANDLE(hDeviceHandle), &h);
	return handle(env, phSessionHandle, h, code);
}

JNI(SDF_1CloseSession)(JNIEnv *env, jclass cls, jlong hSessionHandle)
{
	return SDF_CloseSession(HANDLE(hSessionHandle));
}

JNI(SDF_1GetDeviceInfo)(JNIEnv *env, jclass cls, jlong hSessionHandle, jbyteArray pstDeviceInfo)
{
	jbyte info[100];
	int code = SDF_GetDeviceInfo(HANDLE(hSessionHandle), info);
	if (code == SDR_OK)
		(*env)->SetByteArrayRegion(env, pstDeviceInfo, 0, sizeof info, info);
	return code;
}

/* No key is held: the list of key states has no entry. */
JNI(SDF_1GetKeyStatus)(JNIEnv *env, jclass cls, jlong hSessionHandle, jint uiKeyType, jintArray puiKeyStatus,
		jintArray puiKeyCount)
{
	jint none = 0;
	(*env)->SetIntArrayRegion(env, puiKeyCount, 0, 1, &none);
	return SDR_OK;
}

JNI(SDF_1GenerateRandom)(JNIEnv *env, jclass cls, jlong hSessionHandle, jint uiLength, jbyteArray pucRandom)
{
	if (uiLength < 0 || uiLength > (*env)->GetArrayLength(env, pucRandom))
		return SDR_INARGERR;
	jbyte *random = (*env)->GetByteArrayElements(env, pucRandom, NULL);
	int code = SDF_GenerateRandom(HANDLE(hSessionHandle), uiLength, (unsigned char *) random);
	(*env)->ReleaseByteArrayElements(env, pucRandom, random, 0);
	return code;
}

/* The rest take (JNIEnv *, jclass, ...) and leave their arguments unused. */
#define NOTSUPPORT(f) JNI(f)(JNIEnv *env, jclass cls) { return SDR_NOTSUPPORT; }
/* GM/T 0018 session keys */
NOTSUPPORT(SDF_1GenerateKeyWithIPK_1ECC) NOTSUPPORT(SDF_1ImportKeyWithISK_1ECC)
/* RSA */
NOTSUPPORT(SDF_1ExportSignPublicKey_1RSA) NOTSUPPORT(SDF_1ExportEncPublicKey_1RSA)
NOTSUPPORT(SDF_1ExportSignPublicKey_1RSAEx) NOTSUPPORT(SDF_1ExportEncPublicKey_1RSAEx)
NOTSUPPORT(SDF_1GenerateKeyPair_1RSA) NOTSUPPORT(SDF_1GenerateKeyPair_1RSAEx)
NOTSUPPORT(SDF_1ExternalPublicKeyOperation_1RSA) NOTSUPPORT(SDF_1ExternalPublicKeyOperation_1RSAEx)
NOTSUPPORT(SDF_1ExternalPrivateKeyOperation_1RSA) NOTSUPPORT(SDF_1ExternalPrivateKeyOperation_1RSAEx)
NOTSUPPORT(SDF_1InternalPublicKeyOperation_1RSA) NOTSUPPORT(SDF_1InternalPublicKeyOperation_1RSA_1Ex)
NOTSUPPORT(SDF_1InternalPrivateKeyOperation_1RSA) NOTSUPPORT(SDF_1InternalPrivateKeyOperation_1RSA_1Ex)
NOTSUPPORT(SWCSM_1GenerateRSAKeyPair) NOTSUPPORT(SWCSM_1InputRSAKeyPair) NOTSUPPORT(SWCSM_1InputRSAKeyPair_1Ex)
NOTSUPPORT(SWCSM_1DestroyRSAKeyPair)
/* SM2 (ECC) */
NOTSUPPORT(SDF_1ExportSignPublicKey_1ECC) NOTSUPPORT(SDF_1ExportEncPublicKey_1ECC)
NOTSUPPORT(SDF_1GenerateKeyPair_1ECC) NOTSUPPORT(SDF_1InternalEncrypt_1ECC)
NOTSUPPORT(SDF_1InternalDecrypt_1ECC) NOTSUPPORT(SDF_1ExternalEncrypt_1ECC)
NOTSUPPORT(SDF_1ExternalDecrypt_1ECC) NOTSUPPORT(SDF_1InternalSign_1ECC_1Ex)
NOTSUPPORT(SDF_1InternalVerify_1ECC_1Ex) NOTSUPPORT(SDF_1ExternalSign_1ECC) NOTSUPPORT(SDF_1ExternalVerify_1ECC)
NOTSUPPORT(SWCSM_1GenerateECCKeyPair) NOTSUPPORT(SWCSM_1ImportECCKeyPair) NOTSUPPORT(SWCSM_1DestroyECCKeyPair)
/* ECDSA, ChangHong and blockchain curves */
NOTSUPPORT(SDF_1ExportSignPublicKey_1ECDSA) NOTSUPPORT(SDF_1ExportEncPublicKey_1ECDSA)
NOTSUPPORT(SDF_1GenerateKeyPair_1ECDSA__JIII_3B_3B) NOTSUPPORT(SDF_1GenerateKeyPair_1ECDSA__JII_3B_3B_3B)
NOTSUPPORT(SDF_1InternalEncrypt_1ECDSA) NOTSUPPORT(SDF_1InternalDecrypt_1ECDSA)
NOTSUPPORT(SDF_1ExternalEncrypt_1ECDSA) NOTSUPPORT(SDF_1ExternalDecrypt_1ECDSA)
NOTSUPPORT(SDF_1InternalSign_1ECDSA) NOTSUPPORT(SDF_1InternalVerify_1ECDSA)
NOTSUPPORT(SDF_1ExternalSign_1ECDSA__JI_3B_3BI_3B_3I) NOTSUPPORT(SDF_1ExternalSign_1ECDSA__JI_3B_3BI_3B)
NOTSUPPORT(SDF_1ExternalVerify_1ECDSA__JI_3B_3BI_3BI) NOTSUPPORT(SDF_1ExternalVerify_1ECDSA__JI_3B_3BI_3B)
NOTSUPPORT(SDF_1InternalSign_1ECDSA_1Ex) NOTSUPPORT(SDF_1InternalVerify_1ECDSA_1Ex)
NOTSUPPORT(SDF_1InitECC_1Secp256k1) NOTSUPPORT(SWCSM_1GenerateECCKeyPair_1ECDSA)
/* SM9 */
NOTSUPPORT(SDF_1GenerateSignMasterPrivateKey_1SM9_1STD) NOTSUPPORT(SDF_1GenerateEncMasterPrivateKey_1SM9)
NOTSUPPORT(SDF_1ExportSignMasterPublicKey_1SM9_1STD) NOTSUPPORT(SDF_1ExportEncMasterPublicKey_1SM9)
NOTSUPPORT(SDF_1ExportSignMasterKeyPairG_1SM9) NOTSUPPORT(SDF_1ExportEncMasterKeyPairG_1SM9)
NOTSUPPORT(SDF_1GenerateSignUserPrivateKeyEx_1SM9) NOTSUPPORT(SDF_1GenerateEncUserPrivateKeyEx_1SM9_1STD)
NOTSUPPORT(SWCSM_1ImportSignUserPrivateKey_1SM9_1STD) NOTSUPPORT(SWCSM_1ImportEncUserPrivateKey_1SM9_1STD)
NOTSUPPORT(SDF_1ImportUserSignPrivateKey_1SM9) NOTSUPPORT(SDF_1ImportUserEncPrivateKey_1SM9)
NOTSUPPORT(SDF_1Sign_1SM9_1STD) NOTSUPPORT(SDF_1SignEx_1SM9_1STD) NOTSUPPORT(SDF_1Verify_1SM9_1STD)
NOTSUPPORT(SDF_1VerifyEx_1SM9_1STD) NOTSUPPORT(SDF_1Encrypt_1SM9) NOTSUPPORT(SDF_1EncryptEx_1SM9)
NOTSUPPORT(SDF_1Decrypt_1SM9_1STD)
/* symmetric keys and ciphers */
NOTSUPPORT(SDF_1ImportKey) NOTSUPPORT(SDF_1GetSymmKeyHandle) NOTSUPPORT(SDF_1GetSymmKeyHandle_1Ex)
NOTSUPPORT(SDF_1DestroyKey) NOTSUPPORT(SDF_1Encrypt) NOTSUPPORT(SDF_1Decrypt) NOTSUPPORT(SDF_1AuthEnc)
NOTSUPPORT(SDF_1AuthDec) NOTSUPPORT(SWMF_1GenerateKEK) NOTSUPPORT(SWMF_1InputKEK) NOTSUPPORT(SWMF_1DeleteKEK)
/* hash and MAC */
NOTSUPPORT(SDF_1HashInit) NOTSUPPORT(SDF_1HashUpdate) NOTSUPPORT(SDF_1HashFinal) NOTSUPPORT(SDF_1HMAC_1Init)
NOTSUPPORT(SDF_1HMAC_1Update) NOTSUPPORT(SDF_1HMAC_1Final) NOTSUPPORT(SDF_1HMAC) NOTSUPPORT(SDF_1CalculateHMAC)
NOTSUPPORT(SDF_1DecAndCalculateMAC_1Init) NOTSUPPORT(SDF_1DecAndCalculateMAC_1Update)
NOTSUPPORT(SDF_1DecAndCalculateMAC_1Final) NOTSUPPORT(SDF_1DecAndCalculateMAC)
/* SM2 point arithmetic */
NOTSUPPORT(SDF_1ECCMultAdd) NOTSUPPORT(SDF_1ECCModMultAdd) NOTSUPPORT(SDF_1ECCMultAdd2)
