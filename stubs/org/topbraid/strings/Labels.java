/*
 * Stand-in for TopBraid Composer (not served in any registry):
 * only the member that the plug-in calls.
 */
package org.topbraid.strings;

import java.util.ArrayList;
import java.util.List;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.vocabulary.OWL;

public class Labels {

	private static final Property[] RESTRICTIONS = { OWL.allValuesFrom, OWL.someValuesFrom,
		OWL.hasValue, OWL.minCardinality, OWL.maxCardinality, OWL.cardinality };

	private static final String[] KEYWORDS = { "only", "some", "value", "min", "max", "exactly" };

	/**
	 * A readable text for the node, equal for equal class expressions: the qname
	 * (else the local name) of a URI resource, the lexical form of a literal,
	 * "property keyword filler" for a restriction, "{a, b}" for an enumeration
	 * and the id of any other blank node.
	 */
	public static String getLabel(RDFNode node) {
		if (node.isLiteral()) {
			return node.asLiteral().getLexicalForm();
		}
		Resource resource = node.asResource();
		if (resource.isURIResource()) {
			Model model = resource.getModel();
			String qname = model == null ? null : model.qnameFor(resource.getURI());
			return qname != null ? qname : resource.getLocalName();
		}
		Statement onProperty = resource.getProperty(OWL.onProperty);
		if (onProperty != null) {
			for (int i = 0; i < RESTRICTIONS.length; i++) {
				Statement filler = resource.getProperty(RESTRICTIONS[i]);
				if (filler != null) {
					return getLabel(onProperty.getObject()) + " " + KEYWORDS[i] + " " +
							getLabel(filler.getObject());
				}
			}
		}
		Statement oneOf = resource.getProperty(OWL.oneOf);
		if (oneOf != null) {
			List<String> members = new ArrayList<String>();
			for (RDFNode member : oneOf.getResource().as(RDFList.class).asJavaList()) {
				members.add(getLabel(member));
			}
			return "{" + String.join(", ", members) + "}";
		}
		return resource.getId().toString();
	}
}
