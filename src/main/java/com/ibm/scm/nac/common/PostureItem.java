package com.ibm.scm.nac.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The posture that one collector instance reported: its PostureElements and when they were
 * collected. The cache file and the "Posture" client event carry it as the bytes of encode().
 */
public class PostureItem implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String instanceName;
	private Integer instanceId;
	private String collectorName;
	private Integer collectorId;
	private boolean active;
	private Timestamp collectionTime;
	private List elements = new ArrayList();

	public PostureItem(String instanceName, Integer instanceId, String collectorName, Integer collectorId)
	{
		this.instanceName = instanceName;
		this.instanceId = instanceId;
		this.collectorName = collectorName;
		this.collectorId = collectorId;
	}

	/** Reads an item back from the bytes of encode() */
	public static PostureItem getInstance(byte[] data) throws IOException, ClassNotFoundException
	{
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));

		try
		{
			return (PostureItem)in.readObject();
		}
		finally
		{
			in.close();
		}
	}

	public byte[] encode() throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(this);
		out.close();
		return bytes.toByteArray();
	}

	public String getInstanceName()
	{
		return instanceName;
	}

	public Integer getInstanceId()
	{
		return instanceId;
	}

	public String getCollectorName()
	{
		return collectorName;
	}

	public Integer getCollectorId()
	{
		return collectorId;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	/** @return when the collector collected the item, or null if it has not set it */
	public Timestamp getCollectionTime()
	{
		return collectionTime;
	}

	public void setCollectionTime(Timestamp collectionTime)
	{
		this.collectionTime = collectionTime;
	}

	public void addElement(PostureElement element)
	{
		elements.add(element);
	}

	public List getElements()
	{
		return elements;
	}

	/**
	 * @return status to the Integer count of elements with that status; elements without a status
	 * are not counted
	 */
	public Map getStatusCounts()
	{
		Map counts = new TreeMap();

		for (Iterator i = elements.iterator(); i.hasNext();)
		{
			String status = ((PostureElement)i.next()).getStatus();

			if (status == null)
				continue;

			Integer count = (Integer)counts.get(status);
			counts.put(status, new Integer(count == null ? 1 : count.intValue() + 1));
		}

		return counts;
	}
}
