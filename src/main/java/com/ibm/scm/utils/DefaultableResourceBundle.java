package com.ibm.scm.utils;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A label bundle that answers a key it lacks, or a bundle that can't be found, with the key
 * itself instead of throwing.
 */
public class DefaultableResourceBundle
{
	private ResourceBundle bundle;
	private Locale locale;

	private DefaultableResourceBundle(ResourceBundle bundle, Locale locale)
	{
		this.bundle = bundle;
		this.locale = locale;
	}

	/**
	 * Looks the bundle up like ResourceBundle.getBundle: the locale's variants first, then the base
	 * bundle.
	 */
	public static DefaultableResourceBundle getBundle(String baseName, Locale locale, ClassLoader loader)
	{
		ResourceBundle bundle = null;

		try
		{
			bundle = ResourceBundle.getBundle(baseName, locale, loader);
		}
		catch (MissingResourceException e)
		{
		}

		return new DefaultableResourceBundle(bundle, locale);
	}

	public String getString(String key)
	{
		try
		{
			if (bundle != null)
				return bundle.getString(key);
		}
		catch (MissingResourceException e)
		{
		}

		return key;
	}

	/** The label as a MessageFormat pattern: "{0} errors" with 3 gives "3 errors" */
	public String getFormattedString(String key, Object arg)
	{
		return new MessageFormat(getString(key), locale).format(new Object[] { arg });
	}
}
