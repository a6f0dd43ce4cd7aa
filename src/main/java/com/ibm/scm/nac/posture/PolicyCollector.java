/*
 * Gathers the posture results of the other posture and smart collector instances in the same
 * policy into a per-instance cache. It reports them as rows of the POSTURE_STATUS table and passes
 * them to a remediation UI. start() runs init, which reads parameters, parses handler attributes,
 * opens the cache file, prepares the socket listener and loads SWT. It then registers for client
 * events and starts the listener thread. "Posture" events store items in the cache, while count
 * queries first normalize it by re-running missing or stale instances, or by substituting a
 * failing policy-version item. UI calls go through RemediationUIInternal, which queues them until
 * the UI class has loaded.
 */
package com.ibm.scm.nac.posture;

import com.ibm.jac.Collector;
import com.ibm.jac.CollectorV2;
import com.ibm.jac.JACException;
import com.ibm.jac.Message;
import com.ibm.scm.client.MutableClassLoader;
import com.ibm.scm.common.AbstractSmartCollector;
import com.ibm.scm.common.Client;
import com.ibm.scm.common.ClientCollectorInstance;
import com.ibm.scm.common.ClientEvent;
import com.ibm.scm.common.ClientEventListener;
import com.ibm.scm.common.InstanceNotFoundException;
import com.ibm.scm.common.PostureCollector;
import com.ibm.scm.nac.common.PostureElement;
import com.ibm.scm.nac.common.PostureItem;
import com.ibm.scm.nac.common.PostureUtils;
import com.ibm.scm.nac.common.Workflow;
import com.ibm.scm.nac.remed.RemediationScanListener;
import com.ibm.scm.nac.remed.RemediationUI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import win.utils.NoSuchKeyException;
import win.utils.NoSuchValueException;
import win.utils.RegistryException;
import win.utils.RegistryKey;

/**
 * Count and notification methods are synchronized on this object, so normalizing the cache and
 * updating lastVCount never interleave between callers.
 */
public class PolicyCollector extends CollectorV2 implements ClientEventListener, RemediationScanListener, PostureInterface
{
	// Address and port the posture socket listener binds to
	public final static String PLUGIN_INTERFACE_PARAM = "PLUGIN_INTERFACE";
	public final static String DEFAULT_PLUGIN_INTERFACE = "127.0.0.1"; //$NON-NLS-1$
	public final static String PLUGIN_PORT_PARAM = "PLUGIN_PORT";
	/**
	 * startListener parses this string itself, so a non-numeric value would make start() fail with
	 * a JACException.
	 */
	public final static String DEFAULT_PLUGIN_PORT = "40500";

	public final static String POLICY_VERSION_PARAM = "POLICY_VERSION"; //$NON-NLS-1$
	public final static String POLICY_VERSION_WF = "POLICY_VER_WF";
	/**
	 * setNotify and normalizeCache compare this default, or the configured POLICY_VERSION, with
	 * the version passed to setNotify; any difference replaces the cached results with one failing
	 * Version item.
	 */
	public final static String DEFAULT_POLICY_VERSION = "1";
	public final static String MAX_DATA_AGE_PARAM = "MAX_DATA_AGE_SECS";
	/**
	 * Seconds. normalizeCache re-runs a cached instance whose collection time is older than now
	 * minus this age; a value of zero or less turns the age check off.
	 */
	public static final int DEFAULT_MAX_DATA_AGE = 30;
	
	public final static String REMEDIATION_UI_PARAM = "REMEDIATION_UI_CLASS";
	/**
	 * Loaded through the collector's class loader in loadRemediation; the class must implement
	 * RemediationUI and be instantiable with newInstance().
	 */
	public final static String DEFAULT_REMEDIATION_UI = "com.ibm.scm.nac.gui.RemediationDialog";
	
	public final static String REMEDIATION_HANDLER_PARAM = "REMEDIATOR_CLASS";
	public final static String REMEDIATION_JARS_PARAM = "REMEDIATION_JARS";
	
	/**
	 * Set in init from this class's own loader; remediation jars, swt.jar and the native library
	 * directory are added to it at runtime.
	 */
	private MutableClassLoader loader;
	private String remediationUIClassName;
	private String remediationHandlerClassName;
	
	/**
	 * Set by setNotify and reused by requestScan; getAttrs publishes it as "remediation.url" only
	 * when non-null.
	 */
	private String remedURL = null;
	
	public final static String HANDLER_ATTRIBUTES_PARAM = "HANDLER_ATTRIBUTES";
	
	/**
	 * A relative name, so it is resolved against the process working directory rather than the
	 * client root.
	 */
	public final static String HANDLER_PROPERTIES_FILE = "handlers.properties";
	
	/**
	 * Combined with the instance id to name the cache file, e.g. instance 12 uses cache/<collector
	 * class>/cache_12.
	 */
	public final static String CACHE_PREFIX = "cache_";
	
	public final static int RELEASE = 24;
	
    private static final String STATUS_TABLE_NAME = "POSTURE_STATUS";
    
    /**
     * executeV2 fills rows by position, so row index 0..9 must keep this column order.
     */
    private static final CollectorV2.CollectorTable.Column[] STATUS_TABLE_DEFINITION = { 
    		new CollectorV2.CollectorTable.Column("INST_ID", Types.INTEGER, 0), 
    		new CollectorV2.CollectorTable.Column("INST_NAME", Types.VARCHAR, 32), 
    		new CollectorV2.CollectorTable.Column("COLLECTOR_NAME", Types.VARCHAR, 64), 
    		new CollectorV2.CollectorTable.Column("ACTIVE", Types.SMALLINT, 0), 
    		new CollectorV2.CollectorTable.Column("MODIFIED", Types.SMALLINT, 0), 
    		new CollectorV2.CollectorTable.Column("TIMESTAMP", Types.TIMESTAMP, 0), 
    		new CollectorV2.CollectorTable.Column("STATUS_PASS", Types.SMALLINT, 0),
    		new CollectorV2.CollectorTable.Column("STATUS_WARN", Types.SMALLINT, 0),
    		new CollectorV2.CollectorTable.Column("STATUS_FAIL", Types.SMALLINT, 0),
    		new CollectorV2.CollectorTable.Column("STATUS_ERROR", Types.SMALLINT, 0)};
    
    /**
     * Read from __INSTANCE_ID in createCache; it names the cache file, identifies this collector
     * when excluding itself from the instance list, and is the id of the policy-version item.
     */
    private Integer instanceId;
    private String policyVersion; 
    /**
     * Version last passed to setNotify; while it is null, normalizeCache and requestScan treat the
     * policy version as matching.
     */
    private String pnotifyPolicyVersion;
    
	/**
	 * Created in start before init so that startListener can configure it, then started only after
	 * init succeeds.
	 */
	private PostureSocketThread listenerThread;
	private PostureStatusCache cache;
	
	/**
	 * Starts at -1 so that getChanged reports a change until the first getViolationCount or
	 * getStatusCounts call stores a real count.
	 */
	private int lastVCount = -1;
	private int maxDataAge = -1;
	
	/** Relays calls to the remediation UI, queueing them until the UI is loaded */
	private RemediationUIInternal ui = new RemediationUIInternal(this);
	
	/**
	 * Name/value pairs from HANDLER_ATTRIBUTES; copied into every getAttrs map and used as the
	 * base properties for the remediation UI.
	 */
	private Map handlerAttrs;
	
	public static Locale locale = Locale.getDefault();
	
	public int getReleaseNumber()
	{
		return RELEASE;
	}
	
	/**
	 * Parameters:
	 * POLICY_VERSION
	 * MAX_DATA_AGE_SECS
	 * POLICY_VER_WF
	 * REMEDIATOR_CLASS
	 * REMEDIATION_UI_CLASS
	 * REMEDIATION_JARS
	 * HANDLER_ATTRIBUTES
	 */
	
	public Vector getParameters()
	{
		Vector params = new Vector();
		
		params.add(POLICY_VERSION_PARAM);
		params.add(MAX_DATA_AGE_PARAM);
		
		params.add(POLICY_VERSION_WF);
		
		params.add(REMEDIATION_HANDLER_PARAM);
		params.add(REMEDIATION_UI_PARAM);
		params.add(REMEDIATION_JARS_PARAM);
		params.add(HANDLER_ATTRIBUTES_PARAM);
		
		return params;
	}
	
	public CollectorV2.CollectorTable[] getTables()
	{
		// Builds a fresh table on each call; executeV2 also calls this to get the column names.
		CollectorV2.CollectorTable table =  new CollectorV2.CollectorTable(STATUS_TABLE_NAME);

		for (int i = 0; i < STATUS_TABLE_DEFINITION.length; i++)
			table.addColumn(STATUS_TABLE_DEFINITION[i]);

		return (new CollectorV2.CollectorTable[] { table });
	}
	
	public void start() throws JACException
	{
		// The thread object must exist before init, because startListener calls
		// listenerThread.init.
		listenerThread = new PostureSocketThread(this);
		
		try
		{
			// Any failure in init, listener registration or thread start is logged and rethrown as
			// a JACException, so the collector does not start half-initialized.
			init();
			// Events are subscribed only after the cache exists, since handleEvent writes into it.
			Client.addClientEventListener(this);
			listenerThread.start();	
		}
		catch (Exception e)
		{
			Client.log(e);
			throw new JACException(e);
		}
	}
	
	private void init() throws JACException
	{
		// A ClassCastException here, when this class was not loaded by a MutableClassLoader, is
		// caught by start().
		loader = (MutableClassLoader)getClass().getClassLoader();
		
		policyVersion = getSingleParam(POLICY_VERSION_PARAM, DEFAULT_POLICY_VERSION);

		try
		{
			// A non-numeric value falls back to 30 seconds, but a second value still fails init
			// because getSingleParam throws before parsing.
			maxDataAge = Integer.parseInt(getSingleParam(MAX_DATA_AGE_PARAM, String.valueOf(DEFAULT_MAX_DATA_AGE)));
		}
		catch (NumberFormatException e)
		{
			Client.log("Value for " + MAX_DATA_AGE_PARAM + " was not valid.");
			maxDataAge = DEFAULT_MAX_DATA_AGE;
		}
		
		remediationUIClassName = getSingleParam(REMEDIATION_UI_PARAM, DEFAULT_REMEDIATION_UI);
		// A null default means loadRemediation adds no "remediation.remediator" property.
		remediationHandlerClassName = getSingleParam(REMEDIATION_HANDLER_PARAM, null);
		
		handlerAttrs = new HashMap();
		
		Vector attrs = getParameterValues(HANDLER_ATTRIBUTES_PARAM);
		attrs = PostureUtils.removeEmptyStrings(attrs);
		
		for (Iterator i = attrs.iterator(); i.hasNext();)
		{
			String s = (String)i.next();
			
			String name = null, value = null;
			
			// Splits each entry at the first '='. For example, "a = b" gives "a" -> "b", "=x"
			// gives "" -> "x", and "abc" (no '=', idx -1) gives "" -> "abc". A later entry with
			// the same name overwrites an earlier one.
			int idx = s.indexOf('=');
			
			if (idx < 1)
				name = "";
			else
				name = s.substring(0, idx).trim();
			
			if (idx == s.length())
				value = "";
			else
				value = s.substring(idx + 1).trim();
			
			handlerAttrs.put(name, value);
		}
		
		// createCache needs the instance id and startListener needs listenerThread, so this order
		// follows init's dependencies.
		createCache();
		
		startListener();
		
		loadSWTSupport();
	}
	
	private void loadSWTSupport()
	{
		String rootDir = Client.getRootDirectory();
		String collectorClassName = loader.getCollectorClassName();
			
		// Looks for swt.jar in <client root>/scripts/<collector class name>. When it is found, the
		// jar is added to the loader and the directory to the native library path. Errors are only
		// logged, so a missing or broken SWT setup never stops start().
		String contribDir = rootDir + File.separator + "scripts" + File.separator + collectorClassName;
		
		File swtjar = new File(contribDir + File.separator + "swt.jar");
		
		if (swtjar.exists())
		{
			Client.log("Loading SWT support");
			
			try
			{
				loader.addFile(swtjar);
				addLibraryPath(contribDir);
				Client.log("SWT support Loaded");
			}
			catch (Throwable e)
			{
				Client.log(e);
			}
		}
	}
	
	private void startListener() throws JACException
	{	
		InetAddress addr = null;
		int port;
		
		try
		{
			// The fixed loopback default is used, not a configured parameter; resolution and parse
			// failures are wrapped as JACException.
			addr = InetAddress.getByName(DEFAULT_PLUGIN_INTERFACE);
		}
		catch (UnknownHostException e)
		{
			throw new JACException(e);
		}
		
		try
		{
			port = Integer.parseInt(DEFAULT_PLUGIN_PORT);
		}
		catch (NumberFormatException e)
		{
			throw new JACException(e);
		}
	
		listenerThread.init(addr, port);
	}
	
	private String getSingleParam(String name, String defaultValue) throws JACException
	{
		Vector res;
		String val = null;
		
		res = getParameterValues(name);
		// Empty strings are stripped first. No values gives the default, one value is returned,
		// and several throw; e.g. ["", "5"] returns "5".
		res = PostureUtils.removeEmptyStrings(res);
		
		if (res.size() == 0)
		{
			val = defaultValue;
		}
		else if (res.size() == 1)
		{
			val = (String)res.get(0);
		}
		else
		{
			throw new JACException("Multiple values for " + name + " not allowed");
		}
		
		return val;
	}
	
	private void createCache() throws JACException
	{
		// Id of this collector instance, used to name the cache file
		Vector params = getParameterValues("__INSTANCE_ID");
		
		if (params.size() > 0)
		{
			// Only the first value is used.
			instanceId = (Integer)params.get(0);
		}
		else
		{
			Client.log("ERROR:  __INSTANCE_ID not set!");
		}
		
		// A relative path under the working directory, one subdirectory per collector class;
		// mkdirs is attempted only when the directory is missing.
		File cacheDir = new File("cache" + File.separator + getClass().getName());
		
		if ( ! cacheDir.exists() )
			cacheDir.mkdirs();
		
		File cacheFile = new File(cacheDir, CACHE_PREFIX + instanceId.toString());
		
		try
		{
			// createNewFile leaves an existing file untouched, so cached results from a previous
			// run are kept and loaded by cache.init.
			cacheFile.createNewFile();
			
			// These checks turn permission problems into a JACException with the file path before
			// the cache tries to use the file.
			if ( ! cacheFile.canRead() )
				throw new IOException("Cannot read cache file " + cacheFile.getPath());
			
			if ( ! cacheFile.canWrite() )
				throw new IOException("Cannot write cache file " + cacheFile.getPath());
			
			cache = new PostureStatusCache(cacheFile);
			
			cache.init();
		}
		catch (Exception e)
		{
			throw new JACException(e);
		}
	}
	
	private void addRemediationJars(Vector remedJars)
	{
		String rootDir = Client.getRootDirectory();
		
		for (Iterator i = remedJars.iterator(); i.hasNext();)
		{
			String remedJar = (String)i.next();
			
			File file;
			
			// A path starting with the file separator, or an absolute one such as C:\jars\a.jar, is
			// used as given. Any other path is taken relative to the client root.
			if (remedJar.startsWith(File.separator) || new File(remedJar).isAbsolute())
			{
				file = new File(remedJar);
			}
			else
			{
				file = new File(rootDir + File.separator + remedJar);
			}
			
			// A missing file is only warned about; it is still passed to the loader, and an
			// IOException from addFile is logged and the loop moves on to the next jar.
			if ( ! file.exists() )
			{
				Client.log("Warning:  file specified in " + REMEDIATION_JARS_PARAM 
						+ " (" + file.getPath() + ") doesn't exist.");
			}
			
			try
			{
				loader.addFile(file);
			}
			catch (IOException e)
			{
				Client.log(e);
			}
		}
	}
	
	// Appends a directory to the native library search path at runtime
	public void addLibraryPath( final String pathToAdd ) {
	    Field field = null;
	    try {
	      // sys_paths is ClassLoader's private static array of native search directories.
	      // Appending to it lets later native library loads search the new directory, and the
	      // property is then rewritten to match.
	      field = ClassLoader.class.getDeclaredField( "sys_paths" );
	      if( !field.isAccessible() )
	        field.setAccessible( true );
	      // The argument is ignored for a static field; the array is copied into a new one with
	      // room for the added entry.
	      String[] currentPaths = (String[])field.get( ClassLoader.class );
	      String[] newPaths = new String[ currentPaths.length + 1 ];
	      System.arraycopy( currentPaths, 0, newPaths, 0, currentPaths.length );
	      newPaths[currentPaths.length] = pathToAdd;
	      // The property is rebuilt from the array entries joined with the path separator, e.g.
	      // ["/a", "/b"] plus "/c" gives "/a:/b:/c" on Unix.
	      StringBuffer buff = new StringBuffer();
	      for (int i = 0; i < currentPaths.length; i++)
	    	  buff.append(currentPaths[i]).append(File.pathSeparatorChar);
	      buff.append(pathToAdd);
	      System.setProperty("java.library.path", buff.toString());
	      field.set( ClassLoader.class, newPaths );
	    } catch( NoSuchFieldException e ) {
	      // Without that field, the directory is added to the class loader and appended to the
	      // existing property value instead.
	      try {
	        loader.addFile(new File(pathToAdd));
	      } catch (IOException e1) {
	    	  Client.log(e1);
	      }
	      StringBuffer buff = new StringBuffer();
	      buff.append( System.getProperty( "java.library.path", "" ) );
	      buff.append( File.pathSeparatorChar );
	      buff.append( pathToAdd );
	      System.setProperty( "java.library.path", buff.toString() );
	    } catch( Throwable t ) {
	    	Client.log(t);
	    }
	}

	
	public Message[] executeV2()
	{
		// The message holds a single table: the first data element is the array of column names,
		// followed by one row per cached item. The cache is not normalized here, so the rows show
		// whatever the cache holds.
		Message[] msgs = new Message[1];
		
		msgs[0] = new Message(STATUS_TABLE_NAME);
	
		Vector columns = getTables()[0].getColumns();
		String[] colNames = new String[columns.size()];
		for (int i = 0; i < columns.size(); i++)
		{
			colNames[i] = ((CollectorV2.CollectorTable.Column)columns.get(i)).getName();
		}
		
		msgs[0].getDataVector().addElement(colNames);
		
		for (Iterator i = cache.getAll().iterator(); i.hasNext();)
		{
			Object[] row = new Object[columns.size()];
			
			PostureItem item = (PostureItem)i.next();
			row[0] = item.getInstanceId();
			row[1] = item.getInstanceName();
			row[2] = item.getCollectorName();
			
			if (item.isActive())
				row[3] = new Integer(1);
			else
				row[3] = new Integer(0);

			row[4] = null;  // modified
			row[5] = item.getCollectionTime();
			
			// A missing status is reported as 0; e.g. counts {PASS=3, FAIL=1} give columns 6..9 =
			// 3, 0, 1, 0.
			Map statusCounts = item.getStatusCounts();
			row[6] = statusCounts.get("PASS");
			if (row[6] == null) {row[6] = new Integer(0);}
			row[7] = statusCounts.get("WARN");
			if (row[7] == null) {row[7] = new Integer(0);}
			row[8] = statusCounts.get("FAIL");
			if (row[8] == null) {row[8] = new Integer(0);}
			row[9] = statusCounts.get("ERROR");
			if (row[9] == null) {row[9] = new Integer(0);}
			
			msgs[0].getDataVector().addElement(row);
		}
		
		return msgs;
	}
	
	public void stop() throws JACException
	{
		// Deregistering first stops new events from reaching the cache while shutdown proceeds.
		Client.removeClientEventListener(this);
		
		// If the UI never loaded, this only queues an unload marker.
		if (ui != null)
			ui.unload();
		
		listenerThread.shutdown();

		// wait for listener socket thread to terminate
		int i = 0;
		// Waits at most ten one-second joins; an interrupt is ignored but still uses up one of the
		// ten tries.
		while (listenerThread.isAlive() && (i < 10))
		{
			try
			{
				listenerThread.join(1000);
			}
			catch (InterruptedException e)
			{
				// do nothing
			}
			i++;
		}
		
		if (i == 10)
		{
			Client.log("Warning, socket thread didn't exit");
		}
		
		// Every stop ends by asking the client to shut down, so changing this collector takes
		// effect only after a restart.
		Client.log("Modification of Policy Collector requires client restart.");
		Client.requestShutdown();
	}
	
	public String getPolicyVersion()
	{
		return policyVersion;
	}
		
	public synchronized int getViolationCount() throws java.io.IOException, InstanceNotFoundException
	{
		// The stored count is the baseline that getChanged compares against.
		lastVCount = computeViolationCount();
		
		return lastVCount;
	}

	/*
	 * The array contents are the following:
	 * PASS
	 * WARN
	 * FAIL
	 * ERROR
	 */
	public synchronized int[] getStatusCounts() throws java.io.IOException, InstanceNotFoundException
	{
		// Index 2 is FAIL and index 3 is ERROR, so the stored value matches getViolationCount;
		// e.g. {5, 1, 2, 1} stores 3.
		int[] rcs = computeStatus();
		lastVCount = rcs[2] + rcs[3];
		return rcs;
	}
	
	private int computeViolationCount() throws java.io.IOException, InstanceNotFoundException
	{
		// Violations are FAIL plus ERROR summed over every cached item; missing counts add
		// nothing.
		int violations = 0;
		
		// Normalizing may run other collectors synchronously before counting.
		normalizeCache();
		
		for (Iterator i = cache.getAll().iterator(); i.hasNext();)
		{
			PostureItem item = (PostureItem)i.next();
			Map statusCounts = item.getStatusCounts();
			
			Integer count = (Integer)statusCounts.get("FAIL");
			
			if (count != null)
			{
				violations += count.intValue();
			}
			
			count = (Integer)statusCounts.get("ERROR");
			
			if (count != null)
			{
				violations += count.intValue();
			}
		}
		
		return violations;
	}
	
	/*
	 * The array contents are the following:
	 * PASS
	 * WARN
	 * FAIL
	 * ERROR
	 */
	private int[] computeStatus() throws java.io.IOException, InstanceNotFoundException
	{
		// Each of the four sums totals that status over all items after normalization; the order
		// matches the array described above.
		int passCount = 0, warnCount = 0, failCount = 0, errorCount = 0;
		
		normalizeCache();
		
		for (Iterator i = cache.getAll().iterator(); i.hasNext();)
		{
			PostureItem item = (PostureItem)i.next();
			Map statusCounts = item.getStatusCounts();
			
			Integer count = (Integer)statusCounts.get("PASS");
			
			if (count != null)
			{
				passCount += count.intValue();
			}

			count = (Integer)statusCounts.get("WARN");
			
			if (count != null)
			{
				warnCount += count.intValue();
			}
			
			count = (Integer)statusCounts.get("FAIL");
			
			if (count != null)
			{
				failCount += count.intValue();
			}

			count = (Integer)statusCounts.get("ERROR");
			
			if (count != null)
			{
				errorCount += count.intValue();
			}			
		}
		
		return new int[] {passCount, warnCount, failCount, errorCount};
	}
	
	public synchronized boolean getChanged() throws java.io.IOException, InstanceNotFoundException
	{
		normalizeCache();
		// Only compares, without updating lastVCount, so repeated calls keep returning true until
		// a count is fetched again.
		int vCount = computeViolationCount();
				
		Client.log("Last Reported Violation Count: " + lastVCount);
		Client.log("Current Violation Count      : " + vCount);
		
		if (vCount == lastVCount)
			return false;
		else
			return true;
	}

	public synchronized void setNotify(String remedURL, String policyVersion) throws java.io.IOException, InstanceNotFoundException
	{
		// Both values are stored even when unchanged, so later normalizeCache and requestScan
		// calls see the latest notification.
		this.pnotifyPolicyVersion = policyVersion;
		this.remedURL = remedURL;
		PostureItem item;
		
		// On a version mismatch, the Version item is put and cache.update is given only its id,
		// the same way normalizeCache passes the set of ids it treats as current. A null version
		// skips this and only refreshes the UI.
		if ( (policyVersion != null) && ( ! policyVersion.equals(this.policyVersion) ) )
		{
			Set updatedIds = new HashSet();
			item = createPolicyVersionItem();
			updatedIds.add(item.getInstanceId());
			
			cache.put(item);
			cache.update(updatedIds);
		}
		
		List items = cache.getAll();
		
		Map attrs = getAttrs();
		
		ui.setItems(attrs, items);
	}
	
	private void cleanCache() throws IOException, InstanceNotFoundException
	{
		// Ids of the posture instances currently in this policy, used to drop cached items of
		// instances that are gone.
		Set validIds = new HashSet();
		
		for (Iterator i = getPostureInstances().iterator(); i.hasNext();)
			validIds.add(((ClientCollectorInstance)i.next()).getInstanceID());
		
		cache.update(validIds);
	}
	
	private void normalizeCache() throws java.io.IOException, InstanceNotFoundException
	{
		PostureItem item;

		/**
		 * If:  Posture version mismatch
		 * 		Create policy version item
		 * Else, for each posture instance in this policy:
		 * 		If:  not in cache
		 * 			If active, run collector, else add a failing item
		 * 		Else If:  data over age threshold
		 * 			rerun
		 * 
		 * Drop items of instances no longer present
		 */
		
		Client.log("Normalizing cache");
		
		Set validIds = new HashSet();
		Message[] msgs;
		
		// The mismatch branch skips every instance check; only the Version item's id goes into
		// validIds.
		if ( (policyVersion != null) && (pnotifyPolicyVersion != null) 
				&& ( ! policyVersion.equals(pnotifyPolicyVersion) ) )
		{
			item = createPolicyVersionItem();
			
			cache.put(item);
			
			validIds.add(item.getInstanceId());
		}
		else
		{
			// Fails early if this instance is unknown
			Client.getInstance(instanceId);

			// Every posture instance found is kept in validIds whether it is run, skipped or
			// fails, so its item survives the update below.
			for (Iterator i = getPostureInstances().iterator(); i.hasNext();)
			{
				ClientCollectorInstance instance = (ClientCollectorInstance)i.next();
				
				Client.log("Checking cached item: " + instance.getName());
				
				// Add to list of instances that are active
				validIds.add(instance.getInstanceID());
				
				item = cache.get(instance.getInstanceID());
				
				if (item == null)
				{
					Client.log("  Item not in cache");
					// Not in cache
					if ( ! instance.isActive() )
					{
						Client.log("  Item not active");
						
						// An inactive instance is not run; it gets a placeholder with one FAIL
						// element, which counts as a violation.
						item = new PostureItem(instance.getName(),
								instance.getInstanceID(),
								instance.getCollectorClassName(),
								instance.getCollectorID());
						item.setActive(false);
						item.addElement(new PostureElement("hasRun", "FAIL", "Instance has not been run"));
						cache.put(item);
					}
					else
					{
						Client.log("  Item active, but not run.  Running item...");
						
						try
						{
							// Runs the instance synchronously; only non-local instances have their
							// messages passed to Client.queue_messages.
							msgs = Client.immediateExecute(instance.getInstanceID());
							
							if ( ! instance.isLocal() )
								Client.queue_messages(msgs);	
							
							Client.log("  Item run");

							// The run may have put a fresh item in the cache (handleEvent stores
							// items from "Posture" events); if none appeared, a FAIL placeholder
							// records the instance as not run.
							item = cache.get(instance.getInstanceID());
							
							if (item == null)
							{
								Client.log("  Item still not found");
								item = new PostureItem(instance.getName(),
										instance.getInstanceID(),
										instance.getCollectorClassName(),
										instance.getCollectorID());
								item.setActive(true);
								item.addElement(new PostureElement("hasRun", "FAIL", "Instance has not been run"));
								cache.put(item);
							}
							else
							{
								Client.log("  Item added to cache");
							}
						}
						catch (Throwable t)
						{
							Client.log("  Error occured running item");
							// A failure while running becomes an ERROR element carrying the
							// exception message, which also counts as a violation.
							item = new PostureItem(instance.getName(),
														instance.getInstanceID(),
														instance.getCollectorClassName(),
														instance.getCollectorID());
							item.setActive(true);
							item.addElement(new PostureElement("hasRun", "ERROR", "Collector error: " + t.getMessage()));
							cache.put(item);
						}
					}
				}
				else
				{
					Client.log("  Item found in cache");
					
					if (maxDataAge > 0)
					{
						// The 1000L keeps the product in long arithmetic so large ages do not
						// overflow int. For example, with an age of 30, oldestValid is now-30000
						// ms; an item collected at now-90000 is older, is re-run, and logs 1.0
						// minutes late.
						Timestamp oldestValid = new Timestamp(System.currentTimeMillis() - (maxDataAge * 1000L));
						Timestamp collectionTime = item.getCollectionTime();
						
						if ( (collectionTime == null) || (collectionTime.before(oldestValid)) )
						{
							if (collectionTime != null)
							{
								double minutesLate = (oldestValid.getTime() - item.getCollectionTime().getTime()) / 60000.;
								Client.log("  Item out of date by " + minutesLate + " minutes, rerunning item");
							}
							else
							{
								Client.log("  Cached item has not been run");
							}
						
							// Rerun collector
							try
							{
								msgs = Client.immediateExecute(instance.getInstanceID());
								
								if ( ! instance.isLocal() )
									Client.queue_messages(msgs);	
								
								Client.log("  Item run");
								
								item = cache.get(instance.getInstanceID());
								
								if (item == null)
								{
									Client.log("  Item still not found");
									
									item = new PostureItem(instance.getName(),
															instance.getInstanceID(),
															instance.getCollectorClassName(),
															instance.getCollectorID());
									item.setActive(true);
									item.addElement(new PostureElement("hasRun", "FAIL", "Instance has not been run"));
									cache.put(item);
								}
								else
								{
									Client.log("  Item added to cache");
								}
							}
							catch (Throwable t)
							{
								Client.log("  Error occured running item");
								
								item = new PostureItem(instance.getName(),
											instance.getInstanceID(),
											instance.getCollectorClassName(),
											instance.getCollectorID());
								item.setActive(true);
								item.addElement(new PostureElement("hasRun", "ERROR", "Collector error: " + t.getMessage()));
								cache.put(item);
							}
						}
					}
				}
			}
		}
		
		// Applied in both branches, then the UI is refreshed with the resulting items.
		cache.update(validIds);

		List items = cache.getAll();
		
		Map attrs = getAttrs();
		
		ui.setItems(attrs, items);
	}
	
	private PostureItem createPolicyVersionItem() throws InstanceNotFoundException
	{
		/**
		 * Build a failing item reporting the policy version mismatch, with the upgrade workflow if configured
		 */
	
		ClientCollectorInstance instance = Client.getInstance(instanceId);
		PostureItem item;
		
		PostureElement element = new PostureElement("Version", "FAIL", "Installed policy required upgrade"); //$NON-NLS-1$
		
		Workflow wf = null;
		
		Vector wfData = getParameterValues(POLICY_VERSION_WF);
		
		Client.log("wf: " + wfData);
		
		// Any non-null parameter vector, even an empty one, produces a workflow carrying the
		// current and required version values.
		if (wfData != null)
		{
			wf = new Workflow(POLICY_VERSION_WF, wfData);
		}
		
		if (wf != null)
		{
			wf.addAttribute("current_values", policyVersion);
			wf.addAttribute("required_values", pnotifyPolicyVersion);
			element.setWorkflow(wf);
		}
		
		item = new PostureItem(instance.getName(), instanceId, 
										instance.getCollectorClassName(), 
										instance.getCollectorID());
		item.setActive(true);
		item.addElement(element);
		return item;
	}
	
	private List getPostureInstances() throws InstanceNotFoundException
	{
		/**
		 * Collect all posture and smart collector instances in this policy.
		 * Exclude self.
		 */
		
		ClientCollectorInstance thisInst = Client.getInstance(instanceId);
		// Each instance is compared by policy id, so only instances of this policy qualify.
		int policyId = thisInst.getPolicyID().intValue();
		
		List insts = new ArrayList(Client.getAllInstances().values());
		List resInsts = new ArrayList();
		
		for (Iterator i = insts.iterator(); i.hasNext();)
		{
			ClientCollectorInstance inst = (ClientCollectorInstance)i.next();
			
			if (inst.getPolicyID().intValue() != policyId)
				continue;
			
			// compareTo is used for the Integer id, so equal values match even when they are
			// different objects.
			if (inst.getInstanceID().compareTo(instanceId) == 0)
				continue;

			Collector c = inst.getCollector();
			
			if (c instanceof PostureCollector)
				resInsts.add(inst);
			else if (c instanceof AbstractSmartCollector)
				resInsts.add(inst);
		}
		
		return resInsts;
	}
		
	private void runAll() throws InstanceNotFoundException
	{
		ClientCollectorInstance instance;
		List insts;
		Message[] msgs;
		
		/**
		 * Run all posture instances in this policy.  Exclude self.
		 */
		
		insts = getPostureInstances();

		// Each instance is run in turn; a failure is logged and the rest still run. Results are
		// not read back here and reach the cache separately.
		for (Iterator i = insts.iterator(); i.hasNext();)
		{
			instance = (ClientCollectorInstance)i.next();
			
			try
			{
				msgs = Client.immediateExecute(instance.getInstanceID());
				
				if ( ! instance.isLocal() )
					Client.queue_messages(msgs);
			}
			catch (Throwable t)
			{
				Client.log("  Error occured running item");
			}
		}
	}

	private synchronized void handleEvent_scheduleLoadComplete()
	{
		try
		{
			// Errors are only logged, so the scan and the UI load still happen.
			cleanCache();
		}
		catch (Exception e)
		{
			Client.log(e);
		}
		
		requestScan();
				
		// The UI is loaded only until one attempt succeeds. The jars are added first, so the UI
		// class can be found through the loader.
		if ( ! ui.isLoaded() )
		{
		
			addRemediationJars(PostureUtils.removeEmptyStrings(getParameterValues(REMEDIATION_JARS_PARAM)));
			
			if (remediationUIClassName != null)
				ui.loadRemediation(remediationUIClassName, remediationHandlerClassName);
		}
	}

	public void handleEvent(ClientEvent event)
	{
		// Events other than these two are ignored.
		if (event.getName().equals("scheduleLoadComplete"))
		{
			handleEvent_scheduleLoadComplete();
		}
		else if (event.getName().equals("Posture"))
		{
			PostureItem item;
			
			try
			{
				// Parse or store failures are logged and the event is dropped, leaving the cache
				// unchanged.
				item = PostureItem.getInstance(event.getData());
				cache.put(item);
			}
			catch (Exception e)
			{
				Client.log(e);
			}
		}
	}
	
	public void printCache(PrintStream out)
	{
		PostureCollectorDevSupport.printCache(cache.getAll(), out);
	}
	
	private Map getAttrs()
	{
		// Returns a new map on each call. Handler attributes go in first, so the client and OS
		// keys below override any handler attribute with the same name.
		Map attrs = new HashMap();
		
		attrs.putAll(handlerAttrs);
		
		// Add basic system info to attrs
		attrs.put("client.alias", Client.getAlias());
		attrs.put("client.dhcp", new Boolean(Client.getDHCP()));
		attrs.put("client.fingerprint", Client.getFingerprint());
		attrs.put("client.id", new Integer(Client.getId()));
		attrs.put("os.arch", System.getProperty("os.arch"));
		String os = System.getProperty("os.name");
		attrs.put("os.name", os );
		attrs.put("os.version", System.getProperty("os.version"));
		attrs.put("client.root", Client.getRootDirectory());
		
		if (remedURL != null)
			attrs.put("remediation.url", remedURL);
		
		// Check for Windows
		if (os.toUpperCase().startsWith("WINDOWS"))
		{
			RegistryKey key = new RegistryKey("HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion");
			
			// Read Windows version details from the registry
			try
			{
				// Product name
				if ( ! os.equals("Windows NT") )
				{
					attrs.put("win.product", key.getValue("ProductName").getData());
				}
				
				// Version
				try
				{
					attrs.put("win.version", key.getStringValue("CurrentVersion"));
				}
				catch (NoSuchKeyException e)
				{
					// A missing version key or value is recorded as a null entry and logged, so
					// the key is still present for the UI.
					attrs.put("win.version", null);
					Client.log(e);
				}
				catch (NoSuchValueException e)
				{
					attrs.put("win.version", null);
					Client.log(e);
				}
				
				// Build
				try
				{
					attrs.put("win.build", key.getStringValue("CurrentBuildNumber"));
				}
				catch (NoSuchKeyException e)
				{
					attrs.put("win.build", null);
					Client.log(e);
				}
				catch (NoSuchValueException e)
				{
					attrs.put("win.build", null);
					Client.log(e);
				}
				
				// SP
				try
				{
					attrs.put("win.sp", key.getStringValue("CSDVersion"));
				}
				catch (NoSuchKeyException e)
				{
					// A missing service pack value is recorded as null without logging.
					attrs.put("win.sp", null);
				}
				catch (NoSuchValueException e)
				{
					attrs.put("win.sp", null);
				}
			}
			catch (RegistryException e)
			{
				Client.log(e);
			}
		}
		
		return attrs;
	}
	
	public void rescan()
	{
		requestScan();
		// Fires "scanComplete" after the scan has finished, since requestScan runs synchronously.
		Client.fireClientEvent(new ClientEvent(this, "scanComplete", null));
	}
	
	public void requestScan()
	{
		Client.log("Rescanning...");

		// While the notified version differs, a rescan only reapplies the version mismatch through
		// setNotify and does not run any collectors.
		if ( (pnotifyPolicyVersion != null) && ( ! pnotifyPolicyVersion.equals(policyVersion)))
		{
			try
			{
				this.setNotify(this.remedURL, this.pnotifyPolicyVersion);
			}
			catch (Exception e)
			{
				Client.log(e);
			}
		}
		else
		{
			try
			{
				// The other instances are run without normalization, and the UI gets the cache as
				// it stands afterwards.
				runAll();
			}
			catch (InstanceNotFoundException e)
			{
				Client.log(e);
			}
		
			List items = cache.getAll();
			
			Map attrs = getAttrs();
		
			if (ui != null)
				ui.setItems(attrs, items);
		}
		
		Client.log("Rescan complete");
	}
	
	/**
	 * Relays UI calls.  If UI is not ready, calls will be queued.  A max number of calls
	 * will be queued, after that they are dropped on the floor.
	 */
	class RemediationUIInternal
	{
		/**
		 * The limit counts queued setItems calls and unload markers together.
		 */
		private static final int MAX_LAZY_ITEMS = 100;
		/**
		 * Also the lock for every method of this class, including isLoaded, so queueing and replay
		 * never overlap.
		 */
		Vector lazyItems = new Vector();
		private RemediationUI uiWrapped;
		/**
		 * Passed to the UI's init so that it can call back into the collector.
		 */
		private PolicyCollector policyCollector;
		
		RemediationUIInternal(PolicyCollector policyCollector)
		{
			this.policyCollector = policyCollector;
		}
		
		public void setItems(Map attribsIn, List itemsIn)
		{
			synchronized (lazyItems)
			{
				if (uiWrapped != null)
				{
					uiWrapped.setItems(attribsIn, itemsIn);
				}
				else
				{
					if (lazyItems.size() < MAX_LAZY_ITEMS)
					{
						// Stored as {attributes, items} and replayed in the order queued.
						lazyItems.add(new Object[] { attribsIn, itemsIn });
					}
					else
					{
						Client.log("PolicyCollector: Drop lazy event setItems");
					}
				}
			}
		}
		
		public void unload()
		{
			synchronized (lazyItems)
			{
				if (uiWrapped != null)
				{
					uiWrapped.unload();
				}
				else
				{
					if (lazyItems.size() < MAX_LAZY_ITEMS)
					{
						// Marker for a queued unload
						lazyItems.add(new Integer(0));
					}
					else
					{
						Client.log("PolicyCollector: Drop lazy event unload");
					}
				}
			}
		}
		
		private void processLazyItems()
		{
			synchronized(lazyItems)
			{
				if (lazyItems.size() > 0)
				{
					try
					{
						Client.log("PolicyCollector: Process " + lazyItems.size() + " lazy items");
						
						// Replays in insertion order; e.g. a queue of setItems A, unload, setItems
						// B calls setItems(A), unload() and setItems(B).
						for (int i = 0; i < lazyItems.size(); i++)
						{
							Object obj = lazyItems.get(i);
							
							if (obj instanceof Integer)
							{
								uiWrapped.unload();
							} 
							else if (obj instanceof Object[])
							{
								Object[] attribs = (Object[])obj;
								uiWrapped.setItems((Map)attribs[0], (List)attribs[1]);
							}
							else
							{
								Client.log("PolicyCollector: Unknown lazy item type while initialize: " + obj.getClass().getName());
							}
						}
					}
					finally
					{
						// The queue is cleared even if a replayed call throws; the exception
						// reaches loadRemediation, which then marks the UI as not loaded.
						lazyItems.clear();
					}
				}
			}
		}
		
		void loadRemediation(String remediationUIClass, String remediationHandlerClass)
		{
			synchronized(lazyItems)
			{
				if (isLoaded())
					return;
				
				FileInputStream in = null;
				
				File propFile = new File(HANDLER_PROPERTIES_FILE);
				
				Properties props = new Properties();
				// The properties are layered: handler attributes first, then entries from
				// handlers.properties override them, then the configured remediator class
				// overrides "remediation.remediator".
				props.putAll(handlerAttrs);
				
				try
				{
					in = new FileInputStream(propFile);
					props.load(in);
				}
				catch (FileNotFoundException e)
				{
					// A missing properties file is only logged; loading continues with the handler
					// attributes alone.
					Client.log("File not found: " + propFile.getAbsolutePath());
				}
				catch (IOException e)
				{
					Client.log(e);
				}
				finally
				{
					if (in != null)
					{
						try { in.close(); } catch (Exception e) {}
					}
				}
				
				if (remediationHandlerClass != null)
					props.setProperty("remediation.remediator", remediationHandlerClass);
				
				try
				{
					// The class must have a no-argument constructor and implement RemediationUI;
					// any other class fails here and is caught below.
					uiWrapped = (RemediationUI)loader.loadClass(remediationUIClass, true).newInstance();
					
					Client.log("Added handler: " + remediationUIClass);
					
					Client.log("Initializing handler");
					uiWrapped.init(props, policyCollector);
					Client.log("Setting default items");
					// The UI first gets the current attributes and cache contents, and then the
					// queued calls, so queued data is applied after these defaults.
					uiWrapped.setItems(getAttrs(), cache.getAll());
					Client.log("Handler loaded");
					
					processLazyItems();
				}
				catch (Exception e)
				{
					Client.log(e);
					// Not loaded, so calls are queued again and the next scheduleLoadComplete retries
					uiWrapped = null;
				}
				catch (Throwable t)
				{
					Client.log(t);
					uiWrapped = null;
				}
			}
		}
		
		boolean isLoaded()
		{
			synchronized(lazyItems)
			{
				return ( uiWrapped != null);
			}
		} 
	}
}
