/*
 * Supports development runs of posture collection with two independent static helpers. The first
 * builds a map of client and operating-system attributes. Each value is taken from a simulation
 * properties file, or falls back to live Client values, JVM system properties or, on Windows, the
 * registry. The second prints a list of posture items, with their elements and workflows, to a
 * stream. Only the attribute builder uses the registry constants.
 */
package com.ibm.scm.nac.posture;

import com.ibm.scm.common.Client;
import com.ibm.scm.nac.common.PostureElement;
import com.ibm.scm.nac.common.PostureItem;
import com.ibm.scm.nac.common.Workflow;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import win.utils.RegistryException;
import win.utils.RegistryKey;

/**
 *  Dev support for the PostureCollector
 */

public class PostureCollectorDevSupport {
	//  windows specific stuff
	static final String REGISTRY_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion";
	/**
	 * These are value names read beneath REGISTRY_KEY when filling the win.* attributes.
	 */
	static final String REG_VALUE_PRODUCT_NAME = "ProductName";
	static final String REG_VALUE_OS_VERSION = "CurrentVersion";
	static final String REG_VALUE_SERVICE_PACK = "CSDVersion";
	static final String REG_VALUE_BUILD_LEVEL = "CurrentBuildNumber";

	//  used in simulation system only
	static Map getSimulatedAttrs() {
		// If the file is missing or unreadable, the IOException is logged and `sim` stays empty,
		// so every attribute below falls back to its live source.
		Properties sim = new Properties();
		// A relative path, so it resolves against the process working directory.
		File simFile = new File("scripts" + File.separator + "PostureCollector" 
					+ File.separator + "simulate.props");
		FileInputStream in = null;
		try {
			in = new FileInputStream(simFile);
			sim.load(in);
		} catch (IOException e) {
			Client.log(e);
		} finally {
			// `in` is still null when opening the file failed, so close is skipped. A failure
			// while closing is ignored.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
				in = null;
			}
		}

		Map attrs = new HashMap();
		// Unlike the other keys, a present but blank client.alias is kept as is, because
		// getProperty's default applies only when the key is absent.
		attrs.put("client.alias", sim.getProperty("client.alias",
					Client.getAlias()));
		String str = sim.getProperty("client.dhcp");
		// A missing or whitespace-only value falls back to the live DHCP flag.
		if (str == null || str.trim().length() <= 0) {
			attrs.put("client.dhcp", new Boolean(Client.getDHCP()));
		} else {
			// Boolean.valueOf gives true only for "true" in any case, so "yes" becomes false.
			attrs.put("client.dhcp", Boolean.valueOf(str));
		}
		str = sim.getProperty("client.fingerprint");
		if (str == null || str.trim().length() < 1) {
			str = Client.getFingerprint();
		}
		attrs.put("client.fingerprint", str);
		str = sim.getProperty("client.id");
		if (str == null || str.trim().length() <= 0) {
			attrs.put("client.id", new Integer(Client.getId()));
		} else {
			// A non-numeric value such as "abc" throws NumberFormatException, which this method
			// does not catch.
			attrs.put("client.id", Integer.valueOf(str.trim()));
		}
		str = sim.getProperty("os.arch");
		if (str == null || str.trim().length() < 1) {
			str = System.getProperty("os.arch");
		}
		attrs.put("os.arch", str);
		str = sim.getProperty("os.name");
		if (str == null || str.trim().length() < 1) {
			str = System.getProperty("os.name");
		}
		attrs.put("os.name", str);
		str = sim.getProperty("os.version");
		if (str == null || str.trim().length() < 1) {
			str = System.getProperty("os.version");
		}
		attrs.put("os.version", str);

		//  get windows specific attrs
		String osname = (String)attrs.get("os.name");
		RegistryKey key = null;
		// The key stays null for non-Windows names, so the win.* attributes then come only from
		// simulate.props.
		if (osname.toUpperCase().startsWith("WINDOWS")) {
			key = new RegistryKey(REGISTRY_KEY);
		}
		try {
			str = sim.getProperty("win.product");
			if ((str == null || str.trim().length() < 1) && key != null) {
				// For the exact name "Windows NT", the product is the OS name itself and
				// ProductName is not read.
				str = osname;
				if (!osname.equals("Windows NT")) {
					str = key.getValue(REG_VALUE_PRODUCT_NAME).getData();
				}
			}
			// An attribute is left out when neither the properties file nor the registry supplies
			// it.
			if (str != null) {
				attrs.put("win.product", str);
			}

			str = sim.getProperty("win.version");
			if ((str == null || str.trim().length() < 1) && key != null) {
				str = key.getStringValue(REG_VALUE_OS_VERSION);
			}
			if (str != null) {
				attrs.put("win.version", str);
			}

			str = sim.getProperty("win.build");
			if ((str == null || str.trim().length() < 1) && key != null) {
				str = key.getStringValue(REG_VALUE_BUILD_LEVEL);
			}
			if (str != null) {
				attrs.put("win.build", str);
			}

			str = sim.getProperty("win.sp");
			if ((str == null || str.trim().length() < 1) && key != null) {
				str = key.getStringValue(REG_VALUE_SERVICE_PACK);
			}
			if (str != null) {
				attrs.put("win.sp", str);
			}
		} catch (RegistryException e) {
			// A registry failure skips the remaining win.* lookups, but attributes already added
			// stay and the map is still returned.
			Client.log(e);			
		}
		return attrs;
	}

	/**
	 * Writes cache contents to the given stream
	 */
	static void printCache(List items, PrintStream out) {
		// Each entry must be a PostureItem, or the cast throws ClassCastException.
		Iterator iter = items.iterator();
		PostureItem item;
		while(iter.hasNext()) {
			item = (PostureItem)iter.next();
			// Prints a header such as "ITEM:  scan (3) {collector (7)}".
			out.println("ITEM:  " + item.getInstanceName() + " (" 
						+ item.getInstanceId() + ") {"
						+ item.getCollectorName() + " ("
						+ item.getCollectorId() + ")}");
			out.println("  Active: " + item.isActive());
			Timestamp time = item.getCollectionTime();
			if (time != null) {
				out.println("  Time  : " + time.toString()); 
			} else {
				out.println("  Time  : n/a");
			}
			out.print("  Counts: ");
			Map counts = item.getStatusCounts();
			// The counts print in the status map's own iteration order, all on one line.
			Iterator iter2 = counts.entrySet().iterator();
			while (iter2.hasNext()) {
				Map.Entry entry = (Map.Entry)iter2.next();
				out.print("  " + entry.getKey() + "=" + entry.getValue());
			}
			out.println();
			out.println("  Elements:");
			List elements = item.getElements();
			iter2 = elements.iterator();
			while (iter2.hasNext()) {
				PostureElement el = (PostureElement)iter2.next();
				// Name, status and message share one line; the final println ends it.
				out.print("    " + el.getName());
				out.print(", " + el.getStatus());
				out.println(", " + el.getMsg());
				Workflow wf = el.getWorkflow();
				if (wf != null) {
					out.println("      Workflow: " + wf.getId());
					List wfparams = wf.getParams();
					out.println("        Params: ");
					Iterator iter3 = wfparams.iterator();
					while (iter3.hasNext()) {
						out.println("          " + (String)iter3.next());
					}
					out.println("        Attributes: ");
					Set wfAttrNames = wf.getAttributeNames();
					iter3 = wfAttrNames.iterator();
					while (iter3.hasNext()) {
						String attrName = (String)iter3.next();
						out.print("          " + attrName + " -> {");
						// The flag keeps ", " only between values, giving "{a, b}".
						boolean first = true;
						Iterator iter4 = wf.getAttributes(attrName).iterator();
						while (iter4.hasNext()) {
							if (first) {
								first = false;
							} else {
								out.print(", ");
							}
							out.print((String)iter4.next());
						}
						out.println("}");
					}
				}
			}
		}
	}

}
