/*
 * Stand-in for TopBraid Composer (not served in any registry):
 * only the member that the plug-in calls.
 */
package org.topbraid.core.model;

import java.util.List;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;

public class Deleting {

	/**
	 * Removes every statement with the resource as subject or object, and
	 * the blank nodes that only it held (a restriction's list, say).
	 */
	public static void deleteAll(Resource resource) {
		Model model = resource.getModel();
		List<Statement> held = model.listStatements(resource, null, (RDFNode) null).toList();
		model.remove(model.listStatements(null, null, resource).toList());
		model.remove(held);
		for (Statement stmt : held) {
			RDFNode object = stmt.getObject();
			if (object.isAnon() && !model.contains(null, null, object)) {
				deleteAll(object.asResource());
			}
		}
	}
}
