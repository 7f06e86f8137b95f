/*
 * Stand-in for TopBraid Composer (not served in any registry):
 * only the member that the plug-in calls.
 */
package org.topbraid.core.model;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;

public class Resources {

	/**
	 * @return true if a statement of the resource's model has it as subject or object
	 */
	public static boolean exists(Resource resource) {
		Model model = resource.getModel();
		return model.contains(resource, null, (RDFNode) null) ||
				model.contains(null, null, resource);
	}
}
