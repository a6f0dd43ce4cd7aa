package com.ibm.scm.common;

/**
 * Stand-in for the compliance client's exception for an unknown collector instance id.
 */
public class InstanceNotFoundException extends Exception
{
	public InstanceNotFoundException(String msg)
	{
		super(msg);
	}
}
