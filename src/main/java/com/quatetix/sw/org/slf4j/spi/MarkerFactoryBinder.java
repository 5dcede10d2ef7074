package com.quatetix.sw.org.slf4j.spi;

import org.slf4j.IMarkerFactory;

/**
 * The binding of {@link MarkerFactory} class with an actual instance of {@link IMarkerFactory}
 * is performed using information returned by the <code>MarkerFactoryBinder</code>.
 */
public interface MarkerFactoryBinder {
  
  /**
   * Return the {@link IMarkerFactory} instance that
   * {@link MarkerFactory} class should bind to.
   * 
   * @return the IMarkerFactory instance that
   * {@link MarkerFactory} class should bind to.
   */
  public IMarkerFactory getMarkerFactory();
  
  /**
   * The String form of the {@link IMarkerFactory} object that this 
   * <code>MarkerFactoryBinder</code> instance is intended to return.
   * 
   * <p>
   * This method allows the developer to interrogate this binder's intention
   * which may be different from the {@link IMarkerFactory} instance it is able to
   * yield in practice. The discrepency should only occur in case of errors.
   * 
   * @return the class name of the intended {@link IMarkerFactory} instance
   */
  public String getMarkerFactoryClassStr();

}
