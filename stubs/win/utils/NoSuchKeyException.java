package win.utils;

/**
 * Stand-in: the registry key does not exist.
 */
public class NoSuchKeyException extends RegistryException
{
	public NoSuchKeyException(String msg)
	{
		super(msg);
	}
}
