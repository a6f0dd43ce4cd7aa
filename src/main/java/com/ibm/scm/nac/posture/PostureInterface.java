package com.ibm.scm.nac.posture;

import com.ibm.scm.common.InstanceNotFoundException;

import java.io.IOException;
import java.io.PrintStream;

	/**
	 * Internal interface to PostureCollector so that other daemon threads
	 * can access local state data.
	 * 	- Used by PostureControlThread to provide a simple local status 
	 * 		query function.
	 */
	
public interface PostureInterface {
	//  windows specific stuff
	static final String REGISTRY_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion";
	static final String REG_VALUE_PRODUCT_NAME = "ProductName";
	static final String REG_VALUE_OS_VERSION = "CurrentVersion";
	static final String REG_VALUE_SERVICE_PACK = "CSDVersion";
	static final String REG_VALUE_BUILD_LEVEL = "CurrentBuildNumber";

	public String getPolicyVersion();

	/**
	 * Finds the client instance and returns its violation count.
	 * 
	 * @return violation count associated with the client instance
	 */
	public int getViolationCount() throws IOException, InstanceNotFoundException;

	/**
	 * Finds the client instance and returns its changed status.
	 * 
	 * @return true if the posture for this instance has changed recently
	 */
	public boolean getChanged() throws IOException, InstanceNotFoundException;

	/**
	 * Sets the remediation URL and the policy version that the server
	 * requires.
	 * 
	 * @param remedURL remediation URL
	 * @param policyVersion required policy version, may be null
	 */
	public void setNotify(String remedURL, String policyVersion) throws IOException, InstanceNotFoundException;


	/**
	 * Finds the client instance and writes its posture status to the output
	 * stream.
	 */
	public void printCache(PrintStream out);

	/**
	 * Finds the client instance and retrieves its status counts.
	 * 
	 * @return an array of four status counts
	 */
	public int[] getStatusCounts() throws IOException, InstanceNotFoundException;

	/**
	 * Starts a rescan operation of the local posture collection subsystem.
	 */	
	public void rescan();

}
