/*
 * Runs PolicyCollector end to end. Each test starts it through Host, so ExampleClient loads it
 * from the plug-in jar, registers it beside a path collector and runs it once. The test then
 * drives it with Client events, the control port on 40500 and Client.immediateExecute, and checks
 * the cache, what RecordingUI received and what stop leaves behind. Instances, the cache, the UI
 * record and the port are static or shared, so each test begins with Host.clean and ends by
 * stopping its collector and deleting handlers.properties.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.JACException;
import com.ibm.jac.Message;
import com.ibm.scm.client.MutableClassLoader;
import com.ibm.scm.common.Client;
import com.ibm.scm.common.ClientCollectorInstance;
import com.ibm.scm.common.ClientEvent;
import com.ibm.scm.nac.common.PostureElement;
import com.ibm.scm.nac.common.PostureItem;

import java.io.File;
import java.io.FileWriter;
import java.net.Socket;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** PolicyCollector loaded from the plug-in jar by MutableClassLoader, as the example client joins it */
public class PolicyCollectorTest
{
	/**
	 * The collector a test started, stopped after the test; a test that stops it itself sets it to
	 * null so it is not stopped twice.
	 */
	private CollectorV2 collector;

	@Before
	public void clean() throws Exception
	{
		Host.clean();
	}

	@After
	public void stop() throws Exception
	{
		if (collector != null)
			collector.stop();
		// Written by the handler test, and deleted so its attributes do not reach later tests.
		new File("handlers.properties").delete();
	}

	@Test
	public void startTakesParametersAndCreatesTheCache() throws Exception
	{
		// __INSTANCE_ID is taken by ExampleClient and names the cache file. A blank second
		// POLICY_VERSION is ignored, since the version reads 3, and an unparsable
		// MAX_DATA_AGE_SECS does not stop start.
		collector = Host.start(new String[] { "__INSTANCE_ID=7", "POLICY_VERSION=3", "POLICY_VERSION= ", "MAX_DATA_AGE_SECS=soon" });

		assertTrue(collector.getClass().getClassLoader() instanceof MutableClassLoader);
		assertTrue(new File(Host.CACHE_DIR, "cache_7").length() > 0);
		assertTrue(Host.send("PQUERY").contains("status version 3, violations 1"));
		collector.stop();

		// Cleared first, so that when the next start fails the already stopped collector is not
		// stopped again.
		collector = null;
		try
		{
			Host.start(new String[] { "POLICY_VERSION=3", "POLICY_VERSION=4" });
			fail("two policy versions accepted");
		}
		catch (JACException e)
		{
			// Two non-blank POLICY_VERSION values make start fail with this message.
			assertTrue(e.getMessage().contains("Multiple values for POLICY_VERSION not allowed"));
		}
	}

	@Test
	public void postureEventIsCachedAndSurvivesARestart() throws Exception
	{
		// Instance 20 is inactive, so without the event it would get the "Instance has not been
		// run" placeholder.
		Client.addInstance(new ClientCollectorInstance("Idle", new Integer(20), new Integer(3), ExampleClient.POLICY_ID,
				new Host.Silent(null), false, true));
		collector = Host.start(new String[0]);

		PostureItem item = new PostureItem("Idle", new Integer(20), "Host$Silent", new Integer(3));
		item.addElement(new PostureElement("reported", "WARN", "from the event"));
		// Listeners run in this thread, so the encoded item is cached before stop is called.
		Client.fireClientEvent(new ClientEvent(this, "Posture", item.encode()));
		collector.stop();

		// The second start reads the cache the first one wrote, so the reported element is back
		// and no placeholder replaces it.
		collector = Host.start(new String[0]);
		String print = Host.send("PRINT");
		assertTrue(print, print.contains("reported, WARN, from the event"));
		assertFalse(print, print.contains("Instance has not been run"));
	}

	@Test
	public void scheduleLoadCompleteRunsPostureInstancesAndLoadsTheUi() throws Exception
	{
		FileWriter w = new FileWriter("handlers.properties");
		w.write("shared=file\nremediation.remediator=fromFile\n");
		w.close();
		collector = Host.start(new String[] { "HANDLER_ATTRIBUTES=shared=param", "HANDLER_ATTRIBUTES= own = param ",
				"REMEDIATOR_CLASS=com.example.Fixer", "REMEDIATION_JARS=fixer.jar", "REMEDIATION_JARS=/opt/fixer/all.jar" });

		// jars are taken relative to the client root unless absolute, and added even when missing
		List urls = Arrays.asList(((URLClassLoader)collector.getClass().getClassLoader()).getURLs());
		assertTrue(urls.contains(new File(Client.getRootDirectory(), "fixer.jar").toURI().toURL()));
		assertTrue(urls.contains(new File("/opt/fixer/all.jar").toURI().toURL()));

		Properties env = RecordingUI.env;
		// For shared, the file's value beats HANDLER_ATTRIBUTES.
		assertEquals("file", env.get("shared"));
		// The spaces around " own = param " are trimmed.
		assertEquals("param", env.get("own"));
		// REMEDIATOR_CLASS beats the file's remediation.remediator.
		assertEquals("com.example.Fixer", env.get("remediation.remediator"));
		// PolicyCollector passes itself to init as the scan listener.
		assertEquals(collector, RecordingUI.scanListener);

		// the cache first, then the scan's call that was queued before the UI was loaded
		assertEquals(2, RecordingUI.calls.size());
		// The second setItems call holds a single item, the path collector's.
		List items = (List)((Object[])RecordingUI.calls.get(1))[1];
		assertEquals(1, items.size());
		assertEquals("Required paths", ((PostureItem)items.get(0)).getInstanceName());
		// The handler attributes are passed with setItems as well.
		assertEquals("param", RecordingUI.lastAttrs().get("own"));
	}

	@Test
	public void aUiWhoseInitFailedIsLoadedAgainAtTheNextScheduleLoadComplete() throws Exception
	{
		// Reset so the assertNull below shows that the failed init left nothing.
		RecordingUI.env = null;
		RecordingUI.failInit = true;
		collector = Host.start(new String[] { "HANDLER_ATTRIBUTES=own=param" });
		assertNull(RecordingUI.env);

		// A later scheduleLoadComplete loads the UI again, init now succeeds, and the same
		// attributes reach init and setItems.
		Client.fireClientEvent(new ClientEvent(this, "scheduleLoadComplete", null));
		assertEquals("param", RecordingUI.env.get("own"));
		assertEquals("param", RecordingUI.lastAttrs().get("own"));
	}

	@Test
	public void controlPortAnswersEachCommand() throws Exception
	{
		collector = Host.start(new String[0]);

		// Commands are matched without regard to case, and each answer begins with ">> ".
		String out = Host.send("pquery\nSTATUS\nPSTATUSCHANGE\nPRINT\nBOGUS\nPNOTIFY\nPNOTIFY http://127.0.0.1/fix");
		// STATUS lists PASS, WARN, FAIL and ERROR counts: "." exists and missing-path does not, so
		// 1 0 1 0.
		assertTrue(out, out.startsWith(">> status version 1, violations 1\n>> 1 0 1 0\n>> statuschange false\n>> ITEM:  Required paths (2)"));
		assertTrue(out, out.contains("missing-path, FAIL, Missing\n      Workflow: CREATE_PATH"));
		// An unknown command and PNOTIFY with no argument each give an error line instead of
		// ending the session.
		assertTrue(out, out.endsWith(">> error Unknown command: BOGUS\n>> error Argument required\n>> ready\n>> "));
		// PNOTIFY hands its URL to the UI as remediation.url.
		assertEquals("http://127.0.0.1/fix", RecordingUI.lastAttrs().get("remediation.url"));

		assertTrue(Host.MISSING.createNewFile());
		out = Host.send("RESCAN\nPSTATUSCHANGE\nPQUERY\nSTATUS");
		// RESCAN reruns the path check at once, so statuschange turns true and the counts become 2
		// 0 0 0.
		assertTrue(out, out.endsWith(">> statuschange true\n>> status version 1, violations 0\n>> 2 0 0 0\n>> "));
	}

	@Test
	public void policyVersionMismatchGivesTheFailingVersionItem() throws Exception
	{
		collector = Host.start(new String[] { "POLICY_VERSION=1", "POLICY_VER_WF=upgrade" });

		// the version the server requires is the installed one
		String out = Host.send("PNOTIFY http://127.0.0.1/fix;1\nPRINT");
		// With ";1" the required version equals the installed 1, so no Version element appears.
		assertFalse(out, out.contains("Version"));
		assertTrue(out, out.contains("Required paths"));

		// Requiring 2 against an installed 1 makes the report show only the Policy item's Version
		// failure, with the two versions as attributes, and hides the path item.
		out = Host.send("PNOTIFY http://127.0.0.1/fix;2\nPQUERY\nPRINT");
		assertTrue(out, out.contains("status version 1, violations 1"));
		assertTrue(out, out.contains("ITEM:  Policy (1)"));
		assertFalse(out, out.contains("Required paths"));
		assertTrue(out, out.contains("Version, FAIL, Installed policy required upgrade\n      Workflow: POLICY_VER_WF\n"
				+ "        Params: \n          upgrade\n        Attributes: \n          current_values -> {1}\n"
				+ "          required_values -> {2}"));
		collector.stop();

		// Without POLICY_VER_WF the Version failure carries no workflow.
		collector = Host.start(new String[] { "POLICY_VERSION=1" });
		out = Host.send("PNOTIFY http://127.0.0.1/fix;2\nPRINT");
		assertTrue(out, out.contains("Version, FAIL, Installed policy required upgrade"));
		assertFalse(out, out.contains("Workflow"));
	}

	@Test
	public void executeV2ReportsOneRowPerCachedItem() throws Exception
	{
		collector = Host.start(new String[0]);

		// Instance 1 is the policy collector itself; its run gives POSTURE_STATUS with a header
		// row of column names followed by one row per cached item.
		Message[] msgs = Client.immediateExecute(new Integer(1));
		assertEquals("POSTURE_STATUS", msgs[0].getTable());
		// Only the path item is cached, so header plus one row makes 2.
		assertEquals(2, msgs[0].getDataVector().size());
		Object[] names = (Object[])msgs[0].getDataVector().get(0);
		assertEquals("INST_ID", names[0]);
		assertEquals("STATUS_ERROR", names[9]);
		Object[] row = (Object[])msgs[0].getDataVector().get(1);
		assertEquals(new Integer(2), row[0]);
		assertEquals("Required paths", row[1]);
		assertEquals("example.PathPostureCollector", row[2]);
		assertEquals(new Integer(1), row[3]);
		assertNull(row[4]);
		assertNotNull(row[5]);
		// PASS, WARN (none, so 0), FAIL, ERROR
		assertEquals(new Integer(1), row[6]);
		assertEquals(new Integer(0), row[7]);
		assertEquals(new Integer(1), row[8]);
		assertEquals(new Integer(0), row[9]);
	}

	@Test
	public void stopUnloadsTheUiClosesThePortAndRequestsShutdown() throws Exception
	{
		collector = Host.start(new String[0]);
		collector.stop();
		collector = null;

		assertTrue(RecordingUI.unloaded);
		assertTrue(Client.isShutdownRequested());
		try
		{
			// A refused connection shows that nothing listens on 40500 any more.
			new Socket("127.0.0.1", 40500).close();
			fail("control port still open");
		}
		catch (java.net.ConnectException e)
		{
		}
	}
}
