/*
 * Fixed log levels ordered by int value: handlers and loggers pass a record whose value reaches
 * their limit, with ALL letting everything through and OFF blocking everything.
 */
package com.quatetix.net.log.logging;

/**
 * Log levels with the int values of java.util.logging. The constants are singletons, so levels may
 * be compared with ==.
 */
public class Level {

	/**
	 * MAX_VALUE puts OFF above every record level, and ALL at MIN_VALUE sits at or below every
	 * one.
	 */
	public static final Level OFF = new Level("OFF", Integer.MAX_VALUE);
	public static final Level SEVERE = new Level("SEVERE", 1000);
	public static final Level WARNING = new Level("WARNING", 900);
	public static final Level INFO = new Level("INFO", 800);
	public static final Level CONFIG = new Level("CONFIG", 700);
	public static final Level FINE = new Level("FINE", 500);
	public static final Level FINER = new Level("FINER", 400);
	public static final Level FINEST = new Level("FINEST", 300);
	public static final Level ALL = new Level("ALL", Integer.MIN_VALUE);

	private final String name;
	private final int value;

	/**
	 * The constructor is private, so the nine constants are the only instances and == comparison
	 * works.
	 */
	private Level(String name, int value) {
		this.name = name;
		this.value = value;
	}

	public int intValue() {
		return value;
	}

	@Override
	public String toString() {
		return name;
	}
}
