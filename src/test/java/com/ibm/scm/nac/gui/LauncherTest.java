/*
 * Starts the program through Launcher.main and checks that the dialog it shows holds the first
 * canned data set with Fix Now enabled. Each Rescan press should then replace the tree with the
 * next set, in the order 2, 3, 0, then 1 again. Both the canned items and the tree are compared
 * only as flat lists of element statuses.
 */
package com.ibm.scm.nac.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.scm.nac.common.PostureElement;
import com.ibm.scm.nac.common.PostureItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;

public class LauncherTest
{
	/** The element statuses of the canned items, in order */
	static List statuses(List items)
	{
		List res = new ArrayList();
		for (Iterator i = items.iterator(); i.hasNext();)
			for (Iterator j = ((PostureItem)i.next()).getElements().iterator(); j.hasNext();)
				res.add(((PostureElement)j.next()).getStatus());
		return res;
	}

	/** The element statuses the dialog's tree shows; call on the SWT thread */
	static List shown()
	{
		List res = new ArrayList();
		// Each top-level row is an item and its children are its elements, whose PostureElement is
		// held as the row's data.
		TreeItem[] rows = ((Tree)RemediationDialogTest.find(RemediationDialog.shell, Tree.class)).getItems();
		for (int i = 0; i < rows.length; i++)
			for (int j = 0; j < rows[i].getItemCount(); j++)
				res.add(((PostureElement)rows[i].getItem(j).getData()).getStatus());
		return res;
	}

	@Test
	public void launcherShowsItsDataWithARemediatorAndEachRescanBringsTheNextSet() throws Exception
	{
		// The dialog is reached through RemediationDialog's static shell, so all later reads go
		// through Ui.get on the SWT thread.
		Launcher.main(new String[0]);
		// This second instance only builds the expected sets, which works because the comparison
		// uses statuses, not object identity.
		Launcher sets = new Launcher();

		assertTrue((Boolean)Ui.get(() -> RemediationDialog.shell.isVisible()));
		assertTrue((Boolean)Ui.get(() -> Ui.button(RemediationDialog.shell, "Fix Now").getEnabled()));
		assertEquals(statuses(sets.makeTestData1()), Ui.get(() -> shown()));

		final Button rescan = (Button)Ui.get(() -> Ui.button(RemediationDialog.shell, "Rescan"));
		// After set 3 comes set 0, and the last press brings set 1 back.
		final List[] next = { sets.makeTestData2(), sets.makeTestData3(), sets.makeTestData0(), sets.makeTestData1() };
		for (int i = 0; i < next.length; i++)
		{
			final List expected = statuses(next[i]);
			Ui.press(rescan);
			// Ui.press does not wait for the rescan, so the check polls until the tree matches,
			// failing after 15 seconds.
			Ui.waitFor(() -> expected.equals(shown()));
		}
	}
}
