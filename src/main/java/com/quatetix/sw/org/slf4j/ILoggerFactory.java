package com.quatetix.sw.org.slf4j;

import org.slf4j.Logger;

/**
 * <code>ILoggerFactory</code> instances manufacture {@link Logger}.
 *
 * <p><code>ILoggerFactory</code> implementations are expected to be thread-safe.
 *
 * @see Logger
 */
public interface ILoggerFactory {

  /**
   * Return an appropriate {@link Logger} instance by name.
   * 
   * <p>
   * Null-valued name arguments are considered invalid.
   * 
   * <p>
   * Certain extremely simple logging systems, e.g. NOP, may always return the
   * same logger instance regardless of the input name.
   * 
   * @param name
   *          the name of the Logger to return
   * @return a Logger instance
   */
  public Logger getLogger(String name);
}
