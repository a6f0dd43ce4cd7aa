/*
 * Registers instances straight with Client before PolicyCollector starts: one inactive, one whose
 * collector throws, one quiet, one of another policy and one smart collector. Then, through the
 * control port, it checks that a query adds a placeholder item for each policy 1 instance with no
 * cached posture. It also checks that the path item is rerun only after its cached data ages past
 * MAX_DATA_AGE_SECS.
 */
package example;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.JACException;
import com.ibm.jac.Message;
import com.ibm.scm.common.AbstractSmartCollector;
import com.ibm.scm.common.Client;
import com.ibm.scm.common.ClientCollectorInstance;

import java.util.Vector;

import org.junit.Test;

/** How PolicyCollector brings its cache up to date before it answers a query */
public class NormalizeCacheTest
{
	/**
	 * The id serves as both instance id and collector id, and the final true marks the instance
	 * local.
	 */
	private static void add(String name, int id, int policy, CollectorV2 collector, boolean active)
	{
		Client.addInstance(new ClientCollectorInstance(name, new Integer(id), new Integer(id), new Integer(policy),
				collector, active, true));
	}

	@Test
	public void staleItemsAreRerunAndUnreportedInstancesGetPlaceholders() throws Exception
	{
		Host.clean();
		add("Inactive", 10, 1, new Host.Silent(null), false);
		add("Broken", 11, 1, new Host.Silent("boom"), true);
		add("Quiet", 12, 1, new Host.Silent(null), true);
		add("Other policy", 13, 2, new Host.Silent(null), true);
		// An AbstractSmartCollector subclass, which gets a placeholder like the posture collectors
		// do.
		add("Smart", 14, 1, new AbstractSmartCollector()
		{
			public int getReleaseNumber()
			{
				return 1;
			}

			public Vector getParameters()
			{
				return new Vector();
			}

			public CollectorTable[] getTables()
			{
				return new CollectorTable[0];
			}

			public Message[] executeV2() throws JACException
			{
				return new Message[0];
			}
		}, true);
		// Start already ran the path collector once with MISSING absent, and a cached item counts
		// as stale after 3 seconds.
		CollectorV2 collector = Host.start(new String[] { "MAX_DATA_AGE_SECS=3" });

		try
		{
			// the path item is only rerun once it is older than MAX_DATA_AGE_SECS
			assertTrue(Host.MISSING.createNewFile());
			// Sent well inside 3 seconds of start, so the cached FAIL for MISSING still counts
			// even though the file now exists.
			String out = Host.send("PQUERY\nPRINT");
			// the missing path, then one placeholder each for Inactive, Broken, Quiet and Smart
			assertTrue(out, out.contains("violations 5"));
			// An inactive instance's placeholder fails with no collection time.
			assertTrue(out, out.contains("ITEM:  Inactive (10) {example.Host$Silent (10)}\n  Active: false\n  Time  : n/a\n"
					+ "  Counts:   FAIL=1\n  Elements:\n    hasRun, FAIL, Instance has not been run"));
			// A collector that throws gives ERROR with its exception message.
			assertTrue(out, out.contains("ITEM:  Broken (11) {example.Host$Silent (11)}\n  Active: true\n  Time  : n/a\n"
					+ "  Counts:   ERROR=1\n  Elements:\n    hasRun, ERROR, Collector error: boom"));
			assertTrue(out, out.contains("ITEM:  Quiet (12) {example.Host$Silent (12)}\n  Active: true"));
			assertTrue(out, out.contains("ITEM:  Smart (14)"));
			// Instance 13 belongs to policy 2, so it is left out of policy 1's report.
			assertFalse(out, out.contains("Other policy"));

			// After 3.5 seconds the cached path item is older than 3 seconds, so this query reruns
			// it and finds MISSING, and violations drop from 5 to 4.
			Thread.sleep(3500);
			assertTrue(Host.send("PQUERY").contains("violations 4"));
		}
		finally
		{
			// Stopping closes the control port on 40500, which the next start listens on again.
			collector.stop();
		}
	}
}
