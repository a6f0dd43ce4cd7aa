package com.ibm.scm.common;

import java.util.EventObject;

/**
 * Stand-in for the compliance client's event: a name and an optional byte payload, fired to
 * every ClientEventListener.
 */
public class ClientEvent extends EventObject
{
	private String name;
	private byte[] data;

	public ClientEvent(Object source, String name, byte[] data)
	{
		super(source);
		this.name = name;
		this.data = data;
	}

	public String getName()
	{
		return name;
	}

	public byte[] getData()
	{
		return data;
	}
}
