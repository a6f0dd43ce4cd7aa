package com.ibm.jac;

/**
 * Stand-in for the compliance client's collector type (the client itself can't be had): what the
 * client calls on every collector it has loaded.
 */
public interface Collector
{
	public void start() throws JACException;

	public void stop() throws JACException;

	/** Runs the collector once and returns its table rows */
	public Message[] executeV2() throws JACException;
}
