package com.ibm.scm.client;

import com.ibm.jac.Collector;
import com.ibm.jac.client.CollectorClassLoader;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 *  The class <code>MutableClassLoader</code> specializes
 *  a {@link java.net.URLClassLoader} 
 *  by adding the ability to add classes anytime rather than
 *  having to add them in the constructor.
 *
 */
public class MutableClassLoader
	extends URLClassLoader
	implements CollectorClassLoader
		  
{

	/**
	 * Unreferenced in this class, but bound to the class name, so it follows a rename.
	 */
	private static final String CLASS_NAME = MutableClassLoader.class.getName();
	
	public static final String COPYRIGHT = 
		"Licensed Materials - Property of IBM\n\n"	+
		"Copyright IBM Corp. 2003 2004 All Rights Reserved\n\n"	+
		"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
		"restricted by GSA ADP Schedule Contract with IBM Corp.\n";
	
	private static final String revision =
		"@(#)67  1.7  src/hc/com/ibm/scm/client/MutableClassLoader.java, hc.client, scmweb, 080912a  3/14/08  09:49:17";
	

	private String collectorClassName;
	
	/**
	 *  Default constructor for the <code>MutableClassLoader</code>
	 */
	public MutableClassLoader()
	{
		// Starts with no URLs and the system class loader as parent, so every lookup asks the
		// system class path first and only falls back to files added later.
		super(new URL[]{}, ClassLoader.getSystemClassLoader());		
	}
	
	/**
	 *  Add more classes to the class loader
	 * 
	 */
	public void addFile(String fileName) throws IOException
	{
		addFile(new File(fileName));
	}
	/**
	 *  Add more classes to the class loader
	 * 
	 */
	public void addFile(File file) throws IOException
	{
		// Exposes the protected addURL; added files are searched in the order they were added,
		// after the parent.
		addURL(file.toURL());
	}
	
	 /**
     * Loads the class with the specified name by delegating to
     * the standard <code>URLClassLoader</code> lookup.
     *
     * @param       name   The binary name of the class
     * @return      The resulting <code>Class</code> object
     *
     * @exception   ClassNotFoundException   If the class could not be found
     */
	public Class loadClass(String name, boolean resolveFlag) throws ClassNotFoundException {	
		return super.loadClass(name, resolveFlag);
 	}

	
  /**
   * Loads and links the named class, then creates it through its public no-argument constructor; a
   * class that does not implement Collector fails the cast with ClassCastException.
   */
  public Collector getCollector(String nm) throws InstantiationException, IllegalAccessException, ClassNotFoundException
  {
		Collector cl = null;
		// get the class of each collector
		Class cls = loadClass(nm, true);
		if(cls!=null)
		{
			cl = (Collector)cls.newInstance();
		}
	  return cl;
  }

	/**
	 * @return Returns the collectorClassName.
	 */
	public String getCollectorClassName()
	{
		return collectorClassName;
	}

	/**
	 * @param collectorClassName The collectorClassName to set.
	 */
	public void setCollectorClassName(String collectorClassName)
	{
		this.collectorClassName = collectorClassName;
	}
}
