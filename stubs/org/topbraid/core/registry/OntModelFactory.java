/*
 * Stand-in for TopBraid Composer (not served in any registry):
 * only the member that the plug-in calls.
 */
package org.topbraid.core.registry;

import com.hp.hpl.jena.ontology.OntModelSpec;

public class OntModelFactory {

	/**
	 * @return the spec of an in-memory OWL model without reasoning
	 */
	public static OntModelSpec getOntModelSpec() {
		return OntModelSpec.OWL_MEM;
	}
}
