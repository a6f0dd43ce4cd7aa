package com.ibm.scm.nac.gui;

import java.util.ListResourceBundle;

/**
 * Fallback bundle used when no locale-specific variant matches. Key constants equal their key
 * strings, so pass the constant to getString.
 */
public class RemediationBrowserLabels extends ListResourceBundle
{
  /** Creates a new instance. */
  public RemediationBrowserLabels() { }

  /** Returns the contents. */
  public Object[][] getContents()
  {
    return contents_;
  }

  /** Constant for the name of this class. */
  public static final String CLASS_NAME =
         "com.ibm.scm.nac.gui.RemediationBrowserLabels";

  public static final String No_HTML_Document_Found = "No_HTML_Document_Found";

  /** Label keys and their texts. */
  private static final Object[][] contents_ = {

    {No_HTML_Document_Found, "No HTML document was found."},

  };
}
