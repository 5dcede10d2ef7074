/*
 * Maps characters to byte indexes in an alphabet of some radix, and back.
 */
package com.quatetix.crypto;

public abstract interface AlphabetMapper
{
  public abstract int getRadix();

  public abstract byte[] convertToIndexes(char[] chars);

  public abstract char[] convertToChars(byte[] indexes);
}
