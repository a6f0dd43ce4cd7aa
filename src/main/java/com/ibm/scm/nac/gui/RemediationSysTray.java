/*
 * Puts one icon in the platform system tray for a remediation dialog and lets callers change it to
 * reflect a posture state. The constructor takes the display from the dialog, loads six state
 * icons from the classpath, creates the tray item with a tooltip from the tray label bundle, and
 * wires listeners that show the dialog or pop up a one-item menu. setState swaps the icon,
 * setToolTipText replaces the hover text, and dispose releases the tray item and the menu's hidden
 * shell. The icons and the tray item are static, so every instance shares them.
 */
package com.ibm.scm.nac.gui;

import com.ibm.scm.common.Client;
import com.ibm.scm.utils.DefaultableResourceBundle;

import java.io.InputStream;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;

public class RemediationSysTray {
	/**
	 * State codes accepted by setState; each maps to one icon, and any other value is treated as
	 * STATE_BASE.
	 */
	public final static int STATE_BASE = 0;
	public final static int STATE_DISABLED = 1;
	public final static int STATE_PASS = 2;
	public final static int STATE_WARN = 3;
	public final static int STATE_FAIL = 4;
	public final static int STATE_ERROR = 5;
	
	/**
	 * Static images shared by all instances; createIcons disposes and reloads them on each
	 * construction, and any of them is null if its resource failed to load.
	 */
	private static Image BASE_ICON;
	private static Image DISABLED_ICON;
	private static Image PASS_ICON;
	private static Image WARN_ICON;
	private static Image FAIL_ICON;
	private static Image ERROR_ICON;
	
	private int currentState =  STATE_BASE;
	
	/**
	 * Static, so a second instance overwrites this reference, and dispose then acts on the newest
	 * tray item only.
	 */
	protected static TrayItem trayItem = null;
	private Display display = null;
	private Shell shell = null;
	private RemediationDialog dialog = null;
	
	/**
	 * The bundle is resolved once, when the class loads, using the default locale at that moment;
	 * changing the default locale later does not change these labels.
	 */
	private static Locale locale = Locale.getDefault();
	private static DefaultableResourceBundle labels = DefaultableResourceBundle.getBundle(
	        RemediationSysTrayLabels.CLASS_NAME,
	        locale, RemediationSysTray.class.getClassLoader());

	public RemediationSysTray(final RemediationDialog dialog) {
		this.dialog = dialog;
		display = dialog.getDisplay();
		// Images need a display, so this runs after display is taken from the dialog and before
		// the tray item is given BASE_ICON.
		createIcons();
		Tray systemTray = display.getSystemTray();		
    	trayItem = new TrayItem (systemTray, SWT.NONE);
    	
    	
    	trayItem.setToolTipText(labels.getString(RemediationSysTrayLabels.Tivoli_Compliance_Manager));
    	trayItem.setImage(BASE_ICON);
    	// Default selection, usually a double-click on the tray icon, shows the dialog again.
    	trayItem.addListener (SWT.DefaultSelection, new Listener() {
    			public void handleEvent (Event event) {
    				dialog.setVisible(true);
    			}
    	});

    	// A hidden shell exists only to parent the pop-up menu; dispose releases it along with the
    	// tray item.
    	shell = new Shell (display);
    	final Menu menu = new Menu(shell, SWT.POP_UP);
    	MenuItem exitItem = new MenuItem(menu, SWT.PUSH);
    	exitItem.setText(labels.getString(RemediationSysTrayLabels.Exit));
    	// Exit only hides the tray icon
    	exitItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				trayItem.setVisible(false);
			}
    	});
    	
    	// The context-menu gesture on the tray icon makes the single-item menu visible.
    	trayItem.addListener(SWT.MenuDetect, new Listener () {
			public void handleEvent (Event event) {
				menu.setVisible(true);
			}
    	});

	}
	
	private void createIcons() {
		BASE_ICON = loadImageOrNull(BASE_ICON, "images/SentryTrayIcon16.gif");
		DISABLED_ICON = loadImageOrNull(DISABLED_ICON, "images/SentryTrayIconDisabled16.gif");
		PASS_ICON = loadImageOrNull(PASS_ICON, "images/SentryTrayIconPass16.gif");
		WARN_ICON = loadImageOrNull(WARN_ICON, "images/SentryTrayIconWarning16.gif");
		FAIL_ICON = loadImageOrNull(FAIL_ICON, "images/SentryTrayIconFail16.gif");
		ERROR_ICON = loadImageOrNull(ERROR_ICON, "images/SentryTrayIconError16.gif");
	}
	// Disposes the previous image and loads the new one from the classpath; null if loading fails
	private Image loadImageOrNull(Image image, String imagePath) {
		Image answer = null;
		
		if (image != null && !image.isDisposed()) {
			image.dispose();
		}
		
		// Any exception while opening or decoding the resource is logged and null is returned, so
		// one missing image leaves only that state without an icon.
		try (InputStream in = this.getClass().getClassLoader().getResourceAsStream(imagePath)) {
		answer = new Image(display, in);
		} catch (Exception e) {
			Client.log(e.getMessage());
		}
		return answer;
	}
	 public void setToolTipText(String newToolTip) {
			
		 trayItem.setToolTipText(newToolTip);
		 
	 }
	 
	 public void setState(int newState) {
	    	Image chosenImage;
	    	// Example: setState(STATE_WARN) stores 3 and shows WARN_ICON, while setState(9) falls
	    	// to the default branch, stores STATE_BASE and shows BASE_ICON.
	    	switch (newState) {
	    		case STATE_BASE: 
	    			this.currentState = newState;chosenImage = BASE_ICON; break;
	    		case STATE_DISABLED: 
	    			this.currentState = newState;chosenImage = DISABLED_ICON; break;
	    		case STATE_PASS: 
	    			this.currentState = newState;chosenImage = PASS_ICON; break;
	    		case STATE_WARN: 
	    			this.currentState = newState;chosenImage = WARN_ICON; break;
	    		case STATE_FAIL: 
	    			this.currentState = newState;chosenImage = FAIL_ICON; break;
	    		case STATE_ERROR: 
	    			this.currentState = newState;chosenImage = ERROR_ICON; break;
	    		default: 
	    			this.currentState = STATE_BASE;chosenImage = BASE_ICON;
	    	}
	    	trayItem.setImage(chosenImage);
	    }

	    
	    /**
	     * A second call finds the item and the menu's shell already disposed and does nothing.
	     */
	    public void dispose() {
	    		if (trayItem!= null && !trayItem.isDisposed()) {
	    			trayItem.dispose();
	    		}
	    		if (shell != null && !shell.isDisposed()) {
	    			shell.dispose();
	    		}
	    }

}
