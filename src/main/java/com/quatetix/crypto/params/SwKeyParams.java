package com.quatetix.crypto.params;

/**
 * Where a key lives: its index and type on the device (index 0 for a key outside it), its size and
 * the HSM that holds it.
 */
public interface SwKeyParams {
    int getKeyIndex();

    int getKeyType();

    int getBits();

    String getHsmIP();
}
