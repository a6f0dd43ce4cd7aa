/*
 * Holds the Japanese label texts for the remediation progress dialog. Standard ResourceBundle
 * lookup chooses this class for a Japanese locale instead of the base class. The keys are the same
 * strings as in the base bundle, so the dialog's lookups with the base class's constants resolve
 * here. Only the values differ.
 */
package com.ibm.scm.nac.gui;

import java.util.ListResourceBundle;

public class BasicRemediationProgressUILabels_ja extends ListResourceBundle {
    private static final String COPYRIGHT = "IBM Confidential OCO Source Materials "
            + "5724-F82 (C) Copyright IBM Corp. 2003, 2005 The source code for this "
            + "program is not published or otherwise divested of its trade secrets, "
            + "irrespective of what has been deposited with the U.S. Copyright Office.";

    /**
     * Equals this class's own fully qualified name, with the _ja locale suffix.
     */
    public final static String CLASS_NAME = "com.ibm.scm.nac.gui.BasicRemediationProgressUILabels_ja";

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
     * The values are written as Java Unicode escapes, which the compiler turns into the actual
     * characters. This keeps the source file ASCII whatever its encoding. There is one row per key
     * constant, five in all, and the trailing comma adds no row.
     */
    private static final Object[][] contents_ = { { Performing_Remediation,
            "\u4fee\u5fa9\u3092\u5b9f\u884c\u4e2d\u3067\u3059\u3002" },

    { Show_detailed_messages, "\u8a73\u7d30\u306a\u30e1\u30c3\u30bb\u30fc\u30b8\u3092\u8868\u793a\u3057\u307e\u3059\u3002" },

    { Hide_detailed_messages, "\u8a73\u7d30\u306a\u30e1\u30c3\u30bb\u30fc\u30b8\u3092\u96a0\u3057\u307e\u3059\u3002" },

    { OK, "\u4e86\u89e3" },

    { Cancel, "\u53d6\u6d88" },

    };

}
