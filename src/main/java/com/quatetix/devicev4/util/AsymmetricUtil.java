/*
 * isRSA and isSM2 each return true for five listed identifier values and false for all others; the
 * two sets share no value.
 */
package com.quatetix.devicev4.util;

public class AsymmetricUtil {
	public static boolean isRSA(int algorithmIdentifier) {
		
		switch (algorithmIdentifier) {
		case 0x00000004:
		case 0x00000025:
		case 0x00010000:
		case 0x00010100:
		case 0x00010200:
			return true;
		default:
			return false;
		}
	}
	
	public static boolean isSM2(int algorithmIdentifier) {
		
		switch (algorithmIdentifier) {
		case 0x00000003:
		case 0x00000020:
		case 0x00020000:
		case 0x00020100:
		case 0x00020400:
			return true;
		default:
			return false;
		}
	}
}
