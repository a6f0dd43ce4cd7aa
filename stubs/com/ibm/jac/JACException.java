package com.ibm.jac;

/**
 * Stand-in for the compliance client's collector exception.
 */
public class JACException extends Exception
{
	public JACException(String msg)
	{
		super(msg);
	}

	public JACException(Throwable cause)
	{
		super(cause);
	}
}
