package example;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.JACException;
import com.ibm.jac.Message;
import com.ibm.scm.common.Client;
import com.ibm.scm.common.PostureCollector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/** Test helper: starts PolicyCollector as the example client does, and talks to its control port */
class Host
{
	static final File CACHE_DIR = new File("cache/com.ibm.scm.nac.posture.PolicyCollector");
	/** A path the example's posture collector checks, missing until a test creates it */
	static final File MISSING = new File("missing-path");

	/** Empties the cache, the client's instances and what RecordingUI recorded */
	static void clean() throws Exception
	{
		Field instances = Client.class.getDeclaredField("instances");
		instances.setAccessible(true);
		((Map)instances.get(null)).clear();
		File[] files = CACHE_DIR.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			files[i].delete();
		MISSING.delete();
		RecordingUI.calls.clear();
	}

	/** Checks "." (present) and MISSING, with RecordingUI as the remediation UI */
	static CollectorV2 start(String[] params) throws Exception
	{
		List args = new ArrayList(Arrays.asList(new String[] { System.getProperty("plugin.jar"),
				"REMEDIATION_UI_CLASS=example.RecordingUI", ".", MISSING.getPath() }));
		args.addAll(Arrays.asList(params));
		return ExampleClient.start((String[])args.toArray(new String[0]));
	}

	/** Sends the commands and QUIT, and returns all that the control port answered */
	static String send(String commands) throws Exception
	{
		Socket sock = new Socket("127.0.0.1", 40500);
		sock.getOutputStream().write((commands + "\nQUIT\n").getBytes());
		InputStream in = sock.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		sock.close();
		return out.toString();
	}

	/** A posture collector that reports nothing, or throws when given a message */
	static class Silent extends PostureCollector
	{
		private String error;

		Silent(String error)
		{
			this.error = error;
		}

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
			if (error != null)
				throw new JACException(error);
			return new Message[0];
		}
	}
}
