/*
 * Checked exception for remediation failures, built with no text, with a message, or with a
 * message and its cause.
 */
package com.ibm.scm.nac.remed;

/**
 * Exception thrown by a {@link Remediator}.
 */
public class RemediationException extends Exception {

    public RemediationException() {
        super();
    }

    public RemediationException(String message) {
        super(message);
    }

    public RemediationException(String message, Throwable cause) {
        super(message, cause);
    }

}
