/*
 * Builds a PostureItem with four elements, one of them carrying a workflow with a parameter and a
 * two-valued attribute, sends it through encode() and getInstance(), and checks the copy through
 * PostureUtils.itemToString and getStatusCounts.
 */
package com.ibm.scm.nac.common;

import static org.junit.Assert.assertEquals;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;

public class PostureItemTest
{
	@Test
	public void encodedItemReadsBackWithItsElementsWorkflowAndCounts() throws Exception
	{
		PostureItem item = new PostureItem("Disk", new Integer(4), "com.example.Disk", new Integer(9));
		item.setActive(true);
		item.setCollectionTime(new Timestamp(1234567890L));
		PostureElement fail = new PostureElement("encrypted", "FAIL", "not encrypted");
		// The parameter list prints through its toString, so ["aes"] appears as "[aes]" in the
		// expected text.
		Workflow wf = new Workflow("ENCRYPT", new Vector(Arrays.asList(new String[] { "aes" })));
		wf.addAttribute("level", "high");
		wf.addAttribute("level", "full");
		fail.setWorkflow(wf);
		item.addElement(fail);
		item.addElement(new PostureElement("swap", "FAIL", "small"));
		item.addElement(new PostureElement("tmp", "PASS", "ok"));
		// Having no status, this element prints as "unchecked: null" and getStatusCounts skips it,
		// so the counts hold two keys, not three.
		item.addElement(new PostureElement("unchecked"));

		PostureItem back = PostureItem.getInstance(item.encode());

		// The counts come from a TreeMap, so FAIL sorts before PASS, and the time is built with
		// Timestamp.toString as the code does, which keeps the check independent of the time zone.
		assertEquals("Disk (4) {com.example.Disk (9)} active true, collected " + new Timestamp(1234567890L)
				+ ", counts {FAIL=2, PASS=1}\n  encrypted: FAIL (not encrypted) workflow ENCRYPT [aes] {level=[high, full]}"
				+ "\n  swap: FAIL (small)\n  tmp: PASS (ok)\n  unchecked: null", PostureUtils.itemToString(back));
		Map counts = back.getStatusCounts();
		assertEquals(new Integer(2), counts.get("FAIL"));
		assertEquals(2, counts.size());
	}
}
