/*
 * Plain stand-in for the post-quantum library libswpqcrystals.so, which
 * sds.lib_jna.jna.PostQuantumLocal loads (LIBJNA0018Crypto); it does no ML-KEM or ML-DSA, so
 * each of its functions answers an error, the SDF "not supported" code SDR_NOTSUPPORT.
 */
#define NOTSUPPORT(f) int f(void) { return 0x01000002; }
NOTSUPPORT(swpqcrystals_ml_kem_keypair) NOTSUPPORT(swpqcrystals_ml_kem_enc) NOTSUPPORT(swpqcrystals_ml_kem_dec)
NOTSUPPORT(swpqcrystals_ml_dsa_keypair) NOTSUPPORT(swpqcrystals_ml_dsa_prehash_signature)
NOTSUPPORT(swpqcrystals_ml_dsa_prehash_verify)
