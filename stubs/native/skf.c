/*
 * Plain stand-in for the SKF (GM/T 0016) token library libsplitskf.so, which
 * sds.skf.jna.SKFInterface loads (SKFCrypto); not a token, and it does no crypto. It lists one
 * device and one application, connects to the device, opens and closes them, and accepts the
 * default PIN of [Device] pin (12345678) and no other. Every other function of SKFInterface answers
 * SAR_NOTSUPPORTYETERR, GM/T 0016's "not supported".
 */
#include <string.h>

#define SAR_OK 0
#define SAR_NOTSUPPORTYETERR 0x0A000003
#define SAR_BUFFER_TOO_SMALL 0x0A000020
#define SAR_PIN_INCORRECT 0x0A000024

/* Name lists are NUL-separated and end with a second NUL. */
static const char DEVICES[] = "SKF stand-in\0", APPLICATIONS[] = "stand-in app\0";
/* Handles only need to be distinct and not null. */
static char device, application;

static int list(const char *names, unsigned int size, char *out, unsigned int *pulSize)
{
	if (out && *pulSize < size)
		return SAR_BUFFER_TOO_SMALL;
	if (out)
		memcpy(out, names, size);
	*pulSize = size;
	return SAR_OK;
}

int SKF_EnumDev(int bPresent, char *szNameList, unsigned int *pulSize)
{
	return list(DEVICES, sizeof DEVICES, szNameList, pulSize);
}

int SKF_ConnectDev(const char *szName, void **phDev) { *phDev = &device; return SAR_OK; }
int SKF_DisConnectDev(void *hDev) { return SAR_OK; }

int SKF_EnumApplication(void *hDev, char *szAppNameList, unsigned int *pulSize)
{
	return list(APPLICATIONS, sizeof APPLICATIONS, szAppNameList, pulSize);
}

int SKF_OpenApplication(void *hDev, const char *szAppName, void **phApplication)
{
	*phApplication = &application;
	return SAR_OK;
}

int SKF_CloseApplication(void *hApplication) { return SAR_OK; }

/* It never locks: after a wrong PIN ten tries are left. */
int SKF_VerifyPIN(void *hApplication, unsigned int ulPINType, const char *szPIN, unsigned int *pulRetryCount)
{
	if (szPIN && strcmp(szPIN, "12345678") == 0)
		return SAR_OK;
	*pulRetryCount = 10;
	return SAR_PIN_INCORRECT;
}

/* Returns a string, which cannot carry the code: the caller gets null. */
const char *SKF_GetVersion(void) { return NULL; }

#define NOTSUPPORT(f) int f(void) { return SAR_NOTSUPPORTYETERR; }
/* device */
NOTSUPPORT(SKF_WaitForDevEvent) NOTSUPPORT(SKF_CancelWaitForDevEvent) NOTSUPPORT(SKF_GetDevState)
NOTSUPPORT(SKF_SetLabel) NOTSUPPORT(SKF_GetDevInfo) NOTSUPPORT(SKF_LockDev) NOTSUPPORT(SKF_UnlockDev)
NOTSUPPORT(SKF_Transmit) NOTSUPPORT(SKF_ChangeDevAuthKey) NOTSUPPORT(SKF_DevAuth)
/* PIN and applications */
NOTSUPPORT(SKF_ChangePIN) NOTSUPPORT(SKF_GetPINInfo) NOTSUPPORT(SKF_ClearSecureState)
NOTSUPPORT(SKF_CreateApplication) NOTSUPPORT(SKF_DeleteApplication)
/* files and containers */
NOTSUPPORT(SKF_CreateFile) NOTSUPPORT(SKF_DeleteFile) NOTSUPPORT(SKF_EnumFiles) NOTSUPPORT(SKF_GetFileInfo)
NOTSUPPORT(SKF_ReadFile) NOTSUPPORT(SKF_WriteFile) NOTSUPPORT(SKF_CreateContainer) NOTSUPPORT(SKF_DeleteContainer)
NOTSUPPORT(SKF_OpenContainer) NOTSUPPORT(SKF_CloseContainer) NOTSUPPORT(SKF_EnumContainer)
NOTSUPPORT(SKF_GetContainerType) NOTSUPPORT(SKF_ImportCertificate) NOTSUPPORT(SKF_ExportCertificate)
/* random, RSA and ECC */
NOTSUPPORT(SKF_GenRandom) NOTSUPPORT(SKF_GenExtRSAKey) NOTSUPPORT(SKF_GenRSAKeyPair) NOTSUPPORT(SKF_ImportRSAKeyPair)
NOTSUPPORT(SKF_RSASignData) NOTSUPPORT(SKF_RSAVerify) NOTSUPPORT(SKF_RSAExportSessionKey)
NOTSUPPORT(SKF_ExtRSAPubKeyOperation) NOTSUPPORT(SKF_ExtRSAPriKeyOperation) NOTSUPPORT(SKF_GenECCKeyPair)
NOTSUPPORT(SKF_ImportECCKeyPair) NOTSUPPORT(SKF_ECCSignData) NOTSUPPORT(SKF_ECCVerify)
NOTSUPPORT(SKF_ECCExportSessionKey) NOTSUPPORT(SKF_ExtECCEncrypt) NOTSUPPORT(SKF_ExtECCDecrypt)
NOTSUPPORT(SKF_ExtECCSign) NOTSUPPORT(SKF_ExtECCVerify) NOTSUPPORT(SKF_GenerateAgreementDataWithECC)
NOTSUPPORT(SKF_GenerateAgreementDataAndKeyWithECC) NOTSUPPORT(SKF_GenerateKeyWithECC) NOTSUPPORT(SKF_ExportPublicKey)
NOTSUPPORT(SKF_ImportSessionKey) NOTSUPPORT(SKF_ECCDecrypt) NOTSUPPORT(SKF_RSADecrypt)
/* symmetric, digest and MAC */
NOTSUPPORT(SKF_SetSymmKey) NOTSUPPORT(SKF_EncryptInit) NOTSUPPORT(SKF_Encrypt) NOTSUPPORT(SKF_EncryptUpdate)
NOTSUPPORT(SKF_EncryptFinal) NOTSUPPORT(SKF_DecryptInit) NOTSUPPORT(SKF_Decrypt) NOTSUPPORT(SKF_DecryptUpdate)
NOTSUPPORT(SKF_DecryptFinal) NOTSUPPORT(SKF_DigestInit) NOTSUPPORT(SKF_Digest) NOTSUPPORT(SKF_DigestUpdate)
NOTSUPPORT(SKF_DigestFinal) NOTSUPPORT(SKF_MacInit) NOTSUPPORT(SKF_Mac) NOTSUPPORT(SKF_MacUpdate)
NOTSUPPORT(SKF_MacFinal) NOTSUPPORT(SKF_CloseHandle)
/* post-quantum, which SKFInterface also looks up here */
NOTSUPPORT(swpqcrystals_kyber_keypair)
