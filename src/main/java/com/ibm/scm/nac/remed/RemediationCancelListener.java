package com.ibm.scm.nac.remed;

import java.util.EventListener;

/**
 * Implemented by a {@link Remediator} to provide cancel support.
 */
public interface RemediationCancelListener extends EventListener {

    /**
     * Should indicate if the {@link Remediator} supports being canceled.
     * 
     * @return true if the {@link Remediator} instance can be canceled
     */
    boolean cancelSupported();

    /**
     * Called to indicate to the {@link Remediator} that is should cancel the remediation ASAP.
     */
    void cancel();

    /**
     * Returns an indication whether the operation was actually canceled.
     * 
     * @return true if the operation was canceled by a call to {@link #cancel}
     */
    boolean wasCancelled();

}
