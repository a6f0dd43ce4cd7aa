/*
 * Holds the default label texts for the remediation progress dialog as a ListResourceBundle. Each
 * key constant's value is its own name, and the contents table pairs each key with its display
 * text. The dialog passes CLASS_NAME as the bundle base name and reads its title, details toggle
 * and button captions through these keys.
 */
package com.ibm.scm.nac.gui;

import java.util.ListResourceBundle;

public class BasicRemediationProgressUILabels extends ListResourceBundle {
    private static final String COPYRIGHT = "IBM Confidential OCO Source Materials "
            + "5724-F82 (C) Copyright IBM Corp. 2003, 2005 The source code for this "
            + "program is not published or otherwise divested of its trade secrets, "
            + "irrespective of what has been deposited with the U.S. Copyright Office.";

    /**
     * Must equal this class's fully qualified name, because the dialog uses it as the bundle base
     * name and the locale-suffixed classes are found from it.
     */
    public final static String CLASS_NAME = "com.ibm.scm.nac.gui.BasicRemediationProgressUILabels";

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
     * One key/value row per key constant; the trailing comma is legal Java and adds no row.
     */
    private static final Object[][] contents_ = { { Performing_Remediation, "Performing Remediation" },

    { Show_detailed_messages, "Show detailed messages" },

    { Hide_detailed_messages, "Hide detailed messages" },

    { OK, "OK" },

    { Cancel, "Cancel" },

    };

}
