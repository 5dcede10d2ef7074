package com.quatetix.sw.org.slf4j.helpers;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;
import org.slf4j.helpers.NOPLogger;

/**
 * NOPLoggerFactory is an trivial implementation of {@link ILoggerFactory}
 * which always returns the unique instance of NOPLogger.
 */
public class NOPLoggerFactory implements ILoggerFactory {

  public NOPLoggerFactory() {
    // nothing to do
  }
  
  /**
   * Always return the {@link NOPLogger#NOP_LOGGER} instance.
   */
  public Logger getLogger(String name) {
    // The name is ignored, even when null; every caller shares the one NOP_LOGGER instance.
    return NOPLogger.NOP_LOGGER;
  }

}
