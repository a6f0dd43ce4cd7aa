package com.ibm.scm.nac.common;

import java.util.Iterator;
import java.util.Vector;

/**
 * Helpers for parameter values and posture data.
 */
public class PostureUtils
{
	/**
	 * @return a new Vector of the values that are not null and not blank; empty for null
	 */
	public static Vector removeEmptyStrings(Vector values)
	{
		Vector res = new Vector();

		if (values == null)
			return res;

		for (Iterator i = values.iterator(); i.hasNext();)
		{
			Object value = i.next();

			if ((value != null) && (value.toString().trim().length() > 0))
				res.add(value);
		}

		return res;
	}

	/** For example "Firewall: FAIL (disabled) workflow ENABLE_FW [on] {zone=[public]}" */
	public static String elementToString(PostureElement element)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(element.getName()).append(": ").append(element.getStatus());

		if (element.getMsg() != null)
			sb.append(" (").append(element.getMsg()).append(")");

		Workflow wf = element.getWorkflow();

		if (wf != null)
		{
			sb.append(" workflow ").append(wf.getId()).append(" ").append(wf.getParams());

			for (Iterator i = wf.getAttributeNames().iterator(); i.hasNext();)
			{
				String name = (String)i.next();
				sb.append(" {").append(name).append("=").append(wf.getAttributes(name)).append("}");
			}
		}

		return sb.toString();
	}

	/** The item's header line, then one line per element */
	public static String itemToString(PostureItem item)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(item.getInstanceName()).append(" (").append(item.getInstanceId()).append(") {")
			.append(item.getCollectorName()).append(" (").append(item.getCollectorId()).append(")} active ")
			.append(item.isActive()).append(", collected ").append(item.getCollectionTime())
			.append(", counts ").append(item.getStatusCounts());

		for (Iterator i = item.getElements().iterator(); i.hasNext();)
			sb.append("\n  ").append(elementToString((PostureElement)i.next()));

		return sb.toString();
	}
}
