package example;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.JACException;
import com.ibm.scm.client.MutableClassLoader;
import com.ibm.scm.common.Client;
import com.ibm.scm.common.ClientCollectorInstance;
import com.ibm.scm.common.ClientEvent;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The client's part, in short (the compliance client itself can't be had): loads PolicyCollector
 * from the plug-in jar through MutableClassLoader, hands it its parameters, registers it with a
 * PathPostureCollector of the same policy, starts both, fires scheduleLoadComplete and queues the
 * policy collector's first run. Ctrl-C stops the collector.
 *
 * Arguments: the plug-in jar, then NAME=VALUE parameters of PolicyCollector (a name repeated for
 * several values) and the paths that must exist.
 */
public class ExampleClient
{
	public static final String POLICY_COLLECTOR = "com.ibm.scm.nac.posture.PolicyCollector";
	public static final Integer POLICY_ID = new Integer(1);

	public static void main(String[] args) throws Exception
	{
		if (args.length < 1)
		{
			System.err.println("usage: ExampleClient <plug-in jar> [NAME=VALUE ...] [path ...]");
			System.exit(2);
		}

		final CollectorV2 collector = start(args);

		Runtime.getRuntime().addShutdownHook(new Thread()
		{
			public void run()
			{
				try
				{
					collector.stop();
				}
				catch (JACException e)
				{
					Client.log(e);
				}
			}
		});

		while (!Client.isShutdownRequested())
			Thread.sleep(1000);
	}

	/** @return the started PolicyCollector */
	public static CollectorV2 start(String[] args) throws Exception
	{
		MutableClassLoader loader = new MutableClassLoader();
		loader.setCollectorClassName(POLICY_COLLECTOR);
		loader.addFile(args[0]);
		CollectorV2 policy = (CollectorV2)loader.getCollector(POLICY_COLLECTOR);

		Integer id = new Integer(1);
		Map params = new TreeMap();
		Vector paths = new Vector();
		Vector known = policy.getParameters();

		for (int i = 1; i < args.length; i++)
		{
			int idx = args[i].indexOf('=');

			if (idx < 0)
			{
				paths.add(args[i]);
				continue;
			}

			String name = args[i].substring(0, idx);

			if (name.equals("__INSTANCE_ID"))
			{
				id = Integer.valueOf(args[i].substring(idx + 1));
				continue;
			}

			if ( ! known.contains(name) )
				Client.log("Warning: PolicyCollector has no parameter " + name);

			if ( ! params.containsKey(name) )
				params.put(name, new Vector());

			((Vector)params.get(name)).add(args[i].substring(idx + 1));
		}

		for (Iterator i = params.keySet().iterator(); i.hasNext();)
		{
			String name = (String)i.next();
			policy.setParameterValues(name, (Vector)params.get(name));
		}

		policy.setParameterValues("__INSTANCE_ID", vector(id));

		CollectorV2.CollectorTable table = policy.getTables()[0];
		Client.log("PolicyCollector release " + policy.getReleaseNumber() + ", table "
				+ table.getName() + " with " + table.getColumns().size() + " columns");

		Integer pathsId = new Integer(id.intValue() + 1);
		PathPostureCollector pathCollector = new PathPostureCollector();
		pathCollector.setParameterValues(PathPostureCollector.PATH_PARAM, paths);
		pathCollector.setParameterValues("__INSTANCE_ID", vector(pathsId));

		Client.addInstance(new ClientCollectorInstance("Policy", id, new Integer(1), POLICY_ID, policy, true, true));
		Client.addInstance(new ClientCollectorInstance("Required paths", pathsId, new Integer(2), POLICY_ID, pathCollector, true, false));

		policy.start();
		pathCollector.start();

		Client.fireClientEvent(new ClientEvent(ExampleClient.class, "scheduleLoadComplete", null));
		Client.queue_messages(Client.immediateExecute(id));

		return policy;
	}

	private static Vector vector(Object value)
	{
		Vector v = new Vector();
		v.add(value);
		return v;
	}
}
