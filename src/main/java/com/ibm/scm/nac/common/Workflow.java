package com.ibm.scm.nac.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The remediation workflow of a PostureElement: its id, its parameters and named attributes, each
 * name holding one or more values.
 */
public class Workflow implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String id;
	private List params;
	private Map attributes = new TreeMap();

	/**
	 * @param params the workflow's parameters; null gives none
	 */
	public Workflow(String id, List params)
	{
		this.id = id;
		this.params = (params == null) ? new ArrayList() : params;
	}

	public String getId()
	{
		return id;
	}

	public List getParams()
	{
		return params;
	}

	/** Adds a value to the name's values */
	public void addAttribute(String name, String value)
	{
		List values = (List)attributes.get(name);

		if (values == null)
		{
			values = new ArrayList();
			attributes.put(name, values);
		}

		values.add(value);
	}

	/** @return the name's values, or null for a name that has none */
	public List getAttributes(String name)
	{
		return (List)attributes.get(name);
	}

	public Set getAttributeNames()
	{
		return attributes.keySet();
	}
}
