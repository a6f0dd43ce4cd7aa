package com.ibm.scm.nac.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

import java.util.concurrent.Callable;

/** Test helper: runs code on the SWT thread, finds and presses widgets, waits for a condition */
class Ui
{
	static Object get(final Callable code) throws Exception
	{
		final Object[] result = new Object[2];
		Display.getDefault().syncExec(new Runnable()
		{
			public void run()
			{
				try
				{
					result[0] = code.call();
				}
				catch (Throwable t)
				{
					result[1] = t;
				}
			}
		});
		if (result[1] != null)
			throw new AssertionError(result[1]);
		return result[0];
	}

	/** Sends a selection to the widget on the SWT thread, without waiting for what it starts */
	static void press(final Widget widget)
	{
		widget.getDisplay().asyncExec(new Runnable()
		{
			public void run()
			{
				if (widget instanceof Button && (widget.getStyle() & SWT.CHECK) != 0)
					((Button)widget).setSelection( ! ((Button)widget).getSelection());
				widget.notifyListeners(SWT.Selection, new Event());
			}
		});
	}

	/** The first button with that text in the composite and its children; call on the SWT thread */
	static Button button(Composite parent, String text)
	{
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++)
		{
			if (children[i] instanceof Button && text.equals(((Button)children[i]).getText()))
				return (Button)children[i];
			if (children[i] instanceof Composite)
			{
				Button b = button((Composite)children[i], text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/** The first shell of the display, other than the given ones, that is visible */
	static Shell otherShell(Shell[] known) throws Exception
	{
		Shell[] shells = Display.getDefault().getShells();
		for (int i = 0; i < shells.length; i++)
		{
			boolean isKnown = false;
			for (int j = 0; j < known.length; j++)
				isKnown |= shells[i] == known[j];
			if ( ! isKnown && shells[i].isVisible())
				return shells[i];
		}
		return null;
	}

	/** Asks the condition on the SWT thread until it is true; one that throws counts as false */
	static void waitFor(Callable condition) throws Exception
	{
		long end = System.currentTimeMillis() + 15000;
		AssertionError last = new AssertionError("timed out");
		while (System.currentTimeMillis() < end)
		{
			try
			{
				if (Boolean.TRUE.equals(get(condition)))
					return;
			}
			catch (AssertionError e)
			{
				last = e;
			}
			Thread.sleep(50);
		}
		throw last;
	}
}
