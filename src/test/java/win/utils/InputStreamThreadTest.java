/*
 * Checks that InputStreamThread ends when its stream reaches end of input, and also, on a stream
 * still open, once it reads a line starting with Done.
 */
package win.utils;

import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import org.junit.Test;

public class InputStreamThreadTest
{
	@Test
	public void drainsToTheEndOrToALineStartingWithDone() throws Exception
	{
		InputStreamThread t = new InputStreamThread(new ByteArrayInputStream("a\nb\n".getBytes()));
		t.start();
		// The 5-second bound makes a thread that never ends fail the check instead of hanging the
		// run.
		t.join(5000);
		assertFalse(t.isAlive());

		// the writer keeps the stream open, so only the Done line ends the thread
		PipedOutputStream out = new PipedOutputStream();
		t = new InputStreamThread(new PipedInputStream(out));
		t.start();
		out.write("working\nDone: 0 errors\n".getBytes());
		out.flush();
		t.join(5000);
		assertFalse(t.isAlive());
		out.close();
	}
}
