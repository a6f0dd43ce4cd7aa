/*
 * Shows remediation HTML for a selected tree row in an SWT browser and mirrors the row's icon and
 * name in a label. setBrowserHTML treats a top-level row as a posture item and a child row as one
 * of its elements. It searches the scripts directory from the most specific path down to the
 * default collector's page, falling back from the requested language to en_US. The chosen file is
 * read, and its remattribute, field and wfattribute tags are replaced in that order before
 * display. Four flags switch on logging of search paths, attributes, items and getter names
 * through Client.log.
 */
package com.ibm.scm.nac.gui;

import com.ibm.scm.common.Client;
import com.ibm.scm.nac.common.PostureElement;
import com.ibm.scm.nac.common.PostureItem;
import com.ibm.scm.nac.common.PostureUtils;
import com.ibm.scm.nac.common.Workflow;
import com.ibm.scm.utils.DefaultableResourceBundle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TreeItem;

public class RemediationBrowser {

    /**
     * Language directory used when no page exists for the requested language.
     */
    public static final String DEFAULT_LANG = "en_US";

    public static final String SCRIPTS_DIR="scripts";

    /**
     * Collector directory searched last, after the row's own collector yields nothing.
     */
    public static final String DEFAULT_COLLECTOR="com.ibm.scm.nac.posture.PolicyCollector";

    public static final String DEFAULT_HTML_NAME="default.html";

    private Browser browser;

    private CLabel label;

    /**
     * When true, isFileValid logs every candidate path with its result, and setBrowserHTML closes
     * each search with a "--" line.
     */
    private boolean logSearchPath = false;

    /**
     * When true, setBrowserHTML logs every remediation attribute, but only for top-level rows.
     */
    private boolean logAttributes = false;

    private boolean logItems = false;

    /**
     * When true, parseFields logs the lower-cased name of each getter it collects.
     */
    private boolean logFields = false;

	/**
	 * Static fields initialise in textual order, so this must stay above the labels bundle
	 * declared further down, which reads it while loading.
	 */
	private static Locale locale = Locale.getDefault();


    public RemediationBrowser(Browser browser, CLabel label) {
        this.browser = browser;
        this.label = label;
    }

    public void setLogSearchPath( boolean log ) {
        logSearchPath = log;
    }

    public void setLogItems( boolean log ) {
        logItems = log;
    }

    public void setLogAttributes( boolean log ) {
        logAttributes = log;
    }

    public void setLogFields( boolean log ) {
        logFields = log;
    }

    public boolean isLogSearchPath() {
        return logSearchPath;
    }

    public boolean isLogItems() {
        return logItems;
    }

    public boolean isLogAttributes() {
        return logAttributes;
    }

    public boolean isLogFields() {
        return logFields;
    }


    /**
     * Shows the default collector page with only remediation attribute tags replaced, because no
     * row or element is passed. When no file is found, the browser is blanked.
     */
    public void setDefaultHTML( String lang ) {
        File f = findDefaultHTML(lang);
        if ((f == null)||(!f.exists())) {
            browser.setText("");
            return;
        }
        modifyAndDisplayHTML(f,null,null);
    }


    /**
     * Expects a top-level row's data to be a PostureItem and a child row's data to be a
     * PostureElement whose parent row holds the item. The label takes the image from column 1 for
     * items or column 2 for elements, and uses OK_IMAGE when that column has none.
     */
    public void setBrowserHTML(String lang, TreeItem item) {
        File f;
        PostureItem pi;
        PostureElement elem = null;
        if (item.getParentItem()==null) {
            pi = (PostureItem)item.getData();
            if (logAttributes) {
                Iterator it = RemediationDialog.remediationAttributes.entrySet().iterator();
                while( it.hasNext() ) {
                    Map.Entry e = (Map.Entry)it.next();
                    Client.log("Attribute: "+e.getKey()+" -> "+e.getValue());
                }
            }
            if (logItems) {
                Client.log(PostureUtils.itemToString(pi));
            }
            f = findPostureItemHTML(pi, lang);
            if (item.getImage(1)!=null) {
                label.setImage(item.getImage(1));
            } else {
                label.setImage(RemediationDialog.OK_IMAGE);
            }
            label.setText(pi.getInstanceName());
        } else {
            pi = (PostureItem)(item.getParentItem().getData());
            elem = (PostureElement) item.getData();
            f = findPostureElementHTML( pi, elem, lang );
            if (item.getImage(2)!=null) {
                label.setImage(item.getImage(2));
            } else {
                label.setImage(RemediationDialog.OK_IMAGE);
            }
            label.setText(elem.getName());
        }
        if ((f == null)||(!f.exists())) {
            if (logSearchPath) {
                Client.log("No HTML found");
            }
            // The not-found message comes from the labels bundle for the class's locale.
            browser.setText("<html><head></head><body>"+labels.getString(RemediationBrowserLabels.No_HTML_Document_Found)+"</body></html>");
            if (logSearchPath) {
                Client.log("--");
            }
            return;
        }
        modifyAndDisplayHTML(f, item, elem);
        if (logSearchPath) {
            Client.log("--");
        }
    }

    /**
     * Reads the whole file with the platform default charset, joining lines with "\n" whatever
     * endings the file used. Tags are replaced in a fixed order, so text inserted by an earlier
     * pass that contains a later tag form is expanded too. Any exception is printed and the
     * browser keeps its previous content.
     */
    private void modifyAndDisplayHTML(File f, TreeItem item, PostureElement elem) {
        try (BufferedReader r = new BufferedReader( new InputStreamReader( new FileInputStream(f) ) )) {
            // The file length in bytes is only a starting capacity; the buffer grows if needed.
            StringBuffer sb = new StringBuffer((int)f.length());
            String s;
            while ((s=r.readLine())!=null) {
                sb.append(s+"\n");
            }
            String text = sb.toString();
            text = parseRemediationAttributes(text);
            if (item != null) {
                text = parseFields(item, text);
            }
            if (elem!=null) {
                text = parseWorkflowAttributes( elem, text);
            }
            browser.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats a null file or a nonexistent path as invalid, and returns whether the candidate can
     * be used.
     */
    private boolean isFileValid( File f ) {
        boolean valid = false;
        if ((f!=null)&&(f.exists())) {
            valid = true;
        }
        if (logSearchPath) {
            if (valid) {
                Client.log("File: "+f.getPath()+"  ==> found");
            } else {
                Client.log("File: "+f.getPath()+"  ==> not found");
            }
        }
        return valid;
    }

    /**
     * For lang "fr_FR" this tries scripts/<DEFAULT_COLLECTOR>/fr_FR/default.html and then the
     * en_US one. The second try is skipped when lang is already en_US, and null is returned when
     * both miss.
     */
    private File findDefaultHTML( String lang ) {
        File f = new File(SCRIPTS_DIR+File.separator+
                DEFAULT_COLLECTOR+File.separator+
                lang+File.separator+
                DEFAULT_HTML_NAME);

        if (isFileValid(f)) {
            return f;
        }

        if (!lang.equals(DEFAULT_LANG)) {
            f = new File(SCRIPTS_DIR+File.separator+
                    DEFAULT_COLLECTOR+File.separator+
                    DEFAULT_LANG+File.separator+
                    DEFAULT_HTML_NAME);
            if (isFileValid(f)) {
                return f;
            }
        }
        return null;
    }


    /*
    scripts/<collName>/<lang>/<instName>/default.html
    scripts/<collName>/<lang>/default.html
    scripts/<collName>/en_US/<instName>/default.html
    scripts/<collName>/en_US/default.html
    scripts/<defaultCollector>/<lang>/default.html
    scripts/<defaultCollector>/en_US/default.html
    */

    private File findPostureItemHTML( PostureItem pi, String lang) {
        // Follows the order listed above and returns the first existing file, or null if all miss.
        // The en_US steps are skipped when lang is en_US, so no path is checked twice. For
        // collector "Collector1", lang "en_US" and a missing instance page,
        // scripts/Collector1/en_US/default.html is tried next.
        File f = null;

        f = new File(SCRIPTS_DIR+File.separator+
                pi.getCollectorName()+File.separator+
                lang+File.separator+
                pi.getInstanceName()+File.separator+
                DEFAULT_HTML_NAME);

        if (isFileValid(f)) {
            return f;
        }

        f = new File(SCRIPTS_DIR+File.separator+
                pi.getCollectorName()+File.separator+
                lang+File.separator+
                DEFAULT_HTML_NAME);

        if (isFileValid(f)) {
            return f;
        }

        if (!DEFAULT_LANG.equals(lang)) {
            f = new File(SCRIPTS_DIR+File.separator+
                    pi.getCollectorName()+File.separator+
                    DEFAULT_LANG+File.separator+
                    pi.getInstanceName()+File.separator+
                    DEFAULT_HTML_NAME);

            if (isFileValid(f)) {
                return f;
            }

            f = new File(SCRIPTS_DIR+File.separator+
                    pi.getCollectorName()+File.separator+
                    DEFAULT_LANG+File.separator+
                    DEFAULT_HTML_NAME);

            if (isFileValid(f)) {
                return f;
            }
        }

        f = new File(SCRIPTS_DIR+File.separator+
                DEFAULT_COLLECTOR+File.separator+
                lang+File.separator+
                DEFAULT_HTML_NAME);

        if (isFileValid(f)) {
            return f;
        }

        if (!DEFAULT_LANG.equals(lang)) {
            f = new File(SCRIPTS_DIR+File.separator+
                    DEFAULT_COLLECTOR+File.separator+
                    DEFAULT_LANG+File.separator+
                    DEFAULT_HTML_NAME);

            if (isFileValid(f)) {
                return f;
            }
        }

        return null;
    }

    /**
     * Status files are named after elem.getStatus(), so an element with status "FAIL" looks for
     * FAIL.html before default.html at each level.
     */
    private File findPostureElementHTML( PostureItem pi, PostureElement elem, String lang ) {
        File f = null;

        /*
    scripts/<collName>/<lang>/<instName>/<condName>/<posStatus>.html
    scripts/<collName>/<lang>/<instName>/<condName>/default.html
    scripts/<collName>/<lang>/<instName>/<posStatus>.html
    scripts/<collName>/<lang>/<instName>/default.html
    scripts/<collName>/<lang>/<posStatus>.html
    scripts/<collName>/<lang>/default.html
    then the same for en_US, then the item's HTML
          */

        f = new File(SCRIPTS_DIR+File.separator+
                pi.getCollectorName()+File.separator+
                lang+File.separator+
                pi.getInstanceName()+File.separator+
                elem.getName()+File.separator+
                elem.getStatus()+".html");

        if (isFileValid(f)) {
            return f;
        }

        f = new File(SCRIPTS_DIR+File.separator+
                pi.getCollectorName()+File.separator+
                lang+File.separator+
                pi.getInstanceName()+File.separator+
                elem.getName()+File.separator+
                DEFAULT_HTML_NAME);

        if (isFileValid(f)) {
            return f;
        }

        f = new File(SCRIPTS_DIR+File.separator+
                pi.getCollectorName()+File.separator+
                lang+File.separator+
                pi.getInstanceName()+File.separator+
                elem.getStatus()+".html");

        if (isFileValid(f)) {
            return f;
        }

        f = new File(SCRIPTS_DIR+File.separator+
                pi.getCollectorName()+File.separator+
                lang+File.separator+
                pi.getInstanceName()+File.separator+
                DEFAULT_HTML_NAME);

        if (isFileValid(f)) {
            return f;
        }

        f = new File(SCRIPTS_DIR+File.separator+
                pi.getCollectorName()+File.separator+
                lang+File.separator+
                elem.getStatus()+".html");

        if (isFileValid(f)) {
            return f;
        }

        f = new File(SCRIPTS_DIR+File.separator+
                pi.getCollectorName()+File.separator+
                lang+File.separator+
                DEFAULT_HTML_NAME);

        if (isFileValid(f)) {
            return f;
        }

        if (!DEFAULT_LANG.equals(lang)) {
            // fall back to the default language
            f = findPostureElementHTML(pi, elem, DEFAULT_LANG);
            if (f!=null) {
                return f;
            }
        }
        // In the en_US pass lang equals DEFAULT_LANG, so the recursion stops there and its own
        // last step is the item search in en_US. For another language, this item search in the
        // requested language runs only when every en_US element path, en_US item path and en_US
        // default collector page has missed.
        return findPostureItemHTML( pi, lang );

    }

    // Replaces <field:name> tags with the getter values of the item's data, then of its parents.
    private String parseFields( TreeItem item, String text) {
        Method m;
        if ((item==null)||(item.getData()==null)) {
            return text;
        }

        // Keys are lower-cased getter names, so tag names match case-insensitively:
        // field:InstanceName looks up "getinstancename". getMethods also returns public inherited
        // getters, so field:class inserts the data object's class.
        Map methods = new HashMap();
        m = null;
        Method meths[] = item.getData().getClass().getMethods();
        for (int i=0; i<meths.length; i++) {
            if((meths[i].getParameterTypes().length==0)&&(meths[i].getName().startsWith("get"))) {
                if (logFields) {
                    Client.log("Field: "+meths[i].getName().toLowerCase());
                }
                methods.put( meths[i].getName().toLowerCase(), meths[i]);
            }
        }


        int pos=0;
        int start, end;
        String name, value;

        // Each pass restarts at the first tag not left for the parent. A name with no getter is
        // left for the parent's pass, or becomes an empty string at the top-level row, as does one
        // whose getter returns null; a getter that throws inserts the exception text.
        while ( (start=text.indexOf("<field:", pos)) >= 0) {
            end = text.indexOf(">",start);
            name = text.substring( start+"<field:".length(), end).trim();
            // A tag with no getter on a child row only advances pos, which guarantees the loop
            // ends; on a top-level row every tag is replaced, so the search restarts at the same
            // start index.
            m = (Method)methods.get( "get"+name.toLowerCase());
            if ((m==null)&&(item.getParentItem()!=null)) {
                pos = end+1;
                continue;
            }
            value = "";
            if (m!=null) {
                try {
                    // A null argument array is accepted for a getter with no parameters.
                    Object ovalue = m.invoke( item.getData(), null);
                    if (ovalue!=null) {
                        value = ovalue.toString();
                    }
                } catch (Exception e) {
                    value = e.toString();
                }
            }
            text = text.substring(0, start)+value+text.substring(end+1);
        }
        // The recursion stops at the parent of a top-level row, which is null, so the first check
        // returns the text unchanged.
        return parseFields(item.getParentItem(), text);
    }


    /**
     * Looks names up in the static RemediationDialog.remediationAttributes map; a missing name or
     * null value becomes empty text. Each search restarts from the start of the text, so every tag
     * is consumed.
     */
    private String parseRemediationAttributes( String text) {
        int start, end;
        String name, value;

        while( (start=text.indexOf("<remattribute:")) >= 0) {
            end = text.indexOf( ">", start);
            name = text.substring(start+"<remattribute:".length(),end).trim();
            Object ovalue = RemediationDialog.remediationAttributes.get(name);
            value = "";
            if (ovalue!=null) {
                value = ovalue.toString();
            }
            text = text.substring(0, start)+value+text.substring(end+1);
        }
        return text;

    }

    // Replaces <wfattribute:name> tags with the comma separated workflow attribute values.
    private String parseWorkflowAttributes( PostureElement elem, String text) {
        // An element with no workflow, or a name with no attribute list, turns the tag into empty
        // text. Values ["a", "b"] become "a, b", because the trailing separator is cut off.
        if (elem==null) return text;
        Workflow w = elem.getWorkflow();

        int start, end;
        String name, value;
        while ((start=text.indexOf("<wfattribute:"))>=0) {
            end = text.indexOf(">", start);
            name = text.substring(start+"<wfattribute:".length(), end).trim();
            value = "";
            if (w!=null) {
                List l = w.getAttributes(name);
                if (l!=null) {
                    Iterator it = l.iterator();
                    while( it.hasNext() ) {
                        value += it.next()+", ";
                    }
                }
                if (value.endsWith(", ")) {
                    value = value.substring(0,value.length()-2);
                }
            }
            text = text.substring(0, start)+value+text.substring(end+1);
        }
        return text;
    }

    public void setLabel(Image i, String msg) {

        label.setImage(i);
        label.setText(msg);
    }

    /**
     * Disposes only the browser; the label is left to its owner.
     */
    public void dispose() {
        browser.dispose();
    }



	/**
	 * Resolves the labels through this class's loader.
	 */
	private static DefaultableResourceBundle	labels	= DefaultableResourceBundle.getBundle("com.ibm.scm.nac.gui.RemediationBrowserLabels", locale,
			RemediationBrowser.class.getClassLoader());




}
