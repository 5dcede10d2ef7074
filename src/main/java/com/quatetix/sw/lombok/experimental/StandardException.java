/*
 * Annotation for types, kept only in source. Its access element takes a Lombok AccessLevel and
 * defaults to PUBLIC.
 */
package com.quatetix.sw.lombok.experimental;

import lombok.AccessLevel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.SOURCE)
public @interface StandardException {
	AccessLevel access() default AccessLevel.PUBLIC;
}
