/*
 * Deprecated marker annotation; with no Retention given, it keeps the default CLASS retention.
 */
package com.quatetix.sw.lombok.experimental;

@Deprecated
public @interface var_ {}
