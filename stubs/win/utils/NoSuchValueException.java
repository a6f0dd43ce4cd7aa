package win.utils;

/**
 * Stand-in: the registry key has no such value.
 */
public class NoSuchValueException extends RegistryException
{
	public NoSuchValueException(String msg)
	{
		super(msg);
	}
}
