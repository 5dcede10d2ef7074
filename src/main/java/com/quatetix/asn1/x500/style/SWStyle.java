package com.quatetix.asn1.x500.style;

import org.bouncycastle.asn1.x500.style.BCStyle;

/**
 * X.500 name style of this provider; the attribute types are BouncyCastle's.
 */
public class SWStyle extends BCStyle {
}
