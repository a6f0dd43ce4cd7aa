package com.ibm.scm.common;

import com.ibm.jac.Collector;

/**
 * Stand-in for the compliance client's record of one collector instance of a policy.
 */
public class ClientCollectorInstance
{
	private String name;
	private Integer instanceId;
	private String collectorClassName;
	private Integer collectorId;
	private Integer policyId;
	private Collector collector;
	private boolean active;
	private boolean local;

	public ClientCollectorInstance(String name, Integer instanceId, Integer collectorId, Integer policyId,
			Collector collector, boolean active, boolean local)
	{
		this.name = name;
		this.instanceId = instanceId;
		this.collectorClassName = collector.getClass().getName();
		this.collectorId = collectorId;
		this.policyId = policyId;
		this.collector = collector;
		this.active = active;
		this.local = local;
	}

	public String getName()
	{
		return name;
	}

	public Integer getInstanceID()
	{
		return instanceId;
	}

	public String getCollectorClassName()
	{
		return collectorClassName;
	}

	public Integer getCollectorID()
	{
		return collectorId;
	}

	public Integer getPolicyID()
	{
		return policyId;
	}

	public Collector getCollector()
	{
		return collector;
	}

	public boolean isActive()
	{
		return active;
	}

	/** A local instance's results stay on this machine and are not queued for the server */
	public boolean isLocal()
	{
		return local;
	}
}
