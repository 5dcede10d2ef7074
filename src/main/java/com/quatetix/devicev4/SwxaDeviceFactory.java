/*
 * Keeps one process-wide ISDSCrypto that is built lazily by whichever getInstance overload runs
 * first. Each overload resolves a factory class by name, creates it through its no-argument
 * constructor, and passes its own arguments to that factory's matching getInstance. Once the
 * shared object exists, later calls return it and ignore their arguments. releaseInstance destroys
 * the object and clears the field, so the next getInstance builds a new one, possibly from
 * different settings.
 */
package com.quatetix.devicev4;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.api.ISDSCryptoFactory;
import com.quatetix.devicev4.api.ISDSCryptoInternal;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.bean.HSMInfo;
import com.quatetix.devicev4.log.CryptoLogger;
import com.quatetix.net.log.logging.Level;
import com.quatetix.net.log.logging.Logger;

import java.io.InputStream;
import java.util.List;

public class SwxaDeviceFactory {
	private static Logger logger = CryptoLogger.logger;
	/**
	 * Must be volatile for the double-checked locking below: a thread that reads it outside the
	 * lock must see a fully constructed object, not one still being built.
	 */
	private static volatile ISDSCrypto instance = null;
	/**
	 * Factory class used when a caller gives no name, or gives null or an empty string.
	 */
	private static volatile String DEVICE_FACTORY_NAME = "com.quatetix.devicev4.crypto_hsm.SDSCryptoFactory";
	
	/**
	 * Never creates anything: returns null before the first successful getInstance and after
	 * releaseInstance.
	 */
	public static ISDSCrypto getExistInstance() {
		return instance;
	}
	
	public static ISDSCrypto getInstance() throws CryptoException {
		// Checked once without the lock for speed, then again inside it, so two racing threads
		// build only one instance.
		if (instance == null) {
			synchronized (SwxaDeviceFactory.class) {
				if (instance == null) {
					// The field is written only after the factory returns. If the factory throws,
					// the field stays null and the next call tries again.
					instance = SwxaDeviceFactory.getCryptoFactory(DEVICE_FACTORY_NAME).getInstance();
					// The name is written only when FINE is enabled, though the message itself
					// goes out at info.
					if(logger.isLoggable(Level.FINE)){
						logger.info("deviceFactoryName="+DEVICE_FACTORY_NAME);
					}
				}
			}
		}
		return instance;
	}
	
	/**
	 * A null or empty deviceFactoryName falls back to DEVICE_FACTORY_NAME.
	 */
	public static ISDSCrypto getInstance(String deviceFactoryName) throws CryptoException {
		if (instance == null) {
			synchronized (SwxaDeviceFactory.class) {
				if (instance == null) {
					if(deviceFactoryName == null || deviceFactoryName.length() == 0) {
						deviceFactoryName = DEVICE_FACTORY_NAME;
					}
					if(logger.isLoggable(Level.FINE)){
						logger.info("deviceFactoryName="+deviceFactoryName);
					}
					instance = SwxaDeviceFactory.getCryptoFactory(deviceFactoryName).getInstance();
				}
			}
		}
		return instance;
	}

	/**
	 * userConfigFile is handed unchanged to the factory, and is logged only under FINE.
	 */
	public static ISDSCrypto getInstance(String deviceFactoryName, String userConfigFile) throws CryptoException {
		if (instance == null) {
			synchronized (SwxaDeviceFactory.class) {
				if (instance == null) {
					if(deviceFactoryName == null || deviceFactoryName.length() == 0) {
						deviceFactoryName = DEVICE_FACTORY_NAME;
					}
					if(logger.isLoggable(Level.FINE)){
						logger.info("deviceFactoryName="+deviceFactoryName);
						logger.info("userConfigFile="+userConfigFile);
					}
					instance = SwxaDeviceFactory.getCryptoFactory(deviceFactoryName).getInstance(userConfigFile);
				}
			}
		}
		return instance;
	}
	
	public static ISDSCrypto getInstance(InputStream iniInputStream) throws CryptoException {
		// This check runs before the instance test, so a null stream throws even when an instance
		// already exists.
		if (iniInputStream == null) {
			throw new CryptoException("iniInputStream cannot be null.");
		}
		if (instance == null) {
			synchronized (SwxaDeviceFactory.class) {
				if (instance == null) {
					instance = SwxaDeviceFactory.getCryptoFactory(DEVICE_FACTORY_NAME).getInstance(iniInputStream);
				}
			}
		}
		return instance;
	}

	/**
	 * The three passwords go straight to the default factory and are never logged.
	 */
	public static ISDSCrypto getInstance(String loginPass, String keyStorePass, String trustStorePass) throws CryptoException {
		if (instance == null) {
			synchronized (SwxaDeviceFactory.class) {
				if (instance == null) {
					instance = SwxaDeviceFactory.getCryptoFactory(DEVICE_FACTORY_NAME).getInstance(loginPass, keyStorePass, trustStorePass);
					if (logger.isLoggable(Level.FINE)) {
						logger.info("deviceFactoryName=" + DEVICE_FACTORY_NAME);
					}
				}
			}
		}
		return instance;
	}
	public static ISDSCrypto getInstance(String deviceFactoryName, String loginPass, String keyStorePass, String trustStorePass) throws CryptoException {
		if (instance == null) {
			synchronized (SwxaDeviceFactory.class) {
				if (instance == null) {
					if (deviceFactoryName == null || deviceFactoryName.length() == 0) {
						deviceFactoryName = DEVICE_FACTORY_NAME;
					}
					if (logger.isLoggable(Level.FINE)) {
						logger.info("deviceFactoryName=" + deviceFactoryName);
					}
					instance = SwxaDeviceFactory.getCryptoFactory(deviceFactoryName).getInstance(loginPass, keyStorePass, trustStorePass);
				}
			}
		}
		return instance;
	}
	/**
	 * All four values after the factory name reach the factory in the same order they arrive.
	 */
	public static ISDSCrypto getInstance(String deviceFactoryName, String userConfigFile, String loginPass, String keyStorePass, String trustStorePass) throws CryptoException {
		if (instance == null) {
			synchronized (SwxaDeviceFactory.class) {
				if (instance == null) {
					if (deviceFactoryName == null || deviceFactoryName.length() == 0) {
						deviceFactoryName = DEVICE_FACTORY_NAME;
					}
					if (logger.isLoggable(Level.FINE)) {
						logger.info("deviceFactoryName=" + deviceFactoryName);
						logger.info("userConfigFile=" + userConfigFile);
					}
					instance = getCryptoFactory(deviceFactoryName).getInstance(userConfigFile, loginPass, keyStorePass, trustStorePass);
				}
			}
		}
		return instance;
	}
	/**
	 * hsmInfo and poolSize only matter on the call that creates the instance; afterwards they are
	 * ignored.
	 */
	public static ISDSCrypto getInstance(HSMInfo hsmInfo, int poolSize) throws CryptoException {
		if(instance == null) {
			synchronized(SwxaDeviceFactory.class) {
				if(instance == null) {
					instance = getCryptoFactory(DEVICE_FACTORY_NAME).getInstance(hsmInfo, poolSize);
				}
			}
		}
		return instance;
	}
	/**
	 * Same as the single-HSMInfo overload, but the default factory receives the whole list.
	 */
	public static ISDSCrypto getInstance(List<HSMInfo> hsmInfoList, int poolSize) throws CryptoException {
		if(instance == null) {
			synchronized (SwxaDeviceFactory.class) {
				if(instance == null) {
					instance = getCryptoFactory(DEVICE_FACTORY_NAME).getInstance(hsmInfoList, poolSize);
				}
			}
		}
		return instance;
	}
	
	/**
	 * Uses the class lock that the getInstance blocks also take, so a release cannot interleave
	 * with a creation.
	 */
	public static synchronized void releaseInstance() {
		if(instance != null) {
			// If destroyCrypto throws a CryptoException, it is logged and printed but not
			// rethrown, so release always goes on to clear the field.
			try {
				((ISDSCryptoInternal)instance).destroyCrypto();
			} catch (CryptoException e) {
				if (logger.isLoggable(Level.SEVERE)){
					logger.severe("Device initialization failed:"+e.getMessage());				
				}
				e.printStackTrace();
			}
		}
		// Cleared even when destroy failed, so the next getInstance builds a new instance.
		instance = null;
	}

	@SuppressWarnings("rawtypes")
	private static ISDSCryptoFactory getCryptoFactory(String deviceFactoryName) throws CryptoException {
		Class cryptoFactory = null;
		try {
			// Throws a CryptoException carrying the message text of a missing class.
			cryptoFactory = Class.forName(deviceFactoryName);
		} catch (ClassNotFoundException e) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.severe("Reflex class railed:cannot find[" + deviceFactoryName +"]class"+e.getMessage());
			}
			throw new CryptoException("Reflex class railed:cannot find[" + deviceFactoryName +"]class"+e.getMessage());
		}
		Object object = null;
		try {
			// Needs an accessible no-argument constructor. Both failure kinds become a
			// CryptoException that keeps the cause.
			object = cryptoFactory.newInstance();
		} catch (InstantiationException e) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.severe("Instantiate factory failed:[" + deviceFactoryName +"]"+e.getMessage());
			}
			throw new CryptoException("Instantiate factory failed:[" + deviceFactoryName +"]"+e.getMessage(), e);
		} catch (IllegalAccessException e) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.severe("Instantiate factory failed:[" + deviceFactoryName +"]"+e.getMessage());
			}
			throw new CryptoException("Instantiate factory failed:[" + deviceFactoryName +"]"+e.getMessage(), e);
		}
		// A loaded class that does not implement ISDSCryptoFactory fails here with an unchecked
		// ClassCastException rather than a CryptoException.
		ISDSCryptoFactory df = (ISDSCryptoFactory) object;
		return df;
	}

}
