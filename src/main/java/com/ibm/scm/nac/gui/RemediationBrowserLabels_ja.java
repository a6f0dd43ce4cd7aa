/*
 * Supplies the Japanese text for the same single key as the en_US browser bundle, selected by
 * resource bundle lookup through the _ja suffix on the class name.
 */
package com.ibm.scm.nac.gui;

import java.util.ListResourceBundle;

public class RemediationBrowserLabels_ja extends ListResourceBundle {
	private static final String COPYRIGHT = "Examplesoft Confidential " +
	"OCO Source Materials 5724-F82 (C) Copyright Examplesoft Inc. 2003, 2005 " +
	"The source code for this program is not published or otherwise " +
	"divested of its trade secrets, irrespective of what has been " +
	"deposited with the U.S. Copyright Office.";

	public static final String CLASS_NAME = "com.ibm.scm.nac.gui.RemediationBrowserLabels_ja";
	public static final String No_HTML_Document_Found = "No_HTML_Document_Found";
	/**
	 * The value is written as Unicode escapes so the source stays ASCII; the key must match the
	 * en_US bundle's key exactly, or a lookup under a Japanese locale will not find it here.
	 */
	private static final Object[][] contents_ = {
		{ No_HTML_Document_Found, "HTML \u30c9\u30ad\u30e5\u30e1\u30f3\u30c8\u306f\u898b\u3064\u304b\u308a\u307e\u305b\u3093\u3067\u3057\u305f\u3002" }
	};

	public Object[][] getContents() {
		return contents_;
	}
}
