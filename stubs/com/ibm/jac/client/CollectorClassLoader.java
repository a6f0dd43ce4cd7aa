package com.ibm.jac.client;

/**
 * Stand-in for the compliance client's collector class loader type, which MutableClassLoader
 * implements.
 */
public interface CollectorClassLoader
{
}
