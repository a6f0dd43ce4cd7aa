/*
 * Captures System.out while DefaultRemediationHandler.remediate logs a context map and two
 * elements, one with a parameter and an attribute and one with neither. The check runs on the text
 * after a leading prefix is stripped from each line.
 */
package com.ibm.scm.nac.posture;

import static org.junit.Assert.assertTrue;

import com.ibm.scm.nac.common.PostureElement;
import com.ibm.scm.nac.common.Workflow;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class DefaultRemediationHandlerTest
{
	@Test
	public void remediateLogsTheContextAndEachElement() throws Exception
	{
		Map context = new HashMap();
		context.put("remediation.url", "http://127.0.0.1/fix");
		List elements = new ArrayList();
		PostureElement fail = new PostureElement("Firewall", "FAIL", "disabled");
		List params = new ArrayList();
		params.add("on");
		Workflow wf = new Workflow("ENABLE", params);
		wf.addAttribute("zone", "public");
		fail.setWorkflow(wf);
		elements.add(fail);
		PostureElement warn = new PostureElement("Swap", "WARN", "small");
		// A null parameter list gives an empty list, so GROW logs empty Params and Attributes
		// sections.
		warn.setWorkflow(new Workflow("GROW", null));
		elements.add(warn);

		// The old stream is restored in finally, so a throwing remediate cannot leave System.out
		// redirected for other tests.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try
		{
			// The first argument is null, and the check needs only the context and the elements.
			new DefaultRemediationHandler().remediate(null, context, elements);
		}
		finally
		{
			System.setOut(out);
		}

		// In multiline mode the pattern strips, at the start of each line, two runs of non-blank
		// characters each followed by a space, so the checks ignore whatever the log writes there.
		String s = log.toString().replaceAll("(?m)^\\S+ \\S+ ", "");
		// The expected text uses "\n" line endings and checks only the start and the end of the
		// log, leaving anything between the two elements unchecked.
		assertTrue(s, s.startsWith("remediation.url = http://127.0.0.1/fix\n    Firewall\n, FAIL\n, disabled\n"
				+ "      Workflow: ENABLE\n        Params: \n          on\n        Attributes: \n          zone -> {\npublic\n}\n"));
		assertTrue(s, s.endsWith("    Swap\n, WARN\n, small\n      Workflow: GROW\n        Params: \n        Attributes: \n"));
	}
}
