package com.ibm.scm.nac.remed;

import java.util.EventListener;

/**
 * Allows a remediation UI to ask for a scan to be initiated again.
 */
public interface RemediationScanListener extends EventListener {
    
    /**
     * Asks the client to scan again; RemediationUI.init receives this listener.
     */
    void requestScan();

}
