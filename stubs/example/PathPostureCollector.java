package example;

import com.ibm.jac.JACException;
import com.ibm.jac.Message;
import com.ibm.scm.common.Client;
import com.ibm.scm.common.ClientCollectorInstance;
import com.ibm.scm.common.ClientEvent;
import com.ibm.scm.common.PostureCollector;
import com.ibm.scm.nac.common.PostureElement;
import com.ibm.scm.nac.common.PostureItem;
import com.ibm.scm.nac.common.Workflow;

import java.io.File;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Iterator;
import java.util.Vector;

/**
 * Part of the client example: a posture collector with one element per path in its PATH
 * parameter, PASS when the path exists, else FAIL with a workflow that would create it. Each run
 * reports its item to PolicyCollector as a "Posture" client event.
 */
public class PathPostureCollector extends PostureCollector
{
	public static final String PATH_PARAM = "PATH";
	private static final String TABLE_NAME = "PATH_STATUS";

	public int getReleaseNumber()
	{
		return 1;
	}

	public Vector getParameters()
	{
		Vector params = new Vector();
		params.add(PATH_PARAM);
		return params;
	}

	public CollectorTable[] getTables()
	{
		CollectorTable table = new CollectorTable(TABLE_NAME);
		table.addColumn(new CollectorTable.Column("PATH", Types.VARCHAR, 256));
		table.addColumn(new CollectorTable.Column("STATUS", Types.VARCHAR, 8));
		return new CollectorTable[] { table };
	}

	public Message[] executeV2() throws JACException
	{
		try
		{
			ClientCollectorInstance instance = Client.getInstance((Integer)getParameterValues("__INSTANCE_ID").get(0));
			PostureItem item = new PostureItem(instance.getName(), instance.getInstanceID(),
					instance.getCollectorClassName(), instance.getCollectorID());
			item.setActive(true);

			Message msg = new Message(TABLE_NAME);
			msg.getDataVector().add(new String[] { "PATH", "STATUS" });

			for (Iterator i = getParameterValues(PATH_PARAM).iterator(); i.hasNext();)
			{
				String path = (String)i.next();
				PostureElement element;

				if (new File(path).exists())
				{
					element = new PostureElement(path, "PASS", "Exists");
				}
				else
				{
					element = new PostureElement(path, "FAIL", "Missing");
					Vector params = new Vector();
					params.add(path);
					Workflow wf = new Workflow("CREATE_PATH", params);
					wf.addAttribute("path", path);
					element.setWorkflow(wf);
				}

				item.addElement(element);
				msg.getDataVector().add(new String[] { path, element.getStatus() });
			}

			item.setCollectionTime(new Timestamp(System.currentTimeMillis()));
			Client.fireClientEvent(new ClientEvent(this, "Posture", item.encode()));

			return new Message[] { msg };
		}
		catch (Exception e)
		{
			throw new JACException(e);
		}
	}
}
