package com.ibm.scm.nac.gui;

import java.util.ListResourceBundle;

/**
 * By ResourceBundle naming this serves English locales. Keep its keys in step with
 * RemediationBrowserLabels, whose text it repeats.
 */
public class RemediationBrowserLabels_en extends ListResourceBundle
{
  /** Creates a new instance. */
  public RemediationBrowserLabels_en() { }

  /** Returns the contents. */
  public Object[][] getContents()
  {
    return contents_;
  }

  /** Constant for the name of this class. */
  public static final String CLASS_NAME =
         "com.ibm.scm.nac.gui.RemediationBrowserLabels_en";

  public static final String No_HTML_Document_Found = "No_HTML_Document_Found";

  /** Label keys and their texts. */
  private static final Object[][] contents_ = {

    {No_HTML_Document_Found, "No HTML document was found."},

  };
}
