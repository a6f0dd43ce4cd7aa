package com.ibm.scm.nac.gui;

import com.ibm.scm.common.Client;
import com.ibm.scm.nac.common.PostureElement;
import com.ibm.scm.nac.common.PostureItem;
import com.ibm.scm.nac.remed.RemediationException;
import com.ibm.scm.nac.remed.RemediationProgressUI;
import com.ibm.scm.nac.remed.RemediationProgressUIListener;
import com.ibm.scm.nac.remed.RemediationScanListener;
import com.ibm.scm.nac.remed.RemediationUI;
import com.ibm.scm.nac.remed.Remediator;
import com.ibm.scm.utils.DefaultableResourceBundle;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class RemediationDialog implements RemediationUI {

	public static final String ATTR_KEY_LOG_SEARCH_PATH = "remediationdialog.logSearchPath"; //$NON-NLS-1$
	public static final String ATTR_KEY_LOG_ATTRIBUTES = "remediationdialog.logAttributes"; //$NON-NLS-1$
	public static final String ATTR_KEY_LOG_ITEMS = "remediationdialog.logItems"; //$NON-NLS-1$
	public static final String ATTR_KEY_LOG_FIELDS = "remediationdialog.logFields"; //$NON-NLS-1$

	public static final String ATTR_KEY_AUTO_EXPAND = "remediationdialog.autoExpand"; //$NON-NLS-1$
        public static final String ATTR_KEY_SHOW_PASS_ICON = "remediationdialog.showPassIcons"; //$NON-NLS-1$
	public static final String ATTR_KEY_URL_REQUIRED_TO_REMEDIATE = "remediationdialog.urlRequiredToRemediate"; //$NON-NLS-1$
        
	/**
	 * Static images are shared by all instances; createIcons disposes the previous ones before
	 * reloading.
	 */
	static Image STOP_IMAGE;
	static Image WARNING_IMAGE;
	static Image OK_IMAGE;
	static Image ERROR_IMAGE;
	static Image JAC_ICON_IMAGE;
	static Image IBM_LOGO_IMAGE;
	static Image TITLE_IMAGE;

	/* Localization */
	static Locale locale = Locale.getDefault();
	static DefaultableResourceBundle labels = DefaultableResourceBundle.getBundle(
		"com.ibm.scm.nac.gui.RemediationDialogLabels", locale, 
                RemediationDialog.class.getClassLoader());

	/**
	 * Static, so a later setItems on any instance replaces it for all of them.
	 */
	static Map remediationAttributes = new Properties();
	List remediationItems; 
	Properties remediationProperties;
	RemediationScanListener scanListener;
	int fixableCount = 0;

	protected static Shell shell = null;
	protected static Shell hiddenShell = null;
	protected static Display display = null;
	private static Thread swtThread = null;

	/**
	 * Notified when a remediation finishes, the dialog closes, or a rescan leaves nothing fixable.
	 */
	Object remediateLock = new Object();
	private boolean remediateButtonPushed;

	Tree tableTree;
	Button remediateButton;
	RemediationBrowser browser;
	HashSet editors;
	CLabel remediateLabel;

	List selectedElements;

	private Label statusLabel;

	boolean exitOnClose = false;
	private boolean rescanOnCompletion = true;
	boolean autoExpand; //get from properties remediationdialog.autoExpand
	boolean urlRequiredToRemediate; //get from properties remediationdialog.urlRequiredToRemediate
        boolean showPassIcons; //get from properties remediationdialog.showPassIcons

	int selectedCount = 0;

	protected static RemediationSysTray systray;
	Remediator remediator;

	/**
	 * Used only to make startSwtThread wait until the SWT thread has finished building the UI.
	 */
	static final Object lock = new Object();

	/**
	 * RemediationDialog constructor.
	 */
	public RemediationDialog() {
		selectedElements = new ArrayList();
	}

	/**
	 * Init the UI.
	 * @param remediationProperties Properties to initialise the UI.
	 * @param scanListener A listener for scan state changes, such as a 
	 * rescan requested event.
	 * @throws RemediationException
	 */
	public void init(Properties remediationProperties, RemediationScanListener scanListener) throws RemediationException {
		this.scanListener = scanListener;		
		this.remediationProperties = remediationProperties;	
		
		// Boolean.valueOf is true only for "true" in any case; a value like "yes" gives false, and
		// a missing key gives true.
		String tmp = remediationProperties.getProperty(ATTR_KEY_AUTO_EXPAND, "true");
		autoExpand = Boolean.valueOf(tmp).booleanValue(); 
		
                tmp = remediationProperties.getProperty(ATTR_KEY_SHOW_PASS_ICON, "true"); 
 		showPassIcons=Boolean.valueOf(tmp).booleanValue();
                
		tmp = remediationProperties.getProperty(ATTR_KEY_URL_REQUIRED_TO_REMEDIATE, "true");
		urlRequiredToRemediate = Boolean.valueOf(tmp).booleanValue();
		
		// This returns only after the SWT thread has built the UI or failed, so setItems called
		// after init finds the widgets.
		startSwtThread();
	}

	/**
	 * Load the specific Remediator implementation class. The class name must 
	 * be specified in the <code>remediation.remediator</code> property.
	 */
	final void loadRemediator() {
		String remedImplClass = remediationProperties.getProperty("remediation.remediator");
		if(remedImplClass!=null) {
			try {
				Client.log("Loading remediator");
				// The class is loaded with this class's loader and needs a public no-argument
				// constructor. Every failure, including Errors, is only logged.
				remediator = (Remediator)this.getClass().getClassLoader().loadClass(remedImplClass).newInstance();
				remediator.init(remediationProperties);
				Client.log("Remediator loaded");
			} catch (Exception e) {
				Client.log(e);//a failure loading the handler for remediation, should we fail completely?
			} catch (Throwable e) {
				Client.log(e);//a failure loading the handler for remediation, should we fail completely?
			}
		}
	}

	/**
	 * Start the SWT event thread.
	 */
	void startSwtThread() {
		// A previous SWT thread is interrupted before the static field is replaced.
		if(swtThread != null)
			swtThread.interrupt();

		swtThread = new Thread("SWT Event Thread") { //$NON-NLS-1$
			public void run() {
				try {
					display = Display.getDefault();
					// Bordered, titled, closable and resizable shell
					shell = new Shell(display, SWT.DIALOG_TRIM | SWT.RESIZE);
					// The remediator must be loaded before the dialog contents are built, because
					// remediator != null decides whether the fix label and the visible fix button
					// exist.
					loadRemediator();
					// The icons must exist before createDialogContents, which puts the title and
					// logo images on labels.
					createIcons();
					createDialogContents();
					systray = new RemediationSysTray (RemediationDialog.this);
					shell.setImage(JAC_ICON_IMAGE);

					// Unless exitOnClose is set, closing the window only hides it and vetoes
					// disposal. The event loop and every widget survive for the next setItems.
					shell.addListener(SWT.Close, new Listener() {
							public void handleEvent(Event event) {
								if(!exitOnClose) {
									RemediationDialog.shell.setVisible(false);
									event.doit = false;
								} else {
									closeAction();	
								}
							}
						});
				} catch(SWTError e) {
					Client.log(e);
					shell.dispose();
					if(hiddenShell!=null)
						hiddenShell.dispose();
				} catch(Throwable e) {
					Client.log(e);
				} finally {
					// This runs even when building the UI throws, so startSwtThread never stays
					// blocked waiting for a thread that failed.
					synchronized(lock) {
						lock.notifyAll();
					}
				}

				// The loop runs until the shell is disposed, then the display is disposed with it.
				while(!shell.isDisposed())
					if(!display.readAndDispatch())
						display.sleep();

				display.dispose();
			}
		};

		// The thread is started while holding the lock, so its notifyAll in the finally block
		// cannot run until wait() releases the monitor; the wakeup therefore cannot be lost. An
		// interrupt just ends the wait early.
		synchronized(lock) {
			try {
				swtThread.start();
				lock.wait();
			} catch(InterruptedException e) {}
		}
	}

	/**
	 * @return The SWT display.
	 */
	public Display getDisplay() {
		return display;
	}

	/**
	 * Create the Icon images.
	 */
	protected void createIcons() {
		// Each icon is loaded and then scaled; scaleImage disposes the loaded copy, so only the
		// scaled image stays in the static field.
		STOP_IMAGE = loadImageOrNull(STOP_IMAGE, "images/icon-fail.gif");
		STOP_IMAGE = scaleImage(STOP_IMAGE,14,14); //makes the icon exactly the same size as our icons
		ERROR_IMAGE = loadImageOrNull(ERROR_IMAGE, "images/icon-error.gif");
		ERROR_IMAGE = scaleImage(ERROR_IMAGE,14,14); //makes the icon exactly the same size as our icons
		WARNING_IMAGE = loadImageOrNull(WARNING_IMAGE, "images/icon-warn.gif");
		WARNING_IMAGE = scaleImage(WARNING_IMAGE,14,14); //makes the icon exactly the same size as our icons
		OK_IMAGE = loadImageOrNull(OK_IMAGE, "images/icon-ok.gif");
		OK_IMAGE = scaleImage(OK_IMAGE,14,14); //makes the icon exactly the same size as our icon
		JAC_ICON_IMAGE = loadImageOrNull(JAC_ICON_IMAGE, "images/jac_icon.png");
		IBM_LOGO_IMAGE = loadImageOrNull(IBM_LOGO_IMAGE, "images/ibm_logo.png");
		TITLE_IMAGE = loadImageOrNull(TITLE_IMAGE, "images/title.png");
	}

	/**
	 * Scale the specified image to the specified sizes.
	 * @param image The image to scale.
	 * @param x The horizontal size.
	 * @param y The vertical size.
	 * @return The scaled image.
	 */
	private Image scaleImage(Image image,int x,int y){
		// The icon is centred on an x-by-y canvas, not resized. A 10x12 icon on 14x14 is drawn at
		// (2,1); a 16-wide icon gets offset -1 and loses a column on each side. The image passed
		// in is disposed, so callers must use only the returned one.
		Image scaledImage = new Image(display, x,y); //define the size of the image on which we are going to draw the original image

		int startHori=0;
		int startVert=0;

		Rectangle rec = image.getBounds();
		startHori = (x-rec.width)/2;
		startVert = (y-rec.height)/2;

		GC gc = new GC(scaledImage);
		gc.drawImage(image,startHori,startVert); //draw the original image onto the new background image.
		gc.dispose(); //clean up gc

		ImageData id = scaledImage.getImageData(); //get the image data of our scaled image
		scaledImage.dispose(); //clean up the scaled image

		ImageData idOrig = image.getImageData(); //get the image data of our original image
		// The new image has its own palette, so the transparent index is found again by colour
		// instead of being copied.
		RGB rgb = idOrig.palette.getRGB(idOrig.transparentPixel); //get the transparent pixel colour from the original image
		id.transparentPixel = id.palette.getPixel(rgb); //set the transparent pixel colour on our scaled image

		image.dispose(); //clean up the original image
		return new Image(display, id); //return the new scaled image with new colour
	}

	/**
	 * Load an image file from the specified resource or return null if not 
	 * found. If the specified old image is currently loaded, then it is disposed.
	 * @param oldImg The old image to dispose.
	 * @param name The name of the image file to load, as a resource.
	 * @return The loaded image, or null, if not found.
	 */
	private Image loadImageOrNull(Image oldImg, String name) {
		// Any old image is disposed first. A missing resource or an undecodable file is logged and
		// gives null. The name is resolved from the class loader root.
		Image image = null;

		if( oldImg != null && ! oldImg.isDisposed() ) 
			oldImg.dispose();

		try (InputStream in = getClass().getClassLoader().getResourceAsStream(name)) {
			image = new Image(display, in);
		} catch (Exception e) {
			Client.log(e.getMessage());
		}

		return image;
	}

	/**
	 * Create the dialog contents.
	 * @throws SWTError
	 */
	protected void createDialogContents() throws SWTError {

		Composite shellComp;
		GridLayout shellLayout;

		Composite titleComposite;
		GridLayout titleLayout;
		GridData titleData;
		CLabel titleBarLabel;
		CLabel titleBarGlue;
		CLabel ibmLogoLabel;
		Tree table;


		CLabel treeTitleLabel;

		Browser browser;
		CLabel html_title;
		SashForm sash;

		//------------
		// Main Frame
		//------------
		shellComp = shell;
		shellLayout = new GridLayout();
		shellLayout.verticalSpacing = 0;
		shellLayout.horizontalSpacing = 0;
		shellLayout.marginHeight = 0;
		shellLayout.marginWidth = 0;
		// Two columns: the title bar and the sash span both, and the button panel and the status
		// bar share the last row.
		shellLayout.numColumns = 2;
		shellComp.setLayout(shellLayout);

		shell.setText(labels.getString("SCM_Compliance_Report"));

		//--------------
		// TITLE BAR
		//--------------

		//Panel to hold the title bar components
		titleComposite = new Composite(shell, SWT.NONE);
		titleLayout = new GridLayout();
		titleLayout.horizontalSpacing = 0;
		titleLayout.verticalSpacing = 0;
		titleLayout.marginHeight = 1;
		titleLayout.marginWidth = 1;
		titleLayout.numColumns = 3;
		titleComposite.setLayout(titleLayout);

		titleData = new GridData();
		titleData.horizontalSpan = 2;
		titleData.horizontalAlignment = SWT.FILL;
		titleData.grabExcessHorizontalSpace = true;
		titleData.horizontalIndent = 0;
		titleComposite.setLayoutData(titleData);

		//Image label
		titleBarLabel = new CLabel(titleComposite, SWT.NONE);
		titleBarLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		titleBarLabel.setImage(TITLE_IMAGE);
		titleBarLabel.setAlignment(SWT.LEFT);
		titleData = new GridData();
		titleData.horizontalAlignment = GridData.HORIZONTAL_ALIGN_BEGINNING;
		titleData.horizontalIndent = 0;
		titleBarLabel.setLayoutData(titleData);

		// A label that takes the extra space in the title bar so
		// the logo is pushed to the right.
		titleBarGlue = new CLabel(titleComposite, SWT.NONE);
		titleBarGlue.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		titleData = new GridData();
		titleData.horizontalAlignment = SWT.FILL;
		titleData.verticalAlignment = SWT.FILL;
		titleData.grabExcessHorizontalSpace = true;
		titleData.horizontalIndent = 0;
		titleBarGlue.setLayoutData(titleData);

		// The logo
		ibmLogoLabel = new CLabel(titleComposite, SWT.NONE);
		ibmLogoLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		ibmLogoLabel.setImage(IBM_LOGO_IMAGE);
		ibmLogoLabel.setAlignment(SWT.RIGHT);
		titleData = new GridData();
		titleData.horizontalAlignment = SWT.END;
		titleData.horizontalIndent = 0;
		ibmLogoLabel.setLayoutData(titleData);

		//------------------------------
		// Sash form for resizing panes
		//------------------------------
		sash = new SashForm(shell, SWT.NONE);
		GridData sashData;
		sashData = new GridData();
		sashData.horizontalSpan = 2;
		sashData.horizontalAlignment = SWT.FILL ;
		sashData.verticalAlignment = SWT.FILL ;
		sashData.grabExcessHorizontalSpace = true ;
		sashData.grabExcessVerticalSpace = true ;
		sash.setLayoutData(sashData);

		//--------------------
		// Check result tree
		//--------------------

		//
		// Title panel
		//
		Composite treePane = new Composite(sash, SWT.NONE);
		GridLayout treeLayout = new GridLayout();
		treeLayout.horizontalSpacing = 0;
		treeLayout.verticalSpacing = 0;
		treeLayout.marginHeight = 0;
		treeLayout.marginWidth = 0;
		treeLayout.numColumns = 2;
		treePane.setLayout(treeLayout);

		//
		//Title label CLabel
		//
		treeTitleLabel = new CLabel(treePane, SWT.CENTER);
		GridData treeTitleData = new GridData(GridData.FILL_HORIZONTAL);
		treeTitleLabel.setLayoutData(treeTitleData);
		treeTitleLabel.setForeground(display.getSystemColor(SWT.COLOR_DARK_GRAY));
		treeTitleLabel.setText(labels.getString("Compliance_Check"));

        // remediateLabel stays null without a remediator, so code that touches it checks
        // remediator first.
        if ( remediator != null ) {
			remediateLabel = new CLabel(treePane, SWT.RIGHT);
			GridData remediateLabelData = new GridData();
			remediateLabelData.horizontalAlignment = GridData.END;
			remediateLabel.setLayoutData(remediateLabelData);
			remediateLabel.setForeground(display.getSystemColor(SWT.COLOR_DARK_GRAY));
			remediateLabel.setText(labels.getString("Fix_Now"));
		}

		//
		//Tree with status and items
		//
		table = new Tree(treePane, SWT.SINGLE+SWT.FULL_SELECTION+SWT.BORDER);
		GridData treeData = new GridData();
		treeData.horizontalAlignment = SWT.FILL ;
		treeData.verticalAlignment = SWT.FILL ;
		treeData.grabExcessHorizontalSpace = true ;
		treeData.grabExcessVerticalSpace = true ;
		treeData.horizontalSpan =2; //span both columns of the pane
		table.setLayoutData(treeData);
		tableTree = table;

		//
		//COLUMN 1 - used as a spacer
			final TreeColumn blankColumn = new TreeColumn(table, SWT.CENTER, 0);
			blankColumn.setImage(null);
			blankColumn.setWidth(20);
			blankColumn.setResizable(false);
		//COLUMN 2 - status image
			final TreeColumn imageColumn = new TreeColumn(table, SWT.CENTER, 1);
			imageColumn.setWidth(22);
			imageColumn.setResizable(false);
		//COLUMN 3 - item name
			final TreeColumn itemColumn = new TreeColumn(table, SWT.LEFT, 2);
			itemColumn.setWidth(300);

		//COLUMN 4 - holds a checkbox for all items that can be auto-remediated
			final TreeColumn remediateColumn = new TreeColumn(table, SWT.CENTER, 3);
			remediateColumn.setWidth(50);
			remediateColumn.setResizable(false);

		//resize the item column so that all columns fill the tree width
			table.addListener(SWT.Resize, new Listener() {
				public void handleEvent(Event e) {
					// The item column takes the rest of the width. A 400-pixel tree gives
					// 400-20-22-50-4 = 304.
					itemColumn.setWidth(tableTree.getSize().x-blankColumn.getWidth()-imageColumn.getWidth()-remediateColumn.getWidth()-4);
				}
			});

		//----------------------------
		// HTML panel on the right
		//----------------------------

		//
		//Main Panel
		//
		Composite htmlPane = new Composite(sash, SWT.NONE);
		GridLayout htmlPaneLayout = new GridLayout();
		htmlPaneLayout.horizontalSpacing = 0;
		htmlPaneLayout.verticalSpacing = 0;
		htmlPaneLayout.marginHeight = 0;
		htmlPaneLayout.marginWidth = 0;
		htmlPaneLayout.numColumns = 1;
		htmlPane.setLayout(htmlPaneLayout);

		//
		//Title label
		//
		html_title = new CLabel(htmlPane, SWT.CENTER);
		GridData html_titleData = new GridData(GridData.FILL_HORIZONTAL);
		html_title.setLayoutData(html_titleData);
		html_title.setText(labels.getString("SCM_Compliance_Report"));

		//
		//HTML info
		//
		browser = new Browser(htmlPane, SWT.NONE);
		GridData html_browser_gd = new GridData();
		html_browser_gd.horizontalAlignment = SWT.FILL ;
		html_browser_gd.verticalAlignment = SWT.FILL ;
		html_browser_gd.grabExcessHorizontalSpace = true ;
		html_browser_gd.grabExcessVerticalSpace = true ;
		browser.setLayoutData(html_browser_gd);
		this.browser = new RemediationBrowser(browser, html_title);

		// A logging flag is turned on only when its value trims to "true", in any case. get()
		// skips Properties defaults, so only keys set directly count.
		String logValue = (String)remediationProperties.get(ATTR_KEY_LOG_SEARCH_PATH);
		if (logValue != null && logValue.trim().equalsIgnoreCase("true")) this.browser.setLogSearchPath(true);
		logValue = (String)remediationProperties.get(ATTR_KEY_LOG_ATTRIBUTES);
		if (logValue != null && logValue.trim().equalsIgnoreCase("true")) this.browser.setLogAttributes(true);
		logValue = (String)remediationProperties.get(ATTR_KEY_LOG_ITEMS);
		if (logValue != null && logValue.trim().equalsIgnoreCase("true")) this.browser.setLogItems(true);
		logValue = (String)remediationProperties.get(ATTR_KEY_LOG_FIELDS);
		if (logValue != null && logValue.trim().equalsIgnoreCase("true")) this.browser.setLogFields(true);
		this.browser.setDefaultHTML(locale.toString());

		//--------------------
		// Pane sizes
		//--------------------
		// The right pane gets twice the width of the left pane
		sash.setWeights(new int[] {1,2});

		//-----------------------------------------------
		// Overall Layout
		// The button panel and the bottom status bar
		// -----------------------------------------------
		Composite buttonPanel;

		// now for the buttons
		buttonPanel = createButtons();
		buttonPanel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

		Composite bottomPanel = createStatusBar();
		bottomPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		tableTree.addSelectionListener( new SelectionAdapter(){

			public void widgetSelected(SelectionEvent evt) {
				String uiLocale = locale.toString();

				//Get a handle to the tree
				Tree tree = (Tree)evt.getSource();
				if (tree.getSelectionCount() == 0) {
					RemediationDialog.this.browser.setDefaultHTML(locale.toString());
					return;
				}
				TreeItem treeRow = tree.getSelection()[0];

				RemediationDialog.this.browser.setBrowserHTML(uiLocale, treeRow);
			}
		});

	}

	/**
	 * Create the Remediator buttons.
	 * @return The button composite.
	 */
	private Composite createButtons() {
		Composite composite = new Composite(shell, SWT.NONE);
//		  positional info
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		gridLayout.makeColumnsEqualWidth = true;
		composite.setLayout(gridLayout);

		GridData gd;

		Button rescanButton = new Button(composite, SWT.FLAT);
		rescanButton.setText(labels.getString("Rescan"));
		gd = new GridData(GridData.FILL_HORIZONTAL);
		rescanButton.setLayoutData(gd);
		// remediateButton is never null. Without a remediator it lives in an invisible shell, so
		// the later getText, setEnabled and listener calls still work.
		if( remediator != null ) {
			remediateButton = new Button(composite, SWT.FLAT);
			remediateButton.setText(labels.getString("Fix_Now"));
			gd = new GridData(GridData.FILL_HORIZONTAL);
			remediateButton.setLayoutData(gd);
			remediateButton.setEnabled(false);
		} else {
			//create hidden button, so that not having a handler doesnt cause a crash
			if (hiddenShell == null) {
				hiddenShell = new Shell();
				hiddenShell.setVisible(false);
			}
			remediateButton = new Button(new Composite(hiddenShell, SWT.NONE), SWT.FLAT);
		}

		Button closeButton = new Button(composite, SWT.FLAT);
		closeButton.setText(labels.getString("Close"));
		gd = new GridData(GridData.FILL_HORIZONTAL);
		closeButton.setLayoutData(gd);

		closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				closeAction();
			}});

		remediateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				remediateAction();
			}});

		rescanButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				rescanAction();
			}});

		return composite;
	}

	/**
	 * Create the status bar.
	 * @return The status bar composite.
	 */
	private Composite createStatusBar() {
		Composite composite = new Composite(shell, SWT.NONE);

		GridLayout gridLayout = new GridLayout(2, false);
		composite.setLayout(gridLayout);

		GridData gd;

		statusLabel = new Label(composite, SWT.NONE);
		statusLabel.setAlignment(SWT.RIGHT);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		statusLabel.setLayoutData(gd);

		Label resizeLabel = new Label(composite, SWT.NONE);
		GridData gridData = new GridData(13, SWT.DEFAULT);
		resizeLabel.setLayoutData(gridData);

		return composite;
	}

	/**
	 * Execute the Rescan action. Ask the scan listener to request a rescan.
	 */
	final void rescanAction() {

		shell.setEnabled(false);

		// The three runnables are queued in order: show the scanning status, run the scan under a
		// busy cursor, then clear the status.
		display.asyncExec (new Runnable() {
			public void run() {
				statusLabel.setText(labels.getString("Scanning"));
			}
		});

		// Request a rescan
		final Thread thread = new Thread() { public void run() {
			scanListener.requestScan();

			// If the scan left nothing fixable, waiters on remediateLock are released and the fix
			// button stays disabled.
			if(fixableCount == 0) {
				synchronized (remediateLock) {
					remediateLock.notifyAll();
					remediateButton.setEnabled(false);
				}
			}
		}};

		display.asyncExec (new Runnable() {
			public void run() {
				// BusyIndicator.showWhile calls the Runnable's run() directly on the UI thread, so
				// this Thread object is never started. The scan and the fixableCount check run on
				// the SWT thread, and a setItems call made during the scan runs its syncExec
				// immediately.
				BusyIndicator.showWhile (display, thread);
			}
		});

		display.asyncExec (new Runnable() {
			public void run() {
				statusLabel.setText("");
			}
		});

		shell.setEnabled(true);
	}

	/**
	 * Execute the Remediate action. Get the Remediator implementation to do 
	 * the remediation.
	 */
	final void remediateAction() {
		remediateButtonPushed = false;
		display.asyncExec (new Runnable() {
			public void run() {
				remediateButton.setEnabled(false);
				statusLabel.setText(labels.getString("Fixing"));
			}
		});

		// We will use a remediation progress UI
		final RemediationProgressUI ui = new BasicRemediationProgressUI(shell);

		// And have the handler cancel.
		ui.setCancelListener(remediator);
		ui.setVisible(true);

		// Closing the progress UI queues a rescan on the UI thread, so the tree shows the
		// post-remediation state.
		ui.addRemediationProgressUIListener(new RemediationProgressUIListener() {
			public void progressUIClosed() {
				if( rescanOnCompletion ) {
					display.asyncExec(new Runnable() { public void run() {
							rescanAction();
						}});
				} 
			}
		});

		// do remediation in a separate thread
		final Thread thread = new Thread(new Runnable() {
			public void run() {
				display.syncExec(new Runnable() {
					public void run() {
						shell.setEnabled(false);
					}
				});

				try {
					// The remediator gets a copy, so toggling checkboxes while it runs does not
					// change the list it iterates.
					remediator.remediate(ui, remediationAttributes, new ArrayList(selectedElements));
				} catch(final Exception e) {
					Client.log(e);
					display.syncExec(new Runnable() {
						public void run() {
							MessageBox msgBox = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
							msgBox.setText(labels.getString("Error_performing_remediation"));
							msgBox.setMessage(e.toString());
							msgBox.open();
						}});
				}

				// This runs after any error box has been dismissed, because syncExec blocks until
				// the box closes.
				ui.setComplete();

				display.syncExec(new Runnable() { public void run() {
										shell.setEnabled(true);
								} });

				// Waiters are woken only after the shell is enabled again.
				synchronized (remediateLock) {
					remediateLock.notifyAll();
				}

				display.syncExec (new Runnable() {
					public void run() { statusLabel.setText(""); }
				});
		}});

		thread.start();
	}

	/**
	 * Close the remediation dialog.
	 */
	public void closeAction() {
		remediateButtonPushed = false;
		synchronized (remediateLock) {
			remediateLock.notifyAll();
		}
		shell.setVisible(false);
	}

	/**
	 * Dispose all SWT resources.
	 */
	public void close() {
		// Disposing the shell ends the SWT thread's event loop, which then disposes the display.
		shell.dispose();
		systray.dispose();
		if(hiddenShell!=null)
			hiddenShell.dispose();
		synchronized (remediateLock) {
			remediateButtonPushed = false;
			remediateLock.notifyAll();
		}

		swtThread.interrupt();
	}

	/**
	 * Set the remediation attributes and items.
	 * @param remediationAttributes The attributes, from the posture.
	 * @param remediationItems The items, from the posture.
	 */
	public void setItems(final Map remediationAttributes, List remediationItems) {


		// Static and shared by all instances; read later by the checkbox listeners and the
		// remediation thread.
		RemediationDialog.remediationAttributes = remediationAttributes;
		this.remediationItems = remediationItems;
		// The list is cleared before the rebuild, which adds every fixable element again because
		// all boxes start checked.
		selectedElements.clear();

		Runnable processItems = new Runnable() { public void run() {
		fixableCount = 0;
		selectedCount = 0;

		browser.setLabel(null, labels.getString("SCM_Compliance_Report"));
		browser.setDefaultHTML(locale.toString());

		// The checkbox buttons are children of the tree, not of the rows, so removeAll() would not
		// dispose them; each editor and its button are disposed here first.
		if(editors != null) {
			Iterator iter = editors.iterator();
			while(iter != null && iter.hasNext()) {
				TreeEditor editor = (TreeEditor)iter.next();
				if(editor != null) {
					editor.getEditor().dispose();					
					editor.dispose();
				}
			}
			editors.clear();
		}

		tableTree.removeAll();
		TreeItem tmpItem;

		List postureItems = RemediationDialog.this.remediationItems;
		boolean itemsExist = false;

		int warnCount = 0;
		int failCount = 0;
		int errorCount = 0;

		if (postureItems!=null)
		{

			int numItems = postureItems.size();

			for (int i = 0; i < numItems;i++ )
			{
				final PostureItem postureItem = (PostureItem) postureItems.get(i);

				tmpItem = new TreeItem(tableTree, SWT.NONE);
				tmpItem.setText(2, postureItem.getInstanceName());
				tmpItem.setData(postureItem);

				List postureElements = postureItem.getElements();

				boolean itemFail = false;
				boolean itemWarn = false;
				boolean itemError = false;

				Iterator iter = postureElements.iterator();

				final TreeItem treeItem = tmpItem;
				while(iter !=null && iter.hasNext())
				{
					PostureElement postureEl = (PostureElement) iter.next();

					tmpItem = new TreeItem(treeItem,SWT.NONE);
					tmpItem.setText(2,postureEl.getName());
					tmpItem.setData(postureEl);

					if (postureEl.getStatus()!=null) //if no status then dont show anything (just the name)
					{
						// Any non-null status other than PASS, including unknown values, makes the
						// dialog eligible to open. Elements with no status never do.
						itemsExist = itemsExist || !(postureEl.getStatus().equals("PASS"));
						// Status strings are matched exactly and case-sensitively. Any other
						// non-null value is shown like PASS.
						if(postureEl.getStatus().equals("WARN"))
						{
							tmpItem.setImage(2, WARNING_IMAGE);
							warnCount++;
							itemWarn=true;
						}
						else if (postureEl.getStatus().equals("FAIL"))
						{
							tmpItem.setImage(2, STOP_IMAGE);
							failCount++;
							itemFail=true;
						}
						else if (postureEl.getStatus().equals("ERROR"))
						{
							tmpItem.setImage(2, ERROR_IMAGE);
							errorCount++;
							itemError=true;
						}
						else if(showPassIcons) 
						{
							tmpItem.setImage(2, OK_IMAGE);
						} else //showPassIcon=false
						{
							tmpItem.setImage(2, null);
						}
					}

				}

				// The item icon takes the worst child status: ERROR over FAIL over WARN.
				if (itemError)
				{
					treeItem.setImage(1,ERROR_IMAGE);
				}
				else if(itemFail)
				{
					treeItem.setImage(1,STOP_IMAGE);
				}
				else if (itemWarn)
				{
					treeItem.setImage(1, WARNING_IMAGE);
				}
				else
				{
					if(showPassIcons) 
					{
						treeItem.setImage(1, OK_IMAGE);
					} else //do not show pass icon 
					{
						treeItem.setImage(1,null);
					}
				}

			}//done with the item in the posture

			//cycle through and expand all
			TreeItem[] ti = tableTree.getItems();
			TreeItem[] children;

			for (int i=0;i<ti.length;i++)
			{
				children = ti[i].getItems();
				for (int j=0;j<children.length;j++)
				{
					// showItem expands the parent so the child is visible; this is what
					// auto-expand does.
					if ( autoExpand ) tableTree.showItem(children[j]);
					if( remediator != null ) {

						PostureElement pe = (PostureElement)children[j].getData();

						// Only elements that are not PASS and have a workflow get a checkbox. A
						// null status with a workflow also counts as fixable.
						if ("PASS".equals(pe.getStatus())) {//dont autoremediate good tests
						} else if ( pe.getWorkflow() == null) {
						} else {
							selectedElements.add(pe);
							fixableCount++;

							// Each checkbox starts checked and its element is already in
							// selectedElements, so after the build selectedCount equals
							// fixableCount.
							final Button button = new Button(tableTree, SWT.CHECK | SWT.FLAT);
							button.pack();
							button.setSelection(true);
							selectedCount++;
							button.setData(children[j].getData());
							//set the background colour of the button
							button.setBackground(children[j].getBackground());
							button.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent evt) {
									if(button.getSelection()) {
										selectedElements.add(button.getData());
										++selectedCount;
									} else {
										selectedElements.remove(button.getData());
										--selectedCount;
									}

									// The fix button is enabled only if at least one box is
									// checked and, when a URL is required, a non-empty
									// remediation.url exists. The properties value wins; the
									// posture attributes are the fallback.
									if(selectedCount > 0) {
										if(urlRequiredToRemediate) {
											String remURL = 
												remediationProperties.getProperty("remediation.url");
											if ((remURL == null) || (remURL.length() == 0)) 
												remURL = (String)RemediationDialog.remediationAttributes.get("remediation.url");

											if( remURL != null && remURL.length() != 0 ) {
												remediateButton.setEnabled(true);
											} else {
												remediateButton.setEnabled(false);
											}

										} else { //end url specified checking
											remediateButton.setEnabled(true);
										}

									} else {
										remediateButton.setEnabled(false);
									}
								}
							});
							//put the checkbox in the remediate column
							TreeEditor ce = new TreeEditor(tableTree);
							if (editors == null) editors = new HashSet();
							editors.add(ce);
							ce.minimumWidth = button.getSize().x;
							ce.horizontalAlignment = SWT.CENTER;
							ce.setEditor (button, children[j], 3);

						}//done with all objects that can be remediated
						
						// The same enable rule is applied again after each child row, so the
						// button state is final once the loop ends.
						if(selectedCount > 0) {
							if(urlRequiredToRemediate) {
								String remURL = 
									remediationProperties.getProperty("remediation.url");
								if ((remURL == null) || (remURL.length() == 0)) 
									remURL = (String)RemediationDialog.remediationAttributes.get("remediation.url");

								if( remURL != null && remURL.length() != 0 ) {
									remediateButton.setEnabled(true);
								} else {
									remediateButton.setEnabled(false);
								}

							} else { //end url specified checking
								remediateButton.setEnabled(true);
							}

						} else {
							remediateButton.setEnabled(false);
						}
						
					}
				}
			}//done with all the items in the posture doc

		}//done with this posture

		boolean noremedURL = false;
		if( urlRequiredToRemediate ) {
			String remURL = 
				remediationProperties.getProperty("remediation.url");
			if ((remURL == null) || (remURL.length() == 0)) 
				remURL = (String)RemediationDialog.remediationAttributes.get("remediation.url");

			if( remURL == null || remURL.length() == 0 ) {
				noremedURL = true;
			}
		}

		// The first matching condition wins, so a missing required URL overrides any error,
		// failure or warning count.
		if (noremedURL) systray.setState(RemediationSysTray.STATE_DISABLED);
		else if (errorCount > 0 ) systray.setState(RemediationSysTray.STATE_ERROR);
		else if (failCount > 0) systray.setState(RemediationSysTray.STATE_FAIL);
		else if (warnCount > 0) systray.setState(RemediationSysTray.STATE_WARN);
		else systray.setState(RemediationSysTray.STATE_PASS);

		 if (remediator != null) {

			if (fixableCount > 0) remediateLabel.setText(labels.getString("Fix_Now"));
			else remediateLabel.setText("");
		}

		// A count of 1 uses the singular key, a larger count the formatted plural, and zero adds
		// no line. For 1 error and 3 warnings the tooltip has the title, the one_error line and
		// x_warnings with 3.
		String toolTipText = labels.getString("Tivoli_Compliance_Manager");
		if(errorCount > 0) {
			if(errorCount == 1) toolTipText = toolTipText + "\n" + labels.getString("one_error");
			else toolTipText = toolTipText + "\n" + labels.getFormattedString("x_errors", new Integer(errorCount));
		}
		if(failCount > 0) {
			if(failCount == 1) toolTipText = toolTipText + "\n" + labels.getString("one_failure");
			else toolTipText = toolTipText + "\n" + labels.getFormattedString("x_failures", new Integer(failCount));
		}
		if(warnCount > 0) {
			if(warnCount == 1) toolTipText = toolTipText + "\n" + labels.getString("one_warning");
			else toolTipText = toolTipText + "\n" + labels.getFormattedString("x_warnings", new Integer(warnCount));
		}
		systray.setToolTipText(toolTipText);

		//finally, we will set the overall visibility of the window
		if(!noremedURL && itemsExist) { //shown only when a remediation URL is available and some element did not pass
			RemediationDialog.this.setVisible(true);
		}
		


		} }; //end of runnable

		// syncExec blocks the caller until the tree is rebuilt. If the SWT thread never started,
		// the fields are still stored but nothing is shown.
		if( display != null )
			display.syncExec(processItems);
		
	}

	/**
	 * Set the dialog visible.
	 */
	public void setVisible(final boolean state) {
		// The default page is reloaded only when a hidden shell is shown, so an open dialog keeps
		// the page the user selected.
		if( display != null )  display.syncExec( new Runnable() { public void run() { 
			if (state) { 
				if(!shell.isVisible()) {
					browser.setDefaultHTML(locale.toString());
				}
				shell.open(); 
			}
			else shell.setVisible(false);
		}});
	}

	/**
	 * Unload the dialog.
	 */
	public void unload() {
		// close() touches widgets, so it must run on the SWT thread.
		if( display != null ) display.syncExec( new Runnable() { public void run() { 
			close(); 
		}});
	}
}
