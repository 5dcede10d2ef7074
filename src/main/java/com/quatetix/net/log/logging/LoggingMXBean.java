/*
 * Management interface that lists logger names, reads or sets a named logger's level as a string,
 * and returns a logger's parent name.
 */
package com.quatetix.net.log.logging;

import java.util.List;

public interface LoggingMXBean
{
  public abstract List<String> getLoggerNames();

  public abstract String getLoggerLevel(String paramString);

  public abstract void setLoggerLevel(String paramString1, String paramString2);

  public abstract String getParentLoggerName(String paramString);
}
