/*
 * Holds the base label table for the remediation dialog: fifteen key/value pairs whose keys are
 * public constants equal to their own names. Resource bundle lookup falls back to this class when
 * no locale-specific sibling matches, so any key a caller looks up should also exist here or the
 * lookup fails. The one_ entries give the singular wording, while the x_ entries carry a {0}
 * placeholder for a count, so callers pick between the two by count.
 */
package com.ibm.scm.nac.gui;

import java.util.ListResourceBundle;

/**
 * This file defines labels used in the sentry remediation shell.
 */
public class RemediationDialogLabels  extends ListResourceBundle {
	private static final String COPYRIGHT = "Examplesoft Confidential " +
	"OCO Source Materials 5724-F82 (C) Copyright Examplesoft Inc. 2003, 2005 " +
	"The source code for this program is not published or otherwise " +
	"divested of its trade secrets, irrespective of what has been " +
	"deposited with the U.S. Copyright Office.";

	public static final String CLASS_NAME = "com.ibm.scm.nac.gui.RemediationDialogLabels";

	public static final String Tivoli_Compliance_Manager = "Tivoli_Compliance_Manager";
	public static final String SCM_Compliance_Report = "SCM_Compliance_Report";
	public static final String Compliance_Check = "Compliance_Check";
	public static final String Rescan = "Rescan";
	public static final String Fix_Now = "Fix_Now";
	public static final String Close = "Close";
	public static final String one_error = "one_error";
	public static final String one_warning = "one_warning";
	public static final String one_failure = "one_failure";
	public static final String x_warnings = "x_warnings";
	public static final String x_failures = "x_failures";
	public static final String x_errors = "x_errors";
	public static final String Fixing = "Fixing";
	public static final String Error_performing_remediation = "Error_performing_remediation";
	public static final String Scanning = "Scanning";

	/**
	 * Each row is {key, text}; ListResourceBundle reads this array into its lookup table, so a
	 * repeated key lets the later row win and a null key or value raises an exception on first
	 * lookup. Example: formatting x_warnings with 3 yields "3 warnings", while a count of 1 should
	 * use one_warning, giving "1 warning".
	 */
	private static final Object[][] contents_ = {
		{ Tivoli_Compliance_Manager, "Tivoli Security Compliance Manager" },
		{ SCM_Compliance_Report, "Compliance Report" },
		{ Compliance_Check, "Compliance Check" },
		{ Rescan, "Rescan" },
		{ Fix_Now, "Fix Now" },
		{ Close, "Close" },
		{ one_error, "1 error" },
		{ one_warning, "1 warning" },
		{ one_failure, "1 failure" },
		{ x_warnings, "{0} warnings" },
		{ x_failures, "{0} failures" },
		{ x_errors, "{0} errors" },
		{ Fixing, "Fixing..." },
		{ Error_performing_remediation, "Error performing remediation" },
		{ Scanning, "Scanning..." }

	};

	public Object[][] getContents() {
		return contents_;
	}

}
