/*
 * Checked exception that holds only a message, with no cause or extra fields.
 */
package com.quatetix.pkix.tsp;

public class ArchiveTimeStampValidationException extends Exception {
    public ArchiveTimeStampValidationException(String message) {
        super(message);
    }
}
