/*
 * Drives one RemediationDialog, shared by every test, in the way PolicyCollector uses it. open()
 * inits it with properties naming TestRemediator as remediator and with a scan listener that
 * counts scans and feeds rescanItems back through setItems. Each test calls setItems from the test
 * thread, then reads the tree, tray, buttons and help browser on the SWT thread through Ui. The
 * @Before hides the dialog so each test starts with it closed, and unload() checks that disposing
 * it ends the SWT thread.
 */
package com.ibm.scm.nac.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.scm.nac.common.PostureElement;
import com.ibm.scm.nac.common.PostureItem;
import com.ibm.scm.nac.common.PostureUtils;
import com.ibm.scm.nac.common.Workflow;
import com.ibm.scm.nac.remed.RemediationScanListener;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** RemediationDialog as PolicyCollector joins it: init with its properties, then setItems */
public class RemediationDialogTest
{
	/**
	 * scans counts requestScan calls and rescanItems is what the next scan shows; encrypted and
	 * swap are reassigned by every items() call, so they always refer to the last list built.
	 */
	static RemediationDialog dialog;
	static int scans;
	static List rescanItems;

	static PostureElement encrypted, swap;

	@BeforeClass
	public static void open() throws Exception
	{
		Properties props = new Properties();
		props.put("remediation.remediator", "com.ibm.scm.nac.gui.TestRemediator");
		// The page is written before init, so it is there when the dialog first shows, before any
		// setItems.
		String defaultPage = "scripts/com.ibm.scm.nac.posture.PolicyCollector/en_US/default.html";
		page(defaultPage, "Client: <remattribute:client.alias>");
		dialog = new RemediationDialog();
		dialog.init(props, new RemediationScanListener()
		{
			public void requestScan()
			{
				scans++;
				// The listener calls setItems itself, always with a URL, so a rescan shows
				// whatever the test last put in rescanItems.
				dialog.setItems(attrs(true), rescanItems);
			}
		});
		// the default page shows before the first setItems, its attributes empty
		Ui.waitFor(() -> "Client:".equals(((String)browser().evaluate("return document.body.innerText")).trim()));
		// The file is deleted only after the wait has seen the browser show it.
		new File(defaultPage).delete();
	}

	/** As PolicyCollector's stop() unloads it: the shell and display are disposed and the SWT thread ends */
	@AfterClass
	public static void unload() throws Exception
	{
		// The shell and the SWT thread are taken before unload, so they can still be checked after
		// it.
		final Shell shell = RemediationDialog.shell;
		Thread swt = (Thread)Ui.get(() -> Thread.currentThread());
		dialog.unload();
		// The join waits up to 15 seconds; the thread must have ended and the shell must be
		// disposed.
		swt.join(15000);
		assertFalse(swt.isAlive());
		assertTrue(shell.isDisposed());
	}

	@Before
	public void hide() throws Exception
	{
		// closeAction runs on the SWT thread, and the visibility checks of later tests depend on
		// starting hidden.
		Ui.get(() -> { dialog.closeAction(); return null; });
	}

	/**
	 * Leaving out remediation.url keeps the dialog hidden, the tray disabled and Fix Now disabled,
	 * as the tests below show.
	 */
	static Map attrs(boolean withUrl)
	{
		Map attrs = new HashMap();
		attrs.put("client.alias", "testhost");
		if (withUrl)
			attrs.put("remediation.url", "http://127.0.0.1/fix");
		return attrs;
	}

	/** Disk: encrypted FAIL and swap WARN, both with workflows, and tmp PASS; Firewall: enabled ERROR, rules PASS */
	static List items()
	{
		List items = new ArrayList();
		PostureItem disk = new PostureItem("Disk", new Integer(1), "com.example.Disk", new Integer(1));
		encrypted = new PostureElement("encrypted", "FAIL", "not encrypted");
		Workflow wf = new Workflow("ENCRYPT", null);
		wf.addAttribute("level", "high");
		wf.addAttribute("level", "full");
		encrypted.setWorkflow(wf);
		disk.addElement(encrypted);
		swap = new PostureElement("swap", "WARN", "too small");
		swap.setWorkflow(new Workflow("SWAP", null));
		disk.addElement(swap);
		disk.addElement(new PostureElement("tmp", "PASS", "ok"));
		items.add(disk);
		PostureItem firewall = new PostureItem("Firewall", new Integer(2), "com.example.Firewall", new Integer(2));
		firewall.addElement(new PostureElement("enabled", "ERROR", "no answer"));
		firewall.addElement(new PostureElement("rules", "PASS", "ok"));
		items.add(firewall);
		return items;
	}

	static List allPass()
	{
		List items = new ArrayList();
		PostureItem item = new PostureItem("Clean", new Integer(3), "com.example.Clean", new Integer(3));
		item.addElement(new PostureElement("all", "PASS", "ok"));
		items.add(item);
		return items;
	}

	static int trayState() throws Exception
	{
		// The tray state is a private field of RemediationSysTray, read by reflection from the
		// dialog's systray instance.
		Field f = RemediationSysTray.class.getDeclaredField("currentState");
		f.setAccessible(true);
		return f.getInt(RemediationDialog.systray);
	}

	static Button[] checkboxes() throws Exception
	{
		return (Button[])Ui.get(() -> {
			List boxes = new ArrayList();
			// Only direct children of the tree with the CHECK style count, and the tests find one
			// for each fixable element.
			Control[] children = dialog.tableTree.getChildren();
			for (int i = 0; i < children.length; i++)
				if ((children[i].getStyle() & SWT.CHECK) != 0)
					boxes.add(children[i]);
			return boxes.toArray(new Button[0]);
		});
	}

	static boolean fixEnabled() throws Exception
	{
		return ((Boolean)Ui.get(() -> dialog.remediateButton.getEnabled())).booleanValue();
	}

	static boolean visible() throws Exception
	{
		return ((Boolean)Ui.get(() -> RemediationDialog.shell.isVisible())).booleanValue();
	}

	@Test
	public void treeIconsTrayStateAndTooltipFollowTheItems() throws Exception
	{
		// Disk holds FAIL, WARN and PASS and Firewall holds ERROR and PASS, giving one of each
		// non-passing status.
		dialog.setItems(attrs(true), items());

		Ui.get(() -> {
			TreeItem[] rows = dialog.tableTree.getItems();
			assertEquals(2, rows.length);
			assertEquals("Disk", rows[0].getText(2));
			assertEquals("encrypted", rows[0].getItems()[0].getText(2));
			assertEquals(RemediationDialog.STOP_IMAGE, rows[0].getItems()[0].getImage(2));
			assertEquals(RemediationDialog.WARNING_IMAGE, rows[0].getItems()[1].getImage(2));
			assertEquals(RemediationDialog.OK_IMAGE, rows[0].getItems()[2].getImage(2));
			// the item shows its worst element
			assertEquals(RemediationDialog.STOP_IMAGE, rows[0].getImage(1));
			assertEquals(RemediationDialog.ERROR_IMAGE, rows[1].getImage(1));
			String tip = RemediationSysTray.trayItem.getToolTipText();
			// The tooltip's first line is cut off at its first newline; PASS is never counted, and
			// the order is errors, then failures, then warnings.
			assertEquals("\n1 error\n1 failure\n1 warning", tip.substring(tip.indexOf('\n')));
			return null;
		});
		// One ERROR outranks the FAIL and WARN, so the tray shows the error state.
		assertEquals(RemediationSysTray.STATE_ERROR, trayState());

		// Adding a second FAIL to Disk and dropping Firewall leaves 2 FAIL, 1 WARN and no ERROR,
		// so the tray falls to STATE_FAIL and the tooltip uses the plural.
		List items = items();
		((PostureItem)items.get(0)).addElement(new PostureElement("boot", "FAIL", "unsigned"));
		items.remove(1);
		dialog.setItems(attrs(true), items);
		assertEquals(RemediationSysTray.STATE_FAIL, trayState());
		String tip = (String)Ui.get(() -> RemediationSysTray.trayItem.getToolTipText());
		assertEquals("\n2 failures\n1 warning", tip.substring(tip.indexOf('\n')));
	}

	@Test
	public void dialogShowsItselfOnlyWithAUrlAndSomethingNotPassing() throws Exception
	{
		// Without a URL the dialog stays hidden and the tray is disabled even with failures, and
		// with a URL but everything passing it stays hidden with STATE_PASS; only both together
		// show it.
		dialog.setItems(attrs(false), items());
		assertFalse(visible());
		assertEquals(RemediationSysTray.STATE_DISABLED, trayState());

		dialog.setItems(attrs(true), allPass());
		assertFalse(visible());
		assertEquals(RemediationSysTray.STATE_PASS, trayState());

		dialog.setItems(attrs(true), items());
		assertTrue(visible());
	}

	@Test
	public void closeHidesTheDialogAndTheTrayIconBringsItBack() throws Exception
	{
		dialog.setItems(attrs(true), items());
		// Close is pressed asynchronously, so the hide is waited for before the tray item's
		// DefaultSelection brings the dialog back.
		Ui.press((Button)Ui.get(() -> Ui.button(RemediationDialog.shell, "Close")));
		Ui.waitFor(() -> ! RemediationDialog.shell.isVisible());

		Ui.get(() -> { RemediationSysTray.trayItem.notifyListeners(SWT.DefaultSelection, new Event()); return null; });
		assertTrue(visible());
	}

	@Test
	public void fixNowNeedsACheckedElementAndAUrl() throws Exception
	{
		dialog.setItems(attrs(true), items());
		Button[] boxes = checkboxes();
		// only the failing elements with a workflow can be fixed, and they start checked
		assertEquals(2, boxes.length);
		assertTrue(fixEnabled());
		assertEquals("Fix Now", Ui.get(() -> dialog.remediateLabel.getText()));

		// press queues its toggle with asyncExec and fixEnabled reads through syncExec, so each
		// read sees the toggle; Fix Now stays enabled while any box is checked.
		Ui.press(boxes[0]);
		assertTrue(fixEnabled());
		Ui.press(boxes[1]);
		assertFalse(fixEnabled());
		Ui.press(boxes[1]);
		assertTrue(fixEnabled());

		// Without a URL the boxes are still built but Fix Now stays disabled.
		dialog.setItems(attrs(false), items());
		assertEquals(2, checkboxes().length);
		assertFalse(fixEnabled());

		dialog.setItems(attrs(true), allPass());
		assertEquals(0, checkboxes().length);
		// With nothing fixable the remediate label becomes empty.
		assertEquals("", Ui.get(() -> dialog.remediateLabel.getText()));
	}

	@Test
	public void rescanAsksTheScanListenerAndRebuildsTheTree() throws Exception
	{
		dialog.setItems(attrs(true), items());
		// The listener will hand allPass to setItems, so the rebuilt tree has the single row
		// "Clean".
		rescanItems = allPass();
		int before = scans;

		Ui.press((Button)Ui.get(() -> Ui.button(RemediationDialog.shell, "Rescan")));
		Ui.waitFor(() -> dialog.tableTree.getItemCount() == 1);
		assertEquals(before + 1, scans);
		assertEquals("Clean", Ui.get(() -> dialog.tableTree.getItems()[0].getText(2)));
	}

	@Test
	public void fixNowHandsTheCheckedElementsToTheRemediatorWhichCanBeCancelled() throws Exception
	{
		// rescanItems is the failing set again, so the scan after OK brings the same items back.
		dialog.setItems(attrs(true), items());
		rescanItems = items();
		// Unchecking swap leaves only encrypted to send, which is why the details must not mention
		// swap.
		Ui.press(checkboxes()[1]);
		int before = scans;

		Ui.press(dialog.remediateButton);
		// The progress dialog is found as whichever other visible shell appears.
		Ui.waitFor(() -> Ui.otherShell(new Shell[] { RemediationDialog.shell }) != null);
		final Shell progress = (Shell)Ui.get(() -> Ui.otherShell(new Shell[] { RemediationDialog.shell }));
		final Button cancel = (Button)Ui.get(() -> Ui.button(progress, "Cancel"));
		final Button ok = (Button)Ui.get(() -> Ui.button(progress, "OK"));
		assertTrue((Boolean)Ui.get(() -> cancel.getEnabled()));
		assertFalse((Boolean)Ui.get(() -> ok.getEnabled()));

		// a cancel before the run has begun would be reset by it
		final Text text = (Text)Ui.get(() -> find(progress, Text.class));
		Ui.waitFor(() -> text.getText().startsWith("Beginning remediation"));
		Ui.press(cancel);
		Ui.waitFor(() -> ok.getEnabled());
		TestRemediator remediator = (TestRemediator)dialog.remediator;
		assertTrue(remediator.wasCancelled());
		String details = (String)Ui.get(() -> text.getText());
		// The details begin with the checked element printed by PostureUtils.elementToString and
		// end with the cancel messages; the last step never runs.
		assertTrue(details, details.startsWith("Beginning remediation\n" + PostureUtils.elementToString(encrypted) + "\n"));
		assertFalse(details, details.contains("swap"));
		assertTrue(details, details.endsWith("Beginning Cancel...\nCancel Complete"));
		assertFalse(details, details.contains("Performing step: 100"));

		Ui.press(ok);
		// Closing the progress dialog with OK disposes it and requests exactly one scan.
		Ui.waitFor(() -> progress.isDisposed() && scans == before + 1);
	}

	static void page(String path, String body) throws Exception
	{
		File f = new File(path);
		// Parent folders are created as needed, so the path can nest locale and item folders.
		f.getParentFile().mkdirs();
		FileWriter w = new FileWriter(f);
		w.write("<html><body>" + body + "</body></html>\n");
		w.close();
	}

	/** Selects the item's row, or its element's row, and returns the page the help browser shows */
	static String select(final int item, final int element) throws Exception
	{
		final String[] shown = new String[1];
		// The browser is cleared and seen empty first, so the wait below sees the new page rather
		// than the old one.
		Ui.get(() -> browser().setText("<html><body></body></html>"));
		Ui.waitFor(() -> "".equals(browser().evaluate("return document.body.innerText")));
		Ui.get(() -> {
			TreeItem row = dialog.tableTree.getItem(item);
			dialog.tableTree.setSelection(element < 0 ? row : row.getItem(element));
			// Setting the selection from code sends no event, so the listener is notified by hand.
			dialog.tableTree.notifyListeners(SWT.Selection, new Event());
			return null;
		});
		Ui.waitFor(() -> {
			shown[0] = (String)browser().evaluate("return document.body.innerText");
			return new Boolean(shown[0] != null && shown[0].length() > 0);
		});
		return shown[0].trim();
	}

	static Browser browser()
	{
		return (Browser)find(RemediationDialog.shell, Browser.class);
	}

	/**
	 * A depth-first search that returns a matching child before looking inside it, taking the
	 * first match in child order.
	 */
	static Control find(Composite parent, Class type)
	{
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++)
		{
			if (type.isInstance(children[i]))
				return children[i];
			Control found = (children[i] instanceof Composite) ? find((Composite)children[i], type) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void helpBrowserShowsThePageOfTheSelectedRowWithItsTagsFilled() throws Exception
	{
		// The item's page exists only for en_US and the element's page only for de_DE, so with the
		// German locale each row is found in a different locale folder.
		page("scripts/com.example.Disk/en_US/Disk/default.html", "<field:instancename> by <field:collectorname> on <remattribute:client.alias>");
		page("scripts/com.example.Disk/de_DE/Disk/encrypted/FAIL.html", "<field:name> is <field:status>: <wfattribute:level> in <field:instancename>");
		// The locale is static, so it stays GERMANY for any test run after this one.
		RemediationDialog.locale = Locale.GERMANY;
		dialog.setItems(attrs(true), items());

		// the item's page exists in en_US only
		assertEquals("Disk by com.example.Disk on testhost", select(0, -1));
		// a field the element lacks is its item's
		assertEquals("encrypted is FAIL: high, full in Disk", select(0, 0));
		// Firewall's enabled element has no page in any locale, so the browser shows the not-found
		// message.
		assertEquals("No HTML document was found.", select(1, 0));
	}
}
