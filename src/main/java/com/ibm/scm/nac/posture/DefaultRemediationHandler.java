/*
 * Writes a readable dump to the client log of what is handed over for remediation: the context
 * entries sorted by key, then each posture element's name, status and message, plus its workflow
 * id, parameters and attribute values when it has a workflow. The progress UI argument is not
 * used.
 */
package com.ibm.scm.nac.posture;

import com.ibm.scm.common.Client;
import com.ibm.scm.nac.common.PostureElement;
import com.ibm.scm.nac.common.Workflow;
import com.ibm.scm.nac.remed.RemediationProgressUI;
import com.ibm.scm.nac.remed.Remediator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *  A sample remediation handler.  This sample simply logs the
 *  list of posture elements that are being delivered for remediation. 
 */
public class DefaultRemediationHandler extends Remediator {
	public void remediate(RemediationProgressUI progressUI, Map context, List items) {
		// The keys are copied into a list because a key set cannot be sorted in place. Sorting
		// needs mutually comparable keys, and the cast below needs String keys, so any other key
		// type throws ClassCastException.
		List contextNames = new ArrayList(context.keySet());
		Collections.sort(contextNames);
		Iterator iter = contextNames.iterator();
		while(iter.hasNext()) {
			String name = (String)iter.next();
			Client.log(name + " = " + context.get(name));
		}

		iter = items.iterator();
		while(iter.hasNext()) {
				// Each item must be a PostureElement; any other type throws ClassCastException and
				// stops logging of the remaining items.
				PostureElement el = (PostureElement)iter.next();
				Client.log("    " + el.getName());
				Client.log(", " + el.getStatus());
				Client.log(", " + el.getMsg());
				Workflow wf = el.getWorkflow();
				// Elements without a workflow log only their name, status and message.
				if (wf != null) {
					Client.log("      Workflow: " + wf.getId());
					List wfparams = wf.getParams();
					Client.log("        Params: ");
					Iterator iter3 = wfparams.iterator();
					while (iter3.hasNext()) {
						Client.log("          " + (String)iter3.next());
					}
					Client.log("        Attributes: ");
					Set wfAttrNames = wf.getAttributeNames();
					iter3 = wfAttrNames.iterator();
					while (iter3.hasNext()) {
						String attrName = (String)iter3.next();
						Client.log("          " + attrName + " -> {");
						// The flag puts a separator only between values, so values a, b, c log as
						// "a", ", ", "b", ", ", "c".
						boolean first = true;
						Iterator iter4 = wf.getAttributes(attrName).iterator();
						while (iter4.hasNext()) {
							if (first) {
								first = false;
							} else {
								Client.log(", ");
							}
							Client.log((String)iter4.next());
						}
						Client.log("}");
					}
				}
		}
	}
}
