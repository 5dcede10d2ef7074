package com.quatetix.crypto.generators;

/**
 * EC key pair generator; the device generators extend it with their own init and generateKeyPair.
 */
public class ECKeyPairGenerator
{
}
