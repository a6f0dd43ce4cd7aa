/*
 * Records in static fields what PolicyCollector hands a remediation UI it loads by class name:
 * init's environment and scan listener, each setItems call as an attributes and items pair, and
 * whether unload ran.
 */
package example;

import com.ibm.scm.nac.remed.RemediationScanListener;
import com.ibm.scm.nac.remed.RemediationUI;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/** Test helper: a remediation UI (REMEDIATION_UI_CLASS) that records what PolicyCollector hands it */
public class RecordingUI implements RemediationUI
{
	static Properties env;
	static RemediationScanListener scanListener;
	static Vector calls = new Vector();
	static boolean unloaded;
	/** When set, the next init throws */
	static boolean failInit;

	public void init(Properties env, RemediationScanListener scanListener)
	{
		if (failInit)
		{
			// Cleared before throwing, so only one init fails and the next load succeeds.
			failInit = false;
			throw new IllegalStateException("init failed");
		}
		RecordingUI.env = env;
		RecordingUI.scanListener = scanListener;
	}

	public void unload()
	{
		unloaded = true;
	}

	public void setVisible(boolean visible)
	{
	}

	public void setItems(Map attrs, List items)
	{
		calls.add(new Object[] { attrs, items });
	}

	/**
	 * Throws if setItems was never called, since the Vector is then empty.
	 */
	static Map lastAttrs()
	{
		return (Map)((Object[])calls.lastElement())[0];
	}
}
