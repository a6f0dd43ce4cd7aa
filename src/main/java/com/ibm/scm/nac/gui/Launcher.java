/*
 * Drives the remediation dialog with canned posture data so that it can be exercised without real
 * scans. main sets the remediator system property, and run copies it, together with fixed
 * attributes, into a Properties object. run then creates a RemediationDialog, registers this
 * object as its scan listener and hands it the first data set. Each requestScan waits one to two
 * seconds and hands the same properties and the next data set to the dialog. The four builders
 * each return three items of three elements. makeTestData rotates through them using the
 * lastDataSet counter, the only state kept between calls.
 */
package com.ibm.scm.nac.gui;

import com.ibm.scm.nac.common.PostureElement;
import com.ibm.scm.nac.common.PostureItem;
import com.ibm.scm.nac.common.Workflow;
import com.ibm.scm.nac.remed.RemediationException;
import com.ibm.scm.nac.remed.RemediationScanListener;
import com.ibm.scm.nac.remed.RemediationUI;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Random;

/**
 * Implements the scan listener so that run can pass this instance to ui.init; requestScan depends
 * on the ui and props fields that run sets.
 */
public class Launcher implements RemediationScanListener {
    /**
     * Index of the data set returned last; it starts at 0, so the first makeTestData call yields
     * set 1, not set 0.
     */
    private int lastDataSet=0;

    /**
     * Built once in run and reused by every requestScan call, so run must come first or
     * requestScan fails on a null field.
     */
    private Properties props;

    private RemediationUI ui;

    /**
     * Seeded from the clock, so scan delays differ between runs; it is used only for the delay in
     * requestScan.
     */
    private Random rand = new Random(System.currentTimeMillis());


    /**
     * Harshest set: items 1 and 2 each hold a FAIL, a WARN with a workflow and a PASS, and item 3
     * is all PASS. New objects are built on every call, so each delivery is a fresh list.
     */
    public List makeTestData0() {
        List items = new ArrayList();
        List args = new ArrayList();
        // Single workflow parameter for the first item's workflow; the second item's workflow gets
        // null instead, so both the argument and no-argument cases appear.
        args.add("wfparam1");

        PostureItem item = new PostureItem("Item 1",new Integer(1), "Collector1",new Integer(2));
        PostureElement elem = new PostureElement("Element 1");
        elem.setStatus("FAIL");
        item.addElement(elem);
        elem = new PostureElement("Element 2");
        elem.setStatus("WARN");
        Workflow wf = new Workflow("Workflow", args);
        wf.addAttribute("wfattr1","Workflow Attribute 1");
        elem.setWorkflow(wf);
        item.addElement(elem);
        elem = new PostureElement("Element 3");
        elem.setStatus("PASS");
        item.addElement(elem);
        items.add(item);

        item = new PostureItem("Item 2",new Integer(2), "Collector2",new Integer(3));
        // Element 3 also appears in item 1, so element names alone do not identify an element in
        // this data.
        elem = new PostureElement("Element 3");
        elem.setStatus("FAIL");
        item.addElement(elem);
        elem = new PostureElement("Element 4");
        elem.setStatus("WARN");
        elem.setWorkflow(new Workflow("Workflow", null));
        item.addElement(elem);
        elem = new PostureElement("Element 5");
        elem.setStatus("PASS");
        item.addElement(elem);
        items.add(item);

        item = new PostureItem("Item 3",new Integer(2), "Collector3",new Integer(3));
        elem = new PostureElement("Element 6");
        elem.setStatus("PASS");
        item.addElement(elem);
        elem = new PostureElement("Element 7");
        elem.setStatus("PASS");
        item.addElement(elem);
        elem = new PostureElement("Element 8");
        elem.setStatus("PASS");
        item.addElement(elem);
        items.add(item);

        return items;
    }

    /**
     * Same shape as set 0, but item 1 now ends in FAIL and item 2's failing element has become
     * PASS, leaving one failure overall.
     */
    public List makeTestData1() {
        List items = new ArrayList();
        List args = new ArrayList();
        args.add("wfparam1");

        PostureItem item = new PostureItem("Item 1",new Integer(1), "Collector1",new Integer(2));
        PostureElement elem = new PostureElement("Element 1");
        elem.setStatus("PASS");
        item.addElement(elem);
        elem = new PostureElement("Element 2");
        elem.setStatus("WARN");
        Workflow wf = new Workflow("Workflow", args);
        wf.addAttribute("wfattr1","Workflow Attribute 1");
        elem.setWorkflow(wf);
        item.addElement(elem);
        elem = new PostureElement("Element 3");
        elem.setStatus("FAIL");
        item.addElement(elem);
        items.add(item);

        item = new PostureItem("Item 2",new Integer(2), "Collector2",new Integer(3));
        elem = new PostureElement("Element 3");
        elem.setStatus("PASS");
        item.addElement(elem);
        elem = new PostureElement("Element 4");
        elem.setStatus("WARN");
        elem.setWorkflow(new Workflow("Workflow", null));
        item.addElement(elem);
        elem = new PostureElement("Element 5");
        elem.setStatus("PASS");
        item.addElement(elem);
        items.add(item);

        item = new PostureItem("Item 3",new Integer(2), "Collector3",new Integer(3));
        elem = new PostureElement("Element 6");
        elem.setStatus("PASS");
        item.addElement(elem);
        elem = new PostureElement("Element 7");
        elem.setStatus("PASS");
        item.addElement(elem);
        elem = new PostureElement("Element 8");
        elem.setStatus("PASS");
        item.addElement(elem);
        items.add(item);

        return items;
    }

    /**
     * No FAIL is left: items 1 and 2 each keep one WARN with a workflow, and everything else
     * passes.
     */
    public List makeTestData2() {
        List items = new ArrayList();
        List args = new ArrayList();
        args.add("wfparam1");

        PostureItem item = new PostureItem("Item 1",new Integer(1), "Collector1",new Integer(2));
        PostureElement elem = new PostureElement("Element 1");
        elem.setStatus("PASS");
        item.addElement(elem);
        elem = new PostureElement("Element 2");
        elem.setStatus("WARN");
        Workflow wf = new Workflow("Workflow", args);
        wf.addAttribute("wfattr1","Workflow Attribute 1");
        elem.setWorkflow(wf);
        item.addElement(elem);
        elem = new PostureElement("Element 3");
        elem.setStatus("PASS");
        item.addElement(elem);
        items.add(item);

        item = new PostureItem("Item 2",new Integer(2), "Collector2",new Integer(3));
        elem = new PostureElement("Element 3");
        elem.setStatus("PASS");
        item.addElement(elem);
        elem = new PostureElement("Element 4");
        elem.setStatus("WARN");
        elem.setWorkflow(new Workflow("Workflow", null));
        item.addElement(elem);
        elem = new PostureElement("Element 5");
        elem.setStatus("PASS");
        item.addElement(elem);
        items.add(item);

        item = new PostureItem("Item 3",new Integer(2), "Collector3",new Integer(3));
        elem = new PostureElement("Element 6");
        elem.setStatus("PASS");
            item.addElement(elem);
        elem = new PostureElement("Element 7");
        elem.setStatus("PASS");
        item.addElement(elem);
        elem = new PostureElement("Element 8");
        elem.setStatus("PASS");
        item.addElement(elem);
        items.add(item);

        return items;
    }

    /**
     * Mildest set: one WARN in item 2 and PASS everywhere else; no Workflow objects are built,
     * although args is still filled.
     */
    public List makeTestData3() {
        List items = new ArrayList();
        List args = new ArrayList();
        args.add("wfparam1");

        PostureItem item = new PostureItem("Item 1",new Integer(1), "Collector1",new Integer(2));
        PostureElement elem = new PostureElement("Element 1");
        elem.setStatus("PASS");
        item.addElement(elem);
        elem = new PostureElement("Element 2");
        elem.setStatus("PASS");
        item.addElement(elem);
        elem = new PostureElement("Element 3");
        elem.setStatus("PASS");
        item.addElement(elem);
        items.add(item);

        item = new PostureItem("Item 2",new Integer(2), "Collector2",new Integer(3));
        elem = new PostureElement("Element 3");
        elem.setStatus("PASS");
        item.addElement(elem);
        elem = new PostureElement("Element 4");
        // Unlike the earlier sets, this WARN has no workflow, so any wfattribute tags in its page
        // expand to empty text.
        elem.setStatus("WARN");
        item.addElement(elem);
        elem = new PostureElement("Element 5");
        elem.setStatus("PASS");
        item.addElement(elem);
        items.add(item);


        item = new PostureItem("Item 3",new Integer(2), "Collector3",new Integer(3));
        elem = new PostureElement("Element 6");
        elem.setStatus("PASS");
        item.addElement(elem);
        elem = new PostureElement("Element 7");
        elem.setStatus("PASS");
        item.addElement(elem);
        elem = new PostureElement("Element 8");
        elem.setStatus("PASS");
        item.addElement(elem);
        items.add(item);

        return items;
    }

    /**
     * Advances the counter before choosing, so successive calls return sets 1, 2, 3, 0, 1 and so
     * on. For example, a counter of 3 becomes (3+1) % 4 = 0 and makeTestData0 is used. The modulo
     * keeps the value within 0 to 3, so one case always matches and null is never returned.
     */
    public List makeTestData() {
        lastDataSet = (lastDataSet+1) % 4;
        List items = null;
        switch(lastDataSet) {
        case 0:
            items = makeTestData0();
            break;
        case 1:
            items = makeTestData1();
            break;
        case 2:
            items = makeTestData2();
            break;
        case 3:
            items = makeTestData3();
            break;
        }
        return items;
    }

    public void run() throws RemediationException {
        props = new Properties();
        props.put("remattr1", "Remeditation Attribute 1");
        props.put("remattr2", "Remeditation Attribute 2");
        // Copies the remediator setting that main places in the system properties. The empty
        // default keeps the key present when the property is unset, since Properties, as a
        // Hashtable, rejects null values.
        props.put(RemediationUI.ATTR_KEY_REMEDIATION_REMEDIATOR, System.getProperty(RemediationUI.ATTR_KEY_REMEDIATION_REMEDIATOR, ""));
        // The canned data comes with no remediation URL
        props.put(RemediationDialog.ATTR_KEY_URL_REQUIRED_TO_REMEDIATE, "false");
        ui = new RemediationDialog();
        // Passes this object as the scan listener; the properties are complete before init sees
        // them.
        ui.init(props, this);
        // Delivers the first rotating data set, which is set 1 because the counter starts at 0.
        ui.setItems( props, makeTestData());
    }

    public static void main(String[] args) {
        Launcher l = new Launcher();
        // Must be set before run, which reads this property when it builds the dialog properties.
        System.setProperty(RemediationUI.ATTR_KEY_REMEDIATION_REMEDIATOR, "com.ibm.scm.nac.posture.DefaultRemediationHandler");
        try {
            l.run();
        } catch (RemediationException e) {
            // A failure in run is only printed, and main then returns.
            e.printStackTrace();
        }
    }

    /**
     * Simulates a scan by waiting 1000 to 1999 milliseconds (nextInt(1000) yields 0 to 999) and
     * then delivering the next rotating data set. The calling thread is blocked for that whole
     * time. An interrupt only prints a trace, and the new data is still delivered.
     */
    public void requestScan() {
        int delay = rand.nextInt(1000)+1000;
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        ui.setItems( props, makeTestData());
    }

}
