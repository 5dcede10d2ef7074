/*
 * Type-level annotation that exists only in source, carrying a single optional string element
 * named topic.
 */
package com.quatetix.sw.lombok.extern.java;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface Log {
	String topic() default "";
}
