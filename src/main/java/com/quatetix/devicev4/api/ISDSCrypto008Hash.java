package com.quatetix.devicev4.api;

/**
 * This interface encapsulates all Hash cryptographic operations
 */
public interface ISDSCrypto008Hash {

    // ========== Hash operations ==========

    /**
     * @param hashMethod Algorithm for hash
     * @param signerID   User ID for SM2 pre-processing
     * @param pubkey     SM2 signature public key for SM2 pre-processing
     * @param data       Original data to be hashed
     */
    byte[] hash(int hashMethod, byte[] signerID, byte[] pubkey, byte[] data) throws CryptoException;

    /**
     * Only hashInit takes pubkey. hashUpdate and hashFinal pass hashMethod and signerID again, so
     * those must match the init call.
     */
    byte[] hashInit(int hashMethod, byte[] signerID, byte[] pubkey) throws CryptoException;

    byte[] hashUpdate(int hashMethod, byte[] signerID, byte[] data) throws CryptoException;

    byte[] hashFinal(int hashMethod, byte[] signerID) throws CryptoException;
}
