package com.ibm.jac;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Stand-in for the compliance client's version 2 collector base class: the client sets the
 * parameter values of the collector's instance, asks for its release, parameters and tables, and
 * runs it with executeV2.
 */
public abstract class CollectorV2 implements Collector
{
	private Map parameters = new HashMap();

	public abstract int getReleaseNumber();

	public abstract Vector getParameters();

	public abstract CollectorTable[] getTables();

	public void start() throws JACException
	{
	}

	public void stop() throws JACException
	{
	}

	/** Called by the client; several values a name */
	public void setParameterValues(String name, Vector values)
	{
		parameters.put(name, values);
	}

	/** @return the values the client set for the parameter, or null when it set none */
	public Vector getParameterValues(String name)
	{
		return (Vector)parameters.get(name);
	}

	public static class CollectorTable
	{
		private String name;
		private Vector columns = new Vector();

		public CollectorTable(String name)
		{
			this.name = name;
		}

		public String getName()
		{
			return name;
		}

		public void addColumn(Column column)
		{
			columns.add(column);
		}

		public Vector getColumns()
		{
			return columns;
		}

		public static class Column
		{
			private String name;

			/** @param sqlType a java.sql.Types value; the type and size are not kept by this stand-in */
			public Column(String name, int sqlType, int size)
			{
				this.name = name;
			}

			public String getName()
			{
				return name;
			}
		}
	}
}
