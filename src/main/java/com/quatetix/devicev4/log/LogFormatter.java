package com.quatetix.devicev4.log;

/**
 * The device logger's formatter: the same one-line format as the network layer's.
 */
public class LogFormatter extends com.quatetix.net.log.LogFormatter {
}
