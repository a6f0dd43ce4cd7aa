package com.ibm.scm.nac.remed;

import java.util.EventListener;

/**
 * Allows a caller to listen for events from a {@link RemediationProgressUI} plugin.
 */
public interface RemediationProgressUIListener extends EventListener {

    /**
     * Called when the RemediationProgressUI is closed by the user or some other event.
     */
    void progressUIClosed();

}
