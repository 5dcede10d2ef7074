package com.quatetix.crypto.generators;

/**
 * RSA key pair generator; the device generators extend it with their own init and generateKeyPair.
 */
public class RSAKeyPairGenerator
{
}
