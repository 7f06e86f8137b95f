/*
 * Stand-in for TopBraid Composer (not served in any registry):
 * only the members that the plug-in calls.
 */
package org.topbraid.change.refactoring;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.topbraid.core.change.IChange;
import org.topbraid.core.model.Deleting;
import org.topbraid.strings.Labels;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.vocabulary.RDFS;

/**
 * Removes each rdfs:subClassOf of a class to a superclass that the class
 * already gets, transitively, through another of its direct superclasses.
 * Superclasses are compared by their labels.
 */
public class RemoveRedundantSuperClassesChange implements IChange {

	private OntModel ontModel;

	public RemoveRedundantSuperClassesChange(OntModel ontModel) {
		this.ontModel = ontModel;
	}

	public void execute(IProgressMonitor monitor, Object context) throws InterruptedException {
		List<Statement> stmts = ontModel.listStatements(null, RDFS.subClassOf, (RDFNode) null).toList();
		for (Statement stmt : stmts) {
			if (!ontModel.isInBaseModel(stmt)) {
				continue;
			}
			String label = Labels.getLabel(stmt.getObject());
			for (Statement other : ontModel.listStatements(stmt.getSubject(), RDFS.subClassOf, (RDFNode) null).toList()) {
				if (!other.getObject().equals(stmt.getObject()) && other.getObject().isResource() &&
						getInheritedLabels(other.getResource(), new HashSet<Resource>()).contains(label)) {
					ontModel.remove(stmt);
					if (stmt.getObject().isAnon() && !ontModel.contains(null, null, stmt.getObject())) {
						Deleting.deleteAll(stmt.getResource());
					}
					break;
				}
			}
		}
	}

	private Set<String> getInheritedLabels(Resource cls, Set<Resource> visited) {
		Set<String> labels = new HashSet<String>();
		if (visited.add(cls)) {
			for (Statement stmt : ontModel.listStatements(cls, RDFS.subClassOf, (RDFNode) null).toList()) {
				labels.add(Labels.getLabel(stmt.getObject()));
				if (stmt.getObject().isResource()) {
					labels.addAll(getInheritedLabels(stmt.getResource(), visited));
				}
			}
		}
		return labels;
	}
}
