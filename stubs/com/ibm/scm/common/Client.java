package com.ibm.scm.common;

import com.ibm.jac.JACException;
import com.ibm.jac.Message;

import java.net.InetAddress;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the compliance client (the host, which can't be had): its log, this machine's
 * identity, the collector instances it runs, its event bus and its queue to the server, which
 * here only prints what would be sent.
 */
public class Client
{
	private static Map instances = new TreeMap();
	private static List listeners = new ArrayList();
	private static boolean shutdownRequested = false;

	public static synchronized void log(String msg)
	{
		System.out.println(new Timestamp(System.currentTimeMillis()) + " " + msg);
	}

	public static synchronized void log(Throwable t)
	{
		log(t.toString());
		t.printStackTrace(System.out);
	}

	public static String getAlias()
	{
		try
		{
			return InetAddress.getLocalHost().getHostName();
		}
		catch (Exception e)
		{
			return "localhost";
		}
	}

	/** This stand-in has no network configuration to read */
	public static boolean getDHCP()
	{
		return false;
	}

	public static String getFingerprint()
	{
		return getAlias() + "/" + System.getProperty("os.name") + "/" + System.getProperty("os.arch");
	}

	/** The id the server gives the client; 0 here, since there is no server */
	public static int getId()
	{
		return 0;
	}

	/** The client root is the working directory */
	public static String getRootDirectory()
	{
		return System.getProperty("user.dir");
	}

	public static void addClientEventListener(ClientEventListener listener)
	{
		synchronized (listeners)
		{
			listeners.add(listener);
		}
	}

	public static void removeClientEventListener(ClientEventListener listener)
	{
		synchronized (listeners)
		{
			listeners.remove(listener);
		}
	}

	/** Delivers the event to every listener, in the caller's thread */
	public static void fireClientEvent(ClientEvent event)
	{
		List copy;
		synchronized (listeners)
		{
			copy = new ArrayList(listeners);
		}
		for (Iterator i = copy.iterator(); i.hasNext();)
			((ClientEventListener)i.next()).handleEvent(event);
	}

	/** Records the request; the host decides when to end */
	public static synchronized void requestShutdown()
	{
		log("Client shutdown requested");
		shutdownRequested = true;
	}

	public static synchronized boolean isShutdownRequested()
	{
		return shutdownRequested;
	}

	public static synchronized void addInstance(ClientCollectorInstance instance)
	{
		instances.put(instance.getInstanceID(), instance);
	}

	public static synchronized ClientCollectorInstance getInstance(Integer id) throws InstanceNotFoundException
	{
		ClientCollectorInstance instance = (ClientCollectorInstance)instances.get(id);
		if (instance == null)
			throw new InstanceNotFoundException("No collector instance " + id);
		return instance;
	}

	/** @return instance id to ClientCollectorInstance */
	public static synchronized Map getAllInstances()
	{
		return new TreeMap(instances);
	}

	/** Runs the instance's collector now */
	public static Message[] immediateExecute(Integer id) throws InstanceNotFoundException, JACException
	{
		return getInstance(id).getCollector().executeV2();
	}

	/** Prints the messages that the client would send to its server */
	public static synchronized void queue_messages(Message[] msgs)
	{
		for (int i = 0; msgs != null && i < msgs.length; i++)
		{
			log("Queued for server: table " + msgs[i].getTable());
			for (Iterator j = msgs[i].getDataVector().iterator(); j.hasNext();)
				log("  " + Arrays.asList((Object[])j.next()));
		}
	}
}
