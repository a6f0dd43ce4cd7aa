package com.ibm.scm.nac.remed;

import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The base remediation client plug in interface, as defined in the HC client plugin specification. Implementers of this
 * interface will be responsible for interacting with the end-user to provided the information neccessary to describe
 * the remediation operations to be performed, and asking the end-user for permission. It is the implementers
 * responsibility to also display the progress of the remediation using a {@link RemediationProgressUI} implementation
 * and providing the {@link RemediationProgressUI} implementation to any {@link Remediator} that is in the end
 * responsible for taking the remediation action.<br>
 * All communication of end-user actions, analysis information ( see {@link #setItems(Map, List)} and
 * {@link #init(Properties, RemediationScanListener)} ), and return of the remediation results are based on the abstract
 * notion of remediation objects as defined by {@link RemediationTarget} {@link RemediationAction}, and
 * {@link RemediationItem}.
 */
public interface RemediationUI {

    // HC ENV attribute keys that client plugins need to access
    // relevant to the RemediationUI plugins
    // plugins may use any information that is available
    // in the ENV in addition to what is included in these constants
    String ATTR_KEY_CLIENT_ROOT = "client.root";
    /**
     * The same keys name entries in the props map that Remediator.remediate receives, since its
     * javadoc points to this table.
     */
    String ATTR_KEY_REMEDIATION_REMEDIATOR = "remediation.remediator";
    String ATTR_KEY_REMEDIATION_URL = "remediation.url";
    String ATTR_KEY_CLIENT_ALIAS = "client.alias";
    String ATTR_KEY_CLIENT_DHCP = "client.dhcp";
    String ATTR_KEY_CLIENT_FINGERPRINT = "client.fingerprint";
    String ATTR_KEY_CLIENT_ID = "client.id";
    /**
     * These three reuse the names of the standard Java system properties, but here they are keys
     * into the env passed to init.
     */
    String ATTR_KEY_OS_ARCH = "os.arch";
    String ATTR_KEY_OS_NAME = "os.name";
    String ATTR_KEY_OS_VERSION = "os.version";
    /**
     * Properties.getProperty returns null for a key the env does not hold, so a plugin reading
     * these should supply a default or handle null.
     */
    String ATTR_KEY_WIN_PRODUCT = "win.product";
    String ATTR_KEY_WIN_VERSION = "win.version";
    String ATTR_KEY_WIN_SP = "win.sp";
    String ATTR_KEY_WIN_BUILD = "win.build";

    /**
     * Called by the client to initialize the configuration for the {@link RemediationUI} plugin and to provide plugin
     * specific initialization info.
     * 
     * @param env
     *            a list of name value pairs defining any parameters required by the plugin.
     * @param scanListener
     *            a scanListener to notify on user action
     * @throws RemediationException
     *             if the initialization vector is not correctly defined.
     */
    void init(Properties env, RemediationScanListener scanListener) throws RemediationException;

    /**
     * Called by the client to unload the plugin
     */
    void unload();

    /**
     * Called by the client to set the UI visibility.
     */
    void setVisible(boolean visible);

    /**
     * Called by the client to provide a list of {@link RemediationItem}s to describe an action to be performed against
     * a {@link RemediationTarget}.
     * 
     * @param scanProps
     *            map of key-value strings stored in cache by scanners.
     * @param scanItems
     *            each scan reported item as key-value string pair.
     */
    void setItems(Map scanProps, List scanItems);

}
