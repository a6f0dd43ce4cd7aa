package com.ibm.scm.common;

import java.util.EventListener;

/**
 * Stand-in for the compliance client's event listener type.
 */
public interface ClientEventListener extends EventListener
{
	public void handleEvent(ClientEvent event);
}
