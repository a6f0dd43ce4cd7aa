package com.ibm.scm.nac.common;

import java.io.Serializable;

/**
 * One checked condition of a PostureItem: its name, status (PASS, WARN, FAIL or ERROR), message
 * and the Workflow that would remediate it.
 */
public class PostureElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;
	private String status;
	private String msg;
	private Workflow workflow;

	public PostureElement(String name)
	{
		this.name = name;
	}

	public PostureElement(String name, String status, String msg)
	{
		this.name = name;
		this.status = status;
		this.msg = msg;
	}

	public String getName()
	{
		return name;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public String getMsg()
	{
		return msg;
	}

	public Workflow getWorkflow()
	{
		return workflow;
	}

	public void setWorkflow(Workflow workflow)
	{
		this.workflow = workflow;
	}
}
