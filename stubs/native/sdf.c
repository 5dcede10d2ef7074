/*
 * Plain stand-in for a GM/T 0018 (SDF) device library; not a device, and it does no crypto.
 * stubs/native/build.sh builds it into target/native/libsdf0018.so, which LIBJNA0018Crypto loads
 * from [Device] libjna0018path, and links it into the JNI stand-in libsdf.so (sdf_jni.c).
 * It opens the device and sessions, fills DEVICEINFO with its own names and gives random bytes
 * from the operating system. Every other function of sds.lib_jna.jna.SDFInterface answers
 * SDR_NOTSUPPORT.
 */
#include <errno.h>
#include <sys/random.h>

#define SDR_OK 0
#define SDR_NOTSUPPORT 0x01000002
#define SDR_RANDERR 0x01000017

/* GM/T 0018 DEVICEINFO, 100 bytes, ints in the machine's little-endian order as gb.struct.DeviceInfo reads them. */
typedef struct {
	char IssuerName[40], DeviceName[16], DeviceSerial[16];
	unsigned int DeviceVersion, StandardVersion, AsymAlgAbility[2], SymAlgAbility, HashAlgAbility, BufferSize;
} DEVICEINFO;
_Static_assert(sizeof(DEVICEINFO) == 100, "DEVICEINFO is 100 bytes");

/* Handles only need to be distinct and not null. */
static char device, session;

int SDF_OpenDevice(void **phDeviceHandle) { *phDeviceHandle = &device; return SDR_OK; }
int SDF_CloseDevice(void *hDeviceHandle) { return SDR_OK; }
int SDF_OpenSession(void *hDeviceHandle, void **phSessionHandle) { *phSessionHandle = &session; return SDR_OK; }
int SDF_CloseSession(void *hSessionHandle) { return SDR_OK; }

/* It does no algorithm, so the ability fields stay 0. */
int SDF_GetDeviceInfo(void *hSessionHandle, DEVICEINFO *pstDeviceInfo)
{
	static const DEVICEINFO info = { "stand-in", "SDF stand-in", "0000000000000001", 1, 1 };
	*pstDeviceInfo = info;
	return SDR_OK;
}

int SDF_GenerateRandom(void *hSessionHandle, unsigned int uiLength, unsigned char *pucRandom)
{
	for (unsigned int n = 0; n < uiLength;) {
		ssize_t got = getrandom(pucRandom + n, uiLength - n, 0);
		if (got < 0 && errno != EINTR)
			return SDR_RANDERR;
		if (got > 0)
			n += got;
	}
	return SDR_OK;
}

#define NOTSUPPORT(f) int f(void) { return SDR_NOTSUPPORT; }
/* files */
NOTSUPPORT(SDF_CreateFile) NOTSUPPORT(SDF_ReadFile) NOTSUPPORT(SDF_WriteFile) NOTSUPPORT(SDF_DeleteFile)
/* RSA */
NOTSUPPORT(SDF_ExportSignPublicKey_RSA) NOTSUPPORT(SDF_ExportEncPublicKey_RSA)
NOTSUPPORT(SDF_ExportSignPublicKey_RSAEx) NOTSUPPORT(SDF_ExportEncPublicKey_RSAEx)
NOTSUPPORT(SDF_GenerateKeyPair_RSA) NOTSUPPORT(SDF_GenerateKeyPair_RSAEx)
NOTSUPPORT(SDF_ExternalPublicKeyOperation_RSA) NOTSUPPORT(SDF_ExternalPublicKeyOperation_RSAEx)
NOTSUPPORT(SDF_ExternalPrivateKeyOperation_RSA) NOTSUPPORT(SDF_ExternalPrivateKeyOperation_RSAEx)
NOTSUPPORT(SDF_InternalPublicKeyOperation_RSA) NOTSUPPORT(SDF_InternalPublicKeyOperation_RSA_Ex)
NOTSUPPORT(SDF_InternalPrivateKeyOperation_RSA) NOTSUPPORT(SDF_InternalPrivateKeyOperation_RSA_Ex)
NOTSUPPORT(SWCSM_GenerateRSAKeyPair) NOTSUPPORT(SWCSM_InputRSAKeyPair) NOTSUPPORT(SWCSM_InputRSAKeyPair_Ex)
NOTSUPPORT(SWCSM_DestroyRSAKeyPair)
/* SM2 (ECC) */
NOTSUPPORT(SDF_ExportSignPublicKey_ECC) NOTSUPPORT(SDF_ExportEncPublicKey_ECC) NOTSUPPORT(SDF_GenerateKeyPair_ECC)
NOTSUPPORT(SDF_InternalEncrypt_ECC) NOTSUPPORT(SDF_InternalDecrypt_ECC)
NOTSUPPORT(SDF_ExternalEncrypt_ECC) NOTSUPPORT(SDF_ExternalDecrypt_ECC)
NOTSUPPORT(SDF_InternalSign_ECC_Ex) NOTSUPPORT(SDF_InternalVerify_ECC_Ex)
NOTSUPPORT(SDF_ExternalSign_ECC) NOTSUPPORT(SDF_ExternalVerify_ECC)
NOTSUPPORT(SWCSM_GenerateECCKeyPair) NOTSUPPORT(SWCSM_ImportECCKeyPair) NOTSUPPORT(SWCSM_DestroyECCKeyPair)
/* session keys and symmetric */
NOTSUPPORT(SDF_GenerateKeyWithIPK_ECC) NOTSUPPORT(SDF_ImportKeyWithISK_ECC) NOTSUPPORT(SDF_ImportKey)
NOTSUPPORT(SDF_DestroyKey) NOTSUPPORT(SDF_Encrypt) NOTSUPPORT(SDF_Decrypt)
