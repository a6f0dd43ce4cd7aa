/*
 * Holds the base label table for the system tray icon: the tooltip text and the text of the pop-up
 * menu's exit item. Resource bundle lookup falls back to it when no locale-specific sibling
 * matches.
 */
package com.ibm.scm.nac.gui;

import java.util.ListResourceBundle;

/**
 * This file defines labels used in the sentry remediation system tray icon.
 */
public class RemediationSysTrayLabels  extends ListResourceBundle {
	private static final String COPYRIGHT = "Examplesoft Confidential " +
	"OCO Source Materials 5724-F82 (C) Copyright Examplesoft Inc. 2003, 2005 " +
	"The source code for this program is not published or otherwise " +
	"divested of its trade secrets, irrespective of what has been " +
	"deposited with the U.S. Copyright Office.";

	/**
	 * The tray class passes this base name, together with the default locale, to its bundle
	 * lookup.
	 */
	public static final String CLASS_NAME = "com.ibm.scm.nac.gui.RemediationSysTrayLabels";

	public static final String Tivoli_Compliance_Manager = "Tivoli_Compliance_Manager";
	public static final String Exit = "Exit";

	/**
	 * Keys here must match the constants the tray class passes to getString.
	 */
	private static final Object[][] contents_ = {
		{ Tivoli_Compliance_Manager, "Tivoli Security Compliance Manager" },
		{ Exit, "Exit" },
	};

	public Object[][] getContents() {
		return contents_;
	}

}
