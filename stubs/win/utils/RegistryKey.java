package win.utils;

/**
 * Stand-in for a Windows registry key. This machine has no registry, so every key is reported
 * missing.
 */
public class RegistryKey
{
	private String path;

	public RegistryKey(String path)
	{
		this.path = path;
	}

	public Value getValue(String name) throws RegistryException
	{
		throw new NoSuchKeyException(path);
	}

	public String getStringValue(String name) throws RegistryException
	{
		return getValue(name).getData();
	}

	/** A value of a key */
	public static class Value
	{
		private String data;

		public String getData()
		{
			return data;
		}
	}
}
