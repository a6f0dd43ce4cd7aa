/*
 * Holds the United States English label texts for the remediation progress dialog. Under standard
 * ResourceBundle lookup, this class is the most specific candidate for that locale and is chosen
 * ahead of the _en class and the base class. Its key strings must match the base bundle's exactly,
 * because the dialog looks them up with the base class's constants.
 */
package com.ibm.scm.nac.gui;

import java.util.ListResourceBundle;

public class BasicRemediationProgressUILabels_en_US extends ListResourceBundle {
    private static final String COPYRIGHT = "IBM Confidential OCO Source Materials "
            + "5724-F82 (C) Copyright IBM Corp. 2003, 2005 The source code for this "
            + "program is not published or otherwise divested of its trade secrets, "
            + "irrespective of what has been deposited with the U.S. Copyright Office.";

    /**
     * Equals this class's own fully qualified name, with the _en_US locale suffix.
     */
    public final static String CLASS_NAME = "com.ibm.scm.nac.gui.BasicRemediationProgressUILabels_en_US";

    public static final String Performing_Remediation = "Performing_Remediation";

    public static final String Show_detailed_messages = "Show_detailed_messages";

    public static final String Hide_detailed_messages = "Hide_detailed_messages";

    public static final String OK = "OK";

    public static final String Cancel = "Cancel";

    /**
     * Return the label strings of this bundle.
     */
    public Object[][] getContents() {
        return contents_;
    }

    /**
     * Texts match the base and _en bundles, so each English locale shows the same captions.
     */
    private static final Object[][] contents_ = { { Performing_Remediation, "Performing Remediation" },

    { Show_detailed_messages, "Show detailed messages" },

    { Hide_detailed_messages, "Hide detailed messages" },

    { OK, "OK" },

    { Cancel, "Cancel" },

    };

}
