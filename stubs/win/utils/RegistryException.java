package win.utils;

/**
 * Stand-in for the Windows registry access exception (this machine has no registry).
 */
public class RegistryException extends Exception
{
	public RegistryException(String msg)
	{
		super(msg);
	}
}
