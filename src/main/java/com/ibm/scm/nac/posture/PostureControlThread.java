package com.ibm.scm.nac.posture;

import com.ibm.scm.common.Client;
import com.ibm.scm.common.InstanceNotFoundException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Locale;

/**
 * Control server for out of band communication with a PostureInterface.
 * <p>
 *  This thread reads commands, one per line, from a connected peer and
 *  answers them using the parent PostureInterface.  All commands are case
 *  insensitive.  When an error occurs, the response begins with the word
 *  "error".
 * 	<p>
 * 	Commands:
 * 	<ol>
 * 	<li>PQUERY - responds with the current policy version and number of 
 * 		violations. For example: {@code status version 140, violations 2}</li>
 * 	<li>PSTATUSCHANGE - responds with the value of PostureInterface.getChanged(),
 * 		for example {@code statuschange true}</li>
 * 	<li>PNOTIFY - followed by the remediation URL and optionally a semicolon
 * 		and the policy version the server requires; passes them to
 * 		PostureInterface.setNotify() and responds with {@code ready}</li>
 * 	<li>PRINT - causes the current posture cache to be written to the calling device</li>
 * 	<li>STATUS - responds with the four status counts</li>
 * 	<li>RESCAN - requests a rescan of the posture collection subsystem</li>
 * 	<li>QUIT - will terminate the PostureControlThread</li>
 * 	</ol>
 * 
 * @see PostureInterface
 */


public class PostureControlThread extends Thread {
	private Socket sock;
	private BufferedReader in;
	private PrintStream out;
	private PostureInterface parent;

	//  command definitions...
	public static final String CMD_QUERY = "pquery";
	public static final String CMD_NOTIFY = "pnotify";
	public static final String CMD_STATUSCHANGE = "pstatuschange";
	public static final String CMD_PRINT = "print";
	public static final String CMD_QUIT = "quit";
	public static final String CMD_GETSTATUS = "status";
	public static final String CMD_RESCAN = "rescan";
	//  return value indicators
	public static final String STATUS_READY = "ready";
	public static final String STATUS_ERROR = "error";

	public PostureControlThread(PostureInterface parent, Socket sock) throws IOException {
		this.sock = sock;
		this.parent = parent;
		this.in = new BufferedReader(new InputStreamReader(sock.getInputStream()));
		this.out = new PrintStream(sock.getOutputStream());
	}

	/**
	 * Reads and executes commands until the peer quits or disconnects.
	 */
	public void run() {
		String line = null;
		boolean quit = false;
		boolean batch = true;

		Client.log("PostureControlThread starting");
		
		try {
			if (batch) {
				out.print(">> ");
				out.flush();
			}
			while (!quit && (line = in.readLine()) != null) {
				Client.log("peer sent: " + line);

				String cmd = line.toLowerCase(Locale.ENGLISH);
				if (cmd.equals(CMD_QUIT)) {
					quit();
					quit = true;
				} else if (cmd.equals(CMD_QUERY)) {
					pquery();
				} else if (cmd.equals(CMD_STATUSCHANGE)) {
					pstatuschange();
				} else if (cmd.startsWith(CMD_NOTIFY)) {
					pnotify(line.substring(CMD_NOTIFY.length()).trim());
				} else if (cmd.equals(CMD_PRINT)) {
					printCache();
				} else if (cmd.equals(CMD_GETSTATUS)) {
					getStatus();
				} else if (cmd.equals(CMD_RESCAN)) {
					rescan();
				} else {
					printError("Unknown command: " + line);
				}
				if (!quit) {
					if (batch) {
						out.print(">> ");
					} else {
						out.println("");
					}
				}
				out.flush();
			}
			Client.log("PostureControlThread ending");
		} catch (IOException e) {
			Client.log(e);
		} catch (Throwable t) {
			Client.log(t);
		} finally {
			try {
				in.close();
			} catch (Exception ee) {}
			try {
				out.close();
			} catch (Exception ee) {}
			try {
				sock.close();
			} catch (Exception ee) {}
		}
	}

	private void quit() {
		
	}

	private void rescan() {
		parent.rescan();
	}

	private void pquery() {
		String version = parent.getPolicyVersion();
		try {
			int violations = parent.getViolationCount();
			out.println("status version " + version + ", violations " + violations);
		} catch (IOException e) {
			Client.log(e);
			printError("I/O exception reading cache: " + e.getMessage());
		} catch (InstanceNotFoundException e) {
			Client.log("Failed to find own instance");
			printError("Failed to find own instance");
		} catch (Throwable e) {
			Client.log(e);
			printError(e.getMessage());
		}
	}

	private void getStatus() {
		try {
			int[] status = parent.getStatusCounts();
			out.println(status[0] + " " + status[1] + " " + status[2] + " " + status[3]);
		} catch (IOException e) {
			Client.log(e);
			printError("I/O exception reading cache: " + e.getMessage());
		} catch (InstanceNotFoundException e) {
			Client.log("Failed to find own instance");
			printError("Failed to find own instance");
		} catch (Throwable e) {
			Client.log(e);
			printError(e.getMessage());
		}
	}

	private void pstatuschange() {
		try {
			boolean changed = parent.getChanged();
			out.println("statuschange " + changed);
		} catch (IOException e) {
			Client.log(e);
			printError("I/O exception reading cache: " + e.getMessage());
		} catch (InstanceNotFoundException e) {
			Client.log("Failed to find own instance");
			printError("Failed to find own instance");
		} catch (Throwable e) {
			Client.log(e);
			printError(e.getMessage());
		}
	}

	private void pnotify(String params) {
		if (params.length() == 0) {
			printError("Argument required");
			return;
		}
		String remedURL = null;
		String policyVersion = null;
		int i = params.indexOf(';');
		if (i != -1) {
			remedURL = params.substring(0, i);
			if (i != params.length()) {
				policyVersion = params.substring(i + 1);
				if (policyVersion != null) 
					policyVersion = policyVersion.trim();
			}
		} else {
			remedURL = params;
		}

		try {
			parent.setNotify(remedURL, policyVersion);
			out.println(STATUS_READY);
		} catch (IOException e) {
			Client.log(e);
			printError("I/O exception reading cache: " + e.getMessage());
		} catch (InstanceNotFoundException e) {
			Client.log("Failed to find own instance");
			printError("Failed to find own instance");
		} catch (Throwable e) {
			Client.log(e);
			printError(e.getMessage());
		}
	}

	/** 
	 * Writes the posture cache contents to the output stream 
	 */
	private void printCache() {
		parent.printCache(out);
	}

	private void printError(String msg) {
		out.println(STATUS_ERROR + " " + msg);
	}
}
