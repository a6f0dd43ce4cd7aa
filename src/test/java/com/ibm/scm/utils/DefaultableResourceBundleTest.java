/*
 * Checks that DefaultableResourceBundle picks the bundle for a locale, fills a message's count
 * through getFormattedString, and answers with the key itself when the key or the whole bundle is
 * missing.
 */
package com.ibm.scm.utils;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class DefaultableResourceBundleTest
{
	/**
	 * Loads the remediation dialog's labels through the test class's loader, so the bundle has to
	 * be on the test classpath.
	 */
	private static DefaultableResourceBundle labels(Locale locale)
	{
		return DefaultableResourceBundle.getBundle("com.ibm.scm.nac.gui.RemediationDialogLabels", locale,
				DefaultableResourceBundleTest.class.getClassLoader());
	}

	@Test
	public void labelsComeInTheirLocaleAndFormatTheirCount()
	{
		assertEquals("\u518d\u30b9\u30ad\u30e3\u30f3", labels(Locale.JAPAN).getString("Rescan"));
		assertEquals("Rescan", labels(Locale.US).getString("Rescan"));
		// With 3 the pattern gives "3 errors", so the argument is put into the message.
		assertEquals("3 errors", labels(Locale.ENGLISH).getFormattedString("x_errors", new Integer(3)));
		assertEquals("\u8b66\u544a\u306e\u6570\u306f\u30012\u4ef6\u3067\u3059\u3002",
				labels(Locale.JAPANESE).getFormattedString("x_warnings", new Integer(2)));
	}

	@Test
	public void aMissingLabelOrBundleAnswersWithTheKey()
	{
		assertEquals("No_such_label", labels(Locale.US).getString("No_such_label"));
		// A bundle name that resolves to nothing still gives a usable bundle, which answers each
		// key with that key instead of throwing.
		assertEquals("Rescan", DefaultableResourceBundle.getBundle("no.such.Bundle", Locale.US,
				getClass().getClassLoader()).getString("Rescan"));
	}
}
