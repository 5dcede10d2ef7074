/*
 * Carries key-generation inputs: a random source, a strength value, and an optional HSM key
 * reference and HSM address. A strength of 65536 or more also yields an HsmKeyParameter.
 */
package com.quatetix.crypto;

import com.quatetix.jcajce.provider.hsm.HsmKeyParameter;

import java.security.SecureRandom;

public class KeyGenerationParameters
{
	private SecureRandom random;
	private int strength;
	private HsmKeyParameter hsmKeyParameter;
	private String hsmIP;

	public KeyGenerationParameters(SecureRandom random, int strength)
	{
		this.random = random;
		this.strength = strength;

		// values of 65536 and above carry an HSM key index in the upper 16 bits
		if (this.strength >= 65536) {
			// For a strength of 196864 (0x30100) the index is 3; the full value, upper bits
			// included, stays in strength.
			int index = strength >> 16;
			this.hsmKeyParameter = new HsmKeyParameter(index, 0);
		}
	}

	/**
	 * Leaves random null and strength 0, so only the HSM parameter is set.
	 */
	public KeyGenerationParameters(HsmKeyParameter keyParameter) {
		this.hsmKeyParameter = keyParameter;
	}

	public SecureRandom getRandom()
	{
		return this.random;
	}

	public int getStrength()
	{
		return this.strength;
	}

	public void setStrength(int strength) {
		this.strength = strength;
	}

	public HsmKeyParameter getHsmKeyParameter() {
		return this.hsmKeyParameter;
	}

	public String getHsmIP() {
		return this.hsmIP;
	}
	public void setHsmIP(String ip) {
		this.hsmIP = ip;
	}
}
