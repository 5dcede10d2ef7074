/*
 * Marker annotation for types; SOURCE retention means the compiler discards it, so it never
 * reaches class files.
 */
package com.quatetix.sw.lombok.experimental;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.SOURCE)
public @interface Helper {}
