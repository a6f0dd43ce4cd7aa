package com.ibm.scm.nac.remed;

/**
 * Defines the contract between a {@link RemediationUI} plug-in and a {@link Remediator} plug-in to provide progress
 * feedback to the end-user during a remediation. Individual {@link Remediator} plug-ins are responsible for calling
 * methods on the {@link RemediationProgressUI} instance to provide feedback to the end-user.
 */
public interface RemediationProgressUI {

    /**
     * Called by the client to show or hide the progress UI.
     * 
     * @param visible
     *            true to show the progress UI, false to hide it.
     */
    void setVisible(boolean visible);

    /**
     * Sets the listener to be asked to cancel the remediation.
     * 
     * @param listener
     *            the {@link RemediationCancelListener} to use for cancelling.
     */
    void setCancelListener(RemediationCancelListener listener);

    /**
     * Requests cancellation of the running remediation.
     */
    void cancelRemediation();

    /**
     * Called by the client before making multiple successive calls to {@link #setProgress(int)} to indicate a progress
     * indeterminate progress UI.
     */
    void setIndeterminate();

    /**
     * Called by the client before making multiple successive calls to {@link #setProgress(int)} to ensure a progress
     * determinate progress UI.
     * 
     * @param step
     *            the amount of progress to do before the progress UI is filled.
     * @param value
     *            the current value of the progress.
     */
    void setDeterminate(int step, int value);

    /**
     * Called by the client when a logical step in the remediation process is complete, to indicate the current progress
     * towards completion of a remediation.
     * 
     * @param percent
     *            a number from 0 to 100 indicating how much progress so far
     */
    void setProgress(int percent);

    /**
     * Called by the client indicate the start of a new logical step in the remediation process.
     * 
     * @param msg
     *            a string describing the remediation operation being performed in high level terms i.e.
     *            {@code "Configuring Microsoft SUS"}
     */
    void setStatusText(String msg);

    /**
     * Called by the client to provide a detailed message relating to the current logical step in the remediation
     * process.
     * 
     * @param details
     *            a detailed message.
     */
    void addDetailText(String details);

    /**
     * Called by the client to indicate the completion of a remediation process.
     */
    void setComplete();

    /**
     * Adds the specified listener to receive events from this {@link RemediationProgressUI}.
     * 
     * @param listener
     *            the {@link RemediationProgressUIListener} to add
     */
    void addRemediationProgressUIListener(RemediationProgressUIListener listener);

    /**
     * Removes the specified listener.
     * 
     * @param listener
     *            the {@link RemediationProgressUIListener} to remove.
     */
    void removeRemediationProgressUIListener(RemediationProgressUIListener listener);
}
