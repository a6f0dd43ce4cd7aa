package com.ibm.jac;

import java.util.Vector;

/**
 * Stand-in for the compliance client's message: the rows of one table that a collector run
 * hands to the client for its server.
 */
public class Message
{
	private String table;
	private Vector data = new Vector();

	public Message(String table)
	{
		this.table = table;
	}

	public String getTable()
	{
		return table;
	}

	/** Each entry is one row, an array of column values */
	public Vector getDataVector()
	{
		return data;
	}
}
