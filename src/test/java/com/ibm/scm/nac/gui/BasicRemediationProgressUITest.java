/*
 * Opens a BasicRemediationProgressUI over a fresh parent Shell before each test and disposes that
 * parent after it, then calls the UI directly from the test thread. The tests check how the
 * progress bars take values, how status text reaches the details and its show/hide toggle, and how
 * the Cancel and OK buttons reach their listeners.
 */
package com.ibm.scm.nac.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.scm.nac.remed.RemediationCancelListener;
import com.ibm.scm.nac.remed.RemediationProgressUIListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The progress dialog driven from the SWT thread, as a remediator's calls reach it */
public class BasicRemediationProgressUITest
{
	private Shell parent;
	private BasicRemediationProgressUI ui;
	private Composite bars;
	private ProgressBar determinate;

	@Before
	public void open()
	{
		parent = new Shell(Display.getDefault());
		ui = new BasicRemediationProgressUI(parent);
		ui.setVisible(true);
		// The bars' composite is the parent of the first ProgressBar found, and its child at index
		// 1 is the determinate bar that setDeterminate and setProgress move.
		bars = RemediationDialogTest.find(ui.shell, ProgressBar.class).getParent();
		determinate = (ProgressBar)bars.getChildren()[1];
	}

	@After
	public void close()
	{
		parent.dispose();
	}

	/**
	 * The bar the StackLayout currently shows, which tells the indeterminate mode from the
	 * determinate one.
	 */
	private Control top()
	{
		return ((StackLayout)bars.getLayout()).topControl;
	}

	@Test
	public void progressIsClampedAndCompletionLeavesADeterminateBar()
	{
		// A current value of 12 over a maximum of 10 ends at 10, and the later values -5 and 150
		// end at 0 and 10, so the selection is clamped to the range 0 to maximum.
		ui.setDeterminate(12, 10);
		assertEquals(10, determinate.getMaximum());
		assertEquals(10, determinate.getSelection());
		ui.setProgress(-5);
		assertEquals(0, determinate.getSelection());
		ui.setProgress(150);
		assertEquals(10, determinate.getSelection());

		ui.setIndeterminate();
		assertTrue((top().getStyle() & SWT.INDETERMINATE) != 0);
		// Completion brings the determinate bar back to the top even after setIndeterminate, fills
		// it with maximum and selection both 5, and enables OK.
		ui.setComplete();
		assertEquals(determinate, top());
		assertEquals(5, determinate.getMaximum());
		assertEquals(5, determinate.getSelection());
		assertTrue(Ui.button(ui.shell, "OK").getEnabled());
	}

	@Test
	public void statusGoesToTheDetailsWhichTheLabelShowsAndHides()
	{
		// Both calls append to the details, joined by a newline, and setStatusText also sets the
		// label that is the shell's child at index 2.
		ui.addDetailText("step 1");
		ui.setStatusText("step 2");
		Text details = (Text)RemediationDialogTest.find(ui.shell, Text.class);
		assertEquals("step 1\nstep 2", details.getText());
		assertEquals("step 2", ((Label)ui.shell.getChildren()[2]).getText());

		// The details start hidden, and each MouseDown on the CLabel flips their visibility
		// together with the label's text.
		CLabel toggle = (CLabel)RemediationDialogTest.find(ui.shell, CLabel.class);
		assertFalse(details.getVisible());
		toggle.notifyListeners(SWT.MouseDown, new Event());
		assertTrue(details.getVisible());
		assertEquals("Hide detailed messages", toggle.getText());
		toggle.notifyListeners(SWT.MouseDown, new Event());
		assertFalse(details.getVisible());
		assertEquals("Show detailed messages", toggle.getText());
	}

	@Test
	public void cancelReachesAListenerThatSupportsItAndOkClosesTheDialog()
	{
		// seen[0] records cancel() and seen[1] records progressUIClosed(); an array lets the
		// anonymous classes write to it.
		final boolean[] seen = new boolean[2];
		Button cancel = Ui.button(ui.shell, "Cancel");
		ui.setCancelListener(new RemediationCancelListener()
		{
			public boolean cancelSupported()
			{
				return true;
			}

			public void cancel()
			{
				seen[0] = true;
			}

			public boolean wasCancelled()
			{
				return seen[0];
			}
		});
		assertTrue(cancel.getEnabled());
		cancel.notifyListeners(SWT.Selection, new Event());
		assertTrue(seen[0]);
		// A null listener leaves Cancel disabled, just as a listener returning true enabled it.
		ui.setCancelListener(null);
		assertFalse(cancel.getEnabled());

		ui.addRemediationProgressUIListener(new RemediationProgressUIListener()
		{
			public void progressUIClosed()
			{
				seen[1] = true;
			}
		});
		// OK is enabled only by setComplete, so this call comes before the press that disposes the
		// shell and notifies the close listener.
		ui.setComplete();
		Ui.button(ui.shell, "OK").notifyListeners(SWT.Selection, new Event());
		assertTrue(ui.shell.isDisposed());
		assertTrue(seen[1]);
	}
}
