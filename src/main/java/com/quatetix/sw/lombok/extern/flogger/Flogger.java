/*
 * Marker annotation for types that takes no elements and is discarded after compilation.
 */
package com.quatetix.sw.lombok.extern.flogger;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface Flogger {}
