package com.ibm.scm.nac.remed;

import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The base remediation plug in interface, as defined in the HC client plugin specification. Implementers of this
 * interface will be responsible for taking the remediation action defined by the {@link RemediationTarget} and
 * {@link RemediationAction} based abstractions communicated from the {@link RemediationUI} and the server
 * interface.<br>
 * In addition to providing remediation functionality base on the {@link RemediationTarget} and {@link RemediationAction}
 * abstractions associated with an analysis environment, an implementation of {@link Remediator} can be configured to
 * remediate remediation objects specified by a list of {@link RemediationItem}. This second model is for remediation
 * operation used in a break-glass situation, , a non-NAC event is performed by a plug-in, or other situations where an
 * analysis scan is not required to provide data needed to make a remediation decision. Each RemediationItem specifies
 * the abstract out-bound information needed by the engine plugin, and gives an indication of the outcome of each
 * targeted remediation attempt by using a {@link RemediationItemStatus}. An implementation of {@link Remediator} may
 * favor using one analysis model over another, or may just use what is available at the time of the remediation
 * attempt.<br>
 * Using multiple models of analysis/remediation is achieved by analysing remediation objects as assigned by
 * {@link RemediationAnalyser} based {@link RemediationTarget} and {@link RemediationAction}, or as pre-defined by a
 * {@link RemediationUI} listed as a list of {@link RemediationItem}.
 */
public abstract class Remediator implements RemediationCancelListener {

    /**
     * Called by the client to initialize the plugin and to provide plugin specific configuration info.
     * 
     * @param env
     *            a list of name value pairs defining any parameters required by the plugin.
     * @throws RemediationException
     *             if the initialization vector is not correctly defined.
     */
    public void init(Properties env) throws RemediationException {
    }

    /**
     * Called by the client to unload the plugin.
     */
    public void unload() {
    }

    /**
     * Called by the client to perform remediation target analysis and remediation actions based on the given
     * properties and items.
     * 
     * @param ui
     *            the {@link RemediationProgressUI} for communicating progress back to the client UI
     * @param props
     *            name-value properties defining attributes relative to this client (see table in
     *            RemediationUI)
     *
     * @param items
     *            a list of {@link RemediationItem}s for the remediator to remediate. The {@link RemediationItemStatus}
     *            for each {@link RemediationItem} will be set to reflect the outcome of each {@link RemediationItem}
     *            being remediated.
     * @throws RemediationException
     *             if any problems occurred analyzing targets or taking action
     */
    public abstract void remediate(RemediationProgressUI ui, Map props, List items) throws RemediationException;

    /**
     * Returns false by default; a subclass that supports cancelling must override this, cancel and
     * wasCancelled together so the three answers agree.
     */
    public boolean cancelSupported() {
        return false;
    }

    /**
     * Does nothing by default, so a cancel request reaching a plain Remediator, for example
     * through a RemediationProgressUI cancel listener, leaves remediate running.
     */
    public void cancel() {
    }

    /**
     * Always false here because cancel does nothing; an override should report true only when the
     * work really stopped because of cancel, not merely when cancel was called.
     */
    public boolean wasCancelled() {
        return false;
    }

}
