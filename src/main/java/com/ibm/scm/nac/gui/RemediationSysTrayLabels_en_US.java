/*
 * Repeats the base tray table word for word for the United States English locale, which lookup
 * tries before the _en and base classes.
 */
package com.ibm.scm.nac.gui;

import java.util.ListResourceBundle;

/**
 * This file defines labels used in the sentry remediation system tray icon.
 */
public class RemediationSysTrayLabels_en_US  extends ListResourceBundle {
	private static final String COPYRIGHT = "Examplesoft Confidential " +
	"OCO Source Materials 5724-F82 (C) Copyright Examplesoft Inc. 2003, 2005 " +
	"The source code for this program is not published or otherwise " +
	"divested of its trade secrets, irrespective of what has been " +
	"deposited with the U.S. Copyright Office.";

	/**
	 * Includes the full locale suffix, so it identifies this class rather than the base name used
	 * for lookup.
	 */
	public static final String CLASS_NAME = "com.ibm.scm.nac.gui.RemediationSysTrayLabels_en_US";

	public static final String Tivoli_Compliance_Manager = "Tivoli_Compliance_Manager";
	public static final String Exit = "Exit";

	/**
	 * Since all three English tables match, editing only this one changes the wording for en_US
	 * alone.
	 */
	private static final Object[][] contents_ = {
		{ Tivoli_Compliance_Manager, "Tivoli Security Compliance Manager" },
		{ Exit, "Exit" },
	};

	public Object[][] getContents() {
		return contents_;
	}

}
