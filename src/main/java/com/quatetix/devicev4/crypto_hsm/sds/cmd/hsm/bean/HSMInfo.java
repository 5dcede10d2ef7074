/*
 * Holds what is needed to reach and log in to one network HSM. The address, timeouts and heartbeat
 * go to DeviceInfo through the constructor. The password stays here, while the login protocol and
 * TLS settings start at defaults and change through setters. HSMSocket reads the password and
 * login protocol when it logs in. Only ip and port decide identity, so neither the password nor
 * any SSL field affects equals or hashCode.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.bean;

import com.quatetix.net.bean.DeviceInfo;

/**
 * One [HSMn] entry of swsds.ini: the device address with its login password and protocol, and the
 * [SSL] settings copied into every entry. Two entries are the same HSM when ip and port agree.
 */
public class HSMInfo extends DeviceInfo {

	/**
	 * Fixed at construction, with no setter; HSMSocket sends a null password as a zero-length
	 * field.
	 */
	private String passwd;
	/**
	 * Sent as the first int of the login command; it keeps this default unless setLoginProtocol is
	 * called before login.
	 */
	private int loginProtocol = 0x01000000;
	/**
	 * False until setSsl is called; the TLS strings below stay null until their own setters run.
	 */
	private boolean ssl;
	private String jsseProvider;
	private String jceProvider;
	private String keyManagerType;
	private String trustManagerType;
	private String protocol;
	private String keyStore;
	private String keyStoreType;
	private String keyStorePassword;
	private String trustKeyStore;
	private String trustKeyStoreType;
	private String trustKeyStorePassword;
	private String encryptKeyStore;
	private String encryptKeyStoreType;
	private String encryptKeyStorePassword;
	private String includeCipherSuiteFilter;
	private String excludeCipherSuiteFilter;

	public HSMInfo(int index, String ip, int port, String passwd, int connectTimeout, int serviceTimeout,
			int heartbeat) {
		super(index, ip, port, connectTimeout, serviceTimeout, heartbeat);
		this.passwd = passwd;
	}

	public String getPasswd() {
		return passwd;
	}

	public int getLoginProtocol() {
		return loginProtocol;
	}

	public void setLoginProtocol(int loginProtocol) {
		this.loginProtocol = loginProtocol;
	}

	public void setSsl(boolean ssl) {
		this.ssl = ssl;
	}

	public void setJsseProvider(String jsseProvider) {
		this.jsseProvider = jsseProvider;
	}

	public void setJceProvider(String jceProvider) {
		this.jceProvider = jceProvider;
	}

	public void setKeyManagerType(String keyManagerType) {
		this.keyManagerType = keyManagerType;
	}

	public void setTrustManagerType(String trustManagerType) {
		this.trustManagerType = trustManagerType;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public void setKeyStore(String keyStore) {
		this.keyStore = keyStore;
	}

	public void setKeyStoreType(String keyStoreType) {
		this.keyStoreType = keyStoreType;
	}

	public void setKeyStorePassword(String keyStorePassword) {
		this.keyStorePassword = keyStorePassword;
	}

	public void setTrustKeyStore(String trustKeyStore) {
		this.trustKeyStore = trustKeyStore;
	}

	public void setTrustKeyStoreType(String trustKeyStoreType) {
		this.trustKeyStoreType = trustKeyStoreType;
	}

	public void setTrustKeyStorePassword(String trustKeyStorePassword) {
		this.trustKeyStorePassword = trustKeyStorePassword;
	}

	public void setEncryptKeyStore(String encryptKeyStore) {
		this.encryptKeyStore = encryptKeyStore;
	}

	public void setEncryptKeyStoreType(String encryptKeyStoreType) {
		this.encryptKeyStoreType = encryptKeyStoreType;
	}

	public void setEncryptKeyStorePassword(String encryptKeyStorePassword) {
		this.encryptKeyStorePassword = encryptKeyStorePassword;
	}

	public void setIncludeCipherSuiteFilter(String includeCipherSuiteFilter) {
		this.includeCipherSuiteFilter = includeCipherSuiteFilter;
	}

	public void setExcludeCipherSuiteFilter(String excludeCipherSuiteFilter) {
		this.excludeCipherSuiteFilter = excludeCipherSuiteFilter;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof HSMInfo)) {
			return false;
		}
		HSMInfo other = (HSMInfo) o;
		// A null ip on this side gives false at once, whatever the other instance holds.
		return getPort() == other.getPort() && getIp() != null && getIp().equals(other.getIp());
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals. For example, ip "a" (hash 97) and port 1 give 97 *
		// 31 + 1 = 3008, and a null ip leaves just the port.
		return (getIp() == null ? 0 : getIp().hashCode()) * 31 + getPort();
	}
}
