/*
 * Checked exception that holds only a message, with no cause or extra fields.
 */
package com.quatetix.pkix.tsp;

public class PartialHashTreeVerificationException extends Exception {
    public PartialHashTreeVerificationException(String message) {
        super(message);
    }
}
