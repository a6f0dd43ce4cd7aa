/*
 * Background thread that reads an input stream line by line and discards the text, stopping at end
 * of stream or at a line beginning with "Done"; an IOException ends the thread without any output.
 */
package win.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class InputStreamThread extends Thread {

	private static final String revision = "@(#)55  1.2  src/hc/client/collectors/win/utils/InputStreamThread.java, hc.collectors.seclivefeed, scmweb, 080912a  8/18/05  10:29:45";
	private static final String CLASS_NAME = "win.utils.InputStreamThread";

	public static final String COPYRIGHT =
		"Licensed Materials - Property of Example Corp.\n" +
		"\n" +
		"Copyright Example Corp. 2003, 2005. All Rights Reserved\n" +
		"\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
		"restricted by GSA ADP Schedule Contract with Example Corp.\n";

	/**
	 * Stream drained by run, set once in the constructor and decoded with the platform's default
	 * charset.
	 */
	private InputStream is;

	public InputStreamThread(InputStream is) {
		this.is = is;
	}

	public void run() {
		try {
			// drain the stream until it ends or a line starting with "Done" is read
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			while ((line = br.readLine()) != null) {
				if(line.startsWith("Done")){
					// Returning here leaves any text after the "Done" line unread in the stream.
					return;
				}
			}

		} catch (IOException ioe) {
			
		}
	}

}
