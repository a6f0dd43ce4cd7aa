/*
 * Provides the Japanese labels for the remediation dialog, chosen by resource bundle lookup for
 * Japanese locales through the _ja suffix. It declares the same fifteen key constants as the base
 * table, and each key must match there exactly for lookup to resolve it. Values are written as
 * Unicode escapes so the source stays ASCII. The first entry keeps the same English value as the
 * base table.
 */
package com.ibm.scm.nac.gui;

import java.util.ListResourceBundle;

/**
 * This file defines labels used in the sentry remediation shell.
 */
public class RemediationDialogLabels_ja  extends ListResourceBundle {
	private static final String COPYRIGHT = "Examplesoft Confidential " +
	"OCO Source Materials 5724-F82 (C) Copyright Examplesoft Inc. 2003, 2005 " +
	"The source code for this program is not published or otherwise " +
	"divested of its trade secrets, irrespective of what has been " +
	"deposited with the U.S. Copyright Office.";

	/**
	 * The full class name with its locale suffix, not the base name used to resolve locale
	 * variants.
	 */
	public static final String CLASS_NAME = "com.ibm.scm.nac.gui.RemediationDialogLabels_ja";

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
	 * The x_ rows keep the {0} placeholder inside their escaped text, so a count can still be
	 * substituted; when editing these values, leave {0} as plain ASCII braces and digit, since a
	 * formatter only recognizes that exact form.
	 */
	private static final Object[][] contents_ = {
		{ Tivoli_Compliance_Manager, "Tivoli Security Compliance Manager" },
		{ SCM_Compliance_Report, "\u30b3\u30f3\u30d7\u30e9\u30a4\u30a2\u30f3\u30b9\u30fb\u30ec\u30dd\u30fc\u30c8" },
		{ Compliance_Check, "\u691c\u67fb\u9805\u76ee" },
		{ Rescan, "\u518d\u30b9\u30ad\u30e3\u30f3" },
		{ Fix_Now, "\u5373\u6642\u4fee\u6b63" },
		{ Close, "\u30af\u30ed\u30fc\u30ba" },
		{ one_error, "1 \u4ef6\u306e\u30a8\u30e9\u30fc" },
		{ one_warning, "1 \u4ef6\u306e\u8b66\u544a" },
		{ one_failure, "\uff11 \u4ef6\u306e\u9055\u53cd" },
		{ x_warnings, "\u8b66\u544a\u306e\u6570\u306f\u3001{0}\u4ef6\u3067\u3059\u3002" },
		{ x_failures, "\u9055\u53cd\u306e\u6570\u306f\u3001{0}\u4ef6\u3067\u3059\u3002" },
		{ x_errors, "\u30a8\u30e9\u30fc\u306e\u6570\u306f\u3001{0}\u4ef6\u3067\u3059\u3002" },
		{ Fixing, "\u4fee\u5fa9\u4e2d\u3067\u3059..." },
		{ Error_performing_remediation, "\u4fee\u5fa9\u4e2d\u306b\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002" },
		{ Scanning, "\u691c\u67fb\u4e2d\u3067\u3059..." }

	};

	public Object[][] getContents() {
		return contents_;
	}

}
