package com.ibm.scm.nac.posture;

import com.ibm.jac.JACException;
import com.ibm.scm.common.Client;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Local interface to the data managed by the PostureCollector subsystem. 
 * <p>
 *  This thread listens on a server socket.  When it receives a connection
 *  it starts a PostureControlThread and connects this control thread
 *  to that socket and the parent PostureInterface.
 */


public class PostureSocketThread extends Thread {

	private boolean stopFlag = false;
	private PostureInterface parent;
	private ServerSocket sock;

	public PostureSocketThread(PostureInterface parent) {
		super("PostureSocketThread");
		this.parent = parent;
	}

	/**
	 * Begins listening on the given port of the given address. Should be called
	 * sometime before .run().
	 * 
	 * @param localAddr address to bind to 
	 * @param port port to listen on
	 * @throws JACException is thrown if there is a problem.  Perhaps the port 
	 * 	is already in use.
	 */
	public void init(InetAddress localAddr, int port) throws JACException {
		try {
			this.sock = new ServerSocket(port, 5, localAddr);
			sock.setSoTimeout(1000);
		} catch (IOException ex) {
			//  propagate
			throw new JACException(ex);
		}
	}


	/**
	 * Notifies the SocketThread that it should stop accepting connections
	 * and close its server socket.
	 */
	public synchronized void shutdown() {
		stopFlag = true;
	}

	/**
	 * Determines if the calling thread has been notified to shutdown.
	 * @return true if the calling thread should terminate
	 */
	private synchronized boolean shouldStop() {
		return stopFlag;
	}

	/**
	 * Listens on the port for a connection from a new local controller
	 */
	public void run() {
		while(!shouldStop()) {
			try {
				Socket peerSock = sock.accept();
				Client.log("Connection from: " + peerSock.toString());
				(new PostureControlThread(parent, peerSock)).start();
			} catch (InterruptedIOException iioe) {
			} catch (Exception ex) {
				Client.log(ex);
			}
		}
		try {
			sock.close();
		} catch (IOException ex) {
			Client.log(ex);
		}
		sock = null;
	}

}
