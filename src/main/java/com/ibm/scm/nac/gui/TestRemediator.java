/*
 * Drives a RemediationProgressUI through a fixed scripted run lasting about ten seconds. It first
 * lists each posture element as detail text, then steps a counter from 0 to 100 with a pause at
 * each step, switching the progress bar to indeterminate at step 25 and back to determinate at
 * step 50. cancel may be called from another thread: it sets a flag under a dedicated lock that
 * the loop reads after every step, and when the loop sees the flag, the run waits one second,
 * marks itself cancelled and stops.
 */
package com.ibm.scm.nac.gui;

import com.ibm.scm.nac.common.PostureElement;
import com.ibm.scm.nac.common.PostureUtils;
import com.ibm.scm.nac.remed.RemediationException;
import com.ibm.scm.nac.remed.RemediationProgressUI;
import com.ibm.scm.nac.remed.Remediator;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Test remediator that simulates a remediation run with progress updates and cancel support.
 *
 */
public class TestRemediator extends Remediator {

	/**
	 * Guards cancelRequested, which cancel writes from another thread and the remediation loop
	 * reads.
	 */
	private Object cancelRequestLock = new Object();
    private boolean cancelRequested;
    private boolean cancelled;
    
	public TestRemediator() {
		super();
	}

	
	public void init(Properties initParms) {
		System.err.println("Inited");

	}

	
	public void unload() {
		System.err.println("Unloaded");

	}

	public void remediate(RemediationProgressUI ui, Map userData, List postureData)
			throws RemediationException {
	    // Both flags are reset at the start, so the same instance can run again after a cancelled
	    // run.
	    cancelled = false; 
	    synchronized (this.cancelRequestLock) {
	    	this.cancelRequested = false;
		}
		ui.setStatusText("Beginning remediation");
		Iterator iter = postureData.iterator();
		while (iter.hasNext()) {
			PostureElement element = (PostureElement) iter.next();
			ui.addDetailText(PostureUtils.elementToString(element));
		}
		
		ui.setDeterminate(0,100);
		// The loop makes 101 passes with a 100 ms sleep each, about 10.1 seconds when not
		// cancelled. At i=50 determinate mode resumes with the bar already at 50 of 100.
		for (int i=0;i<=100;i++) {
			try {
				Thread.sleep(100);
				
				if (i==25) {
					ui.setStatusText("Running in indeteminate mode");
					ui.setIndeterminate();
				}
				else if (i==50) {
					ui.addDetailText("Running in to deteminate mode");
					ui.setDeterminate(i,100);
				}
					
				ui.setProgress(i);
				ui.addDetailText("Performing step: " + i );
				
			} catch (InterruptedException e) {
			}

		    boolean canc;

		    // The flag is copied under the lock and acted on outside it, so cancel is never
		    // blocked by the one-second doCancel pause.
		    synchronized (this.cancelRequestLock) {
		    	canc = this.cancelRequested;
		    } // synchronized (this.cancelRequestLock)
			if (canc) {
			    ui.setStatusText("Beginning Cancel...");
			    this.doCancel();
			    ui.setStatusText("Cancel Complete");
			    break;
			}
		
		}
	}
	
	/**
	 * The one-second sleep stands in for cleanup work; cancelled becomes true only after it, so
	 * wasCancelled reports false until the cancel has finished.
	 */
	private void doCancel() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		this.cancelled = true;
	}

	public boolean isCancellable() {
		return true;
	}

	/**
	 * Delegates to isCancellable, so both always return true.
	 */
	public boolean cancelSupported() {
		return isCancellable();
	}

	public void cancel() {
	    synchronized (this.cancelRequestLock) {
	    	this.cancelRequested = true;
		} // synchronized (this.cancelRequestLock)
	}


	public boolean wasCancelled() {
		return this.cancelled;
	}

}
