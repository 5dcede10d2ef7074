/*
 * Unchecked exception that the engines and signers throw, adding cause-carrying constructors to
 * BouncyCastle's.
 */
package com.quatetix.crypto;

/**
 * BouncyCastle's unchecked crypto exception with a cause.
 */
public class RuntimeCryptoException extends org.bouncycastle.crypto.RuntimeCryptoException {
    private static final long serialVersionUID = 1L;

    public RuntimeCryptoException() {
    }

    public RuntimeCryptoException(String message) {
        super(message);
    }

    public RuntimeCryptoException(String message, Throwable cause) {
        // The cause is attached by initCause after super(message), which leaves it unset;
        // Throwable allows initCause only once.
        super(message);
        initCause(cause);
    }

    public RuntimeCryptoException(Throwable cause) {
        super(cause == null ? null : cause.toString());
        initCause(cause);
    }
}
