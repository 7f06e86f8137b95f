package de.synoto.xsdimport.utils;

import java.util.ArrayList;
import java.util.List;

import org.jgrapht.graph.DefaultDirectedGraph;
import org.jgrapht.traverse.BreadthFirstIterator;

/**
 * A directed graph of references: an edge leads from a vertex to its child.
 */
public class JInheritanceGraph<V, E> extends DefaultDirectedGraph<V, E> {

	public JInheritanceGraph(Class<? extends E> edgeClass) {
		super(edgeClass);
	}

	/**
	 * @return every vertex reachable from the given one (children, their
	 * children, ...), each once, without the vertex itself
	 */
	public List<V> listAllChildren(V vertex) {
		List<V> children = new ArrayList<V>();
		BreadthFirstIterator<V, E> it = new BreadthFirstIterator<V, E>(this, vertex);
		it.next(); // the vertex itself
		while (it.hasNext()) {
			children.add(it.next());
		}
		return children;
	}
}
