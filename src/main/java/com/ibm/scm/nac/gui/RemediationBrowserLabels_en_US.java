/*
 * Supplies the United States English text for one message key, the notice shown when no HTML
 * document is found, as a ListResourceBundle whose locale suffix in the class name lets resource
 * bundle lookup pick it for en_US.
 */
package com.ibm.scm.nac.gui;

import java.util.ListResourceBundle;

public class RemediationBrowserLabels_en_US extends ListResourceBundle {
	private static final String COPYRIGHT = "Examplesoft Confidential " +
	"OCO Source Materials 5724-F82 (C) Copyright Examplesoft Inc. 2003, 2005 " +
	"The source code for this program is not published or otherwise " +
	"divested of its trade secrets, irrespective of what has been " +
	"deposited with the U.S. Copyright Office.";

	public static final String CLASS_NAME = "com.ibm.scm.nac.gui.RemediationBrowserLabels_en_US";
	/**
	 * The key string equals the constant's own name, so callers can pass this constant straight to
	 * getString.
	 */
	public static final String No_HTML_Document_Found = "No_HTML_Document_Found";
	private static final Object[][] contents_ = {
		{ No_HTML_Document_Found, "No HTML document was found." }
	};

	public Object[][] getContents() {
		return contents_;
	}
}
