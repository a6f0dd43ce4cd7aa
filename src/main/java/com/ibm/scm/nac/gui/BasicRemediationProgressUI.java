package com.ibm.scm.nac.gui;

import com.ibm.scm.nac.remed.RemediationCancelListener;
import com.ibm.scm.nac.remed.RemediationProgressUI;
import com.ibm.scm.nac.remed.RemediationProgressUIListener;
import com.ibm.scm.utils.DefaultableResourceBundle;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This dialog shows the progress of a remediation.
 */
public class BasicRemediationProgressUI implements RemediationProgressUI {
	private ProgressBar indetermProgressBar;
	private ProgressBar determProgressBar;
	private Label progressStatusText;
	private Button okButton;
	private Button cancelButton;
	private Display display;
	private Text detailsText;
	private CLabel detailsWidget;
	Shell shell;
	ArrayList progressListeners;
	private Composite progressComp;
	private StackLayout progressStack;
	private static Image SCM_ICON = null;
	private static Image CLOSED_IMAGE = null;
	private static Image OPENED_IMAGE = null;
	private StringBuffer detailSB;
	private static int PREFERRED_WIDTH = 400;
	private static int PREFERRED_HEIGHT = 275;
	private RemediationCancelListener cancelListener;

    private static Locale locale = Locale.getDefault();
    private static DefaultableResourceBundle labels = 
        DefaultableResourceBundle.getBundle(BasicRemediationProgressUILabels.CLASS_NAME, locale, BasicRemediationProgressUI.class.getClassLoader());

	
	/**
	 * Constructor for the dialog.
	 * 
	 * @param shell
	 */
	public BasicRemediationProgressUI(Shell shell) {
		// The dialog is its own child shell of the given one; application modal blocks input to
		// other windows until it is disposed.
		this.shell = new Shell(shell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE);
		// All later syncExec calls go through this display, so the public setters may be called
		// from a worker thread.
		display = shell.getDisplay();
		progressListeners = new ArrayList();
		createContents(display);
	}
	
	/**
	 * Make the dialog visible and return immediately.
	 * @param value
	 */
	public void setVisible(boolean value){
	    shell.setVisible(value);
	}
	
	/**
	 * Must run after shell and display are set, since loadImages builds images on this display.
	 */
	private void createContents(Display display) {
		
		detailSB = new StringBuffer();
		// load our 'static' images
		loadImages();
		
		// make the shell and layout
		shell.setText(labels.getString(BasicRemediationProgressUILabels.Performing_Remediation));
		GridLayout mgrid = new GridLayout();
		shell.setLayout(mgrid);
		shell.setImage(SCM_ICON);
		
		final Label label = new Label(shell, SWT.LEFT);
		label.setText(labels.getString(BasicRemediationProgressUILabels.Performing_Remediation));
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// create a composite for the progress bars
		progressComp = new Composite(shell, SWT.NONE);
		progressStack = new StackLayout();
		progressComp.setLayout(progressStack);
		progressComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// create the two progress bars
		indetermProgressBar = new ProgressBar(progressComp, SWT.INDETERMINATE | SWT.HORIZONTAL | SWT.SMOOTH);
		// Both bars share one StackLayout cell and only topControl is shown; every switch must be
		// followed by progressComp.layout() to take effect.
		determProgressBar = new ProgressBar(progressComp, SWT.HORIZONTAL | SWT.SMOOTH);
		
		// denote  the determinate progress bar as the top one
		progressStack.topControl = determProgressBar;
		// create the 'status' text right under the progress bar
		progressStatusText = new Label(shell, SWT.LEFT);
		progressStatusText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// create the CLabel containing the small details image and text.  when clicked,
		//  toggles the detailsText widget on/off
		detailsWidget = new CLabel(shell, SWT.LEFT);
		detailsWidget.setText(labels.getString(BasicRemediationProgressUILabels.Show_detailed_messages));
		detailsWidget.setImage(CLOSED_IMAGE);
		detailsWidget.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent me) {
				toggleDetails();
			}
		});
		
		// create the 'details' text widget, which is hidden by default
		detailsText = new Text(shell, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		GridData gdata = new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
		gdata.horizontalIndent = 7;
		detailsText.setLayoutData(gdata);
		// A hidden control still keeps its grid cell, which is why toggleDetails also changes its
		// heightHint.
		detailsText.setVisible(false);
		
		// create the composite used to contain the OK and Cancel buttons
		Composite buttonComp = new Composite(shell, SWT.NONE);
		GridLayout buttonGrid = new GridLayout();
		buttonGrid.numColumns = 2;
		buttonGrid.makeColumnsEqualWidth = true;
		buttonComp.setLayout(buttonGrid);
		
		// Create the OK button and disable it
		okButton = new Button(buttonComp, SWT.PUSH);
		okButton.setText(labels.getString(BasicRemediationProgressUILabels.OK));
		okButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// add a selection listener to the OK button : when it is pressed, it closes
		//  the dialog.  Also, when it is pressed, it notifies all the progress
		//  listeners that the UI is gone.
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent se) {
				// The Close listener vetoes the close request, so dispose() is what actually
				// removes the window; listeners run after disposal and must not touch this
				// dialog's widgets.
				shell.close();
				shell.dispose();
				for (Iterator it = progressListeners.iterator(); it.hasNext();) {
					((RemediationProgressUIListener) it.next()).progressUIClosed();
				}
			}
		});
		// Enabled only by setComplete, so the dialog cannot be closed before the remediation
		// finishes.
		okButton.setEnabled(false);
		
		// Create the Cancel button, and disable it
		cancelButton = new Button(buttonComp, SWT.PUSH);
		cancelButton.setText(labels.getString(BasicRemediationProgressUILabels.Cancel));
		cancelButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// add a selection listener : when it is pressed, it notifies the cancel listener
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent se) {
				cancelRemediation();
			}
		});
		// Enabled only by setCancelListener with a listener that supports cancel; setComplete
		// disables it again.
		cancelButton.setEnabled(false);
		
		// this call ensures that the button composite will right-align
		//  its buttons when the window is resized.
		buttonComp.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		
		shell.layout();
		// fix up the 'preferred' size of the shell
		Point ppoint = shell.computeSize(PREFERRED_WIDTH, SWT.DEFAULT );
		// Width is fixed at PREFERRED_WIDTH and height is whatever the content needs at that
		// width.
		shell.setSize(ppoint);
		
		// Vetoing every close request leaves the OK button as the only way to close the dialog.
		shell.addListener(SWT.Close, new Listener() {
			public void handleEvent(Event e) {
				// disable the Close button by not allowing it
				e.doit = false;
			}		
		});
	}
	
	/**
	 * When the user clicks on the details text, it expands/closes
	 */
	final void toggleDetails() {
		// Width is kept and only the height is recomputed, with changed set so the new heightHint
		// is not hidden by cached sizes.
		if (detailsText.isVisible()) {
			// close it
			detailsText.setVisible(false);
			((GridData) detailsText.getLayoutData()).heightHint = 0;
			detailsWidget.setImage(CLOSED_IMAGE);
			detailsWidget.setText(labels.getString(BasicRemediationProgressUILabels.Show_detailed_messages));
			Point ppoint = shell.computeSize(shell.getSize().x, SWT.DEFAULT, true);
			shell.setSize(shell.getSize().x, ppoint.y);
		} else {
			// open it
			detailsText.setVisible(true);
			((GridData) detailsText.getLayoutData()).heightHint = 200;
			detailsWidget.setImage(OPENED_IMAGE);
			detailsWidget.setText(labels.getString(BasicRemediationProgressUILabels.Hide_detailed_messages));
			Point ppoint = shell.computeSize(shell.getSize().x, SWT.DEFAULT, true);
			shell.setSize(shell.getSize().x, ppoint.y);
	
		}
	}
	
	private void loadImages() {
		SCM_ICON = loadImageOrNull(SCM_ICON, "images/jac_icon.png");
		CLOSED_IMAGE = loadImageOrNull(CLOSED_IMAGE, "images/closed_node16.gif");
		OPENED_IMAGE = loadImageOrNull(OPENED_IMAGE, "images/opened_node16.gif");
	}

	/**
	 * Disposes the previous image first; on a missing resource or bad data the trace is printed
	 * and null is returned, which leaves the widget without an image.
	 */
	private Image loadImageOrNull(Image image, String path) {
		Image img = null;
		// dispose the previous image before loading a fresh one
		if (image != null && !image.isDisposed()) {
			image.dispose();
		}
		try (InputStream in = this.getClass().getClassLoader().getResourceAsStream(path)) {
			img = new Image(display, in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return img;
	}
	
	/**
	 * Show the progress bar as indeterminate
	 */
	public void setIndeterminate() {
		// syncExec blocks the caller until the UI thread has switched the bar; called on the UI
		// thread it runs directly.
		display.syncExec(new Runnable() {
			public void run() {
				progressStack.topControl = indetermProgressBar;
				progressComp.layout();
			}
		});
	}

	/**
	 * Set the progress bar to be determinate.
	 * @param current
	 * @param max
	 */
	public void setDeterminate(final int current, final int max) {
		// Clamps before entering the UI thread: a negative max becomes 0, and a current above max
		// is cut to max, so (12, 10) shows 10 of 10.
		int icurrent = current;
		int imax = max;
		
		// check the boundaries on the current and max
		if (imax < 0)
			imax = 0;
		if (current > imax)
			icurrent = imax;
		final int maxToSet = imax;
		final int currentToSet = icurrent;
		display.syncExec(new Runnable() {
			public void run() {
				determProgressBar.setMinimum(0);
				determProgressBar.setMaximum(maxToSet);
				determProgressBar.setSelection(currentToSet);
				progressStack.topControl = determProgressBar;
				progressComp.layout();
			}
		});
	}

	
	/**
	 * Set the 'current' value of a determinate Progress Bar
	 * @param current
	 */
	public void setProgress(final int current) {
		display.syncExec(new Runnable() {
			public void run() {
				// Clamped to the range 0 to the bar's current maximum: with max 100, 150 shows 100
				// and -5 shows 0.
				int icurrent = current;
				if (icurrent < 0)
					icurrent = 0;

				if (icurrent > determProgressBar.getMaximum())
					icurrent = determProgressBar.getMaximum();

				determProgressBar.setSelection(icurrent);
			}
		});
	}
	
	/**
	 * Set the 'status text' string.  Also adds a detail text.
	 * @param msg
	 */
	public void setStatusText(final String msg) {
		// Status line and detail log are updated in the same UI-thread call, so they never
		// disagree.
		display.syncExec(new Runnable() {
			public void run() {
				progressStatusText.setText(msg);		
				addDetailTextInternal(msg);
			}
		});
	}
	
	/**
	 * Add a text to the list of detailed messages
	 * @param fText
	 */
	public void addDetailText(final String fText) {
		display.syncExec(new Runnable() {
			public void run() {
				addDetailTextInternal(fText);
			}
		});
	}

	/**
	 * Must run on the UI thread; detailSB keeps the full log, and newlines go only between
	 * entries, so "a" then "b" gives "a\nb".
	 */
	private void addDetailTextInternal(String ftext) {
		
		String text = ftext;
		if (detailSB.length() != 0)
			text = "\n" + text;
		detailSB.append(text);
		
		// update the text widget if it exists
		if (detailsText != null && !detailsText.isDisposed())
			detailsText.append(text);
	}


	/**
	 * Mark that the progress is finished: enables the OK button, disables the Cancel button
	 * and, if the indeterminate progress bar is showing, switches to the determinate one.
	 *
	 */
	public void setComplete() {
		display.syncExec(new Runnable() {
			public void run() {
				cancelButton.setEnabled(false);
				okButton.setEnabled(true);

				// replace the indeterminate bar by a determinate one at 5 of 5, full
				if((progressStack.topControl.getStyle() & SWT.INDETERMINATE) == SWT.INDETERMINATE){
					determProgressBar.setMinimum(0);
					determProgressBar.setMaximum(5);
					determProgressBar.setSelection(5);
					progressStack.topControl = determProgressBar;
					progressComp.layout();
				}
			}
		});
	}

	/**
	 * If there is a cancel listener, call cancel()
	 */
	public void cancelRemediation() {
		// With no listener, pressing Cancel does nothing.
		if (cancelListener != null)
			cancelListener.cancel();
	}
	
	/**
	 * Set the object that is notified when the 'Cancel' button is pressed.
	 * Also enables the Cancel button if the cancel listener is set and cancel is supported.
	 * @param cancelListener
	 */
	public void setCancelListener(RemediationCancelListener cancelListener) {
		this.cancelListener = cancelListener;
		// Touches the button directly, so call on the UI thread; null or a listener that does not
		// support cancel disables the button.
		if (cancelListener != null && cancelListener.cancelSupported())
			cancelButton.setEnabled(true);
		else {
			cancelButton.setEnabled(false);
		}
	}

	/**
	 * Add a listener to the list.  The listener will be notified when 
	 * the progress UI is closed.
	 * @param listener
	 */
	public void addRemediationProgressUIListener(RemediationProgressUIListener listener) {
		// Listeners are kept in add order; a listener added twice is notified twice, and remove
		// drops only its first entry.
		progressListeners.add(listener);
	}

	/**
	 * Remove a listener from the list
	 */
	public void removeRemediationProgressUIListener(RemediationProgressUIListener listener) {
		progressListeners.remove(listener);
	}
}
