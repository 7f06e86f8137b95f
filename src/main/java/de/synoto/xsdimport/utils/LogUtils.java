/*
 * Turns schema, RDF and particle objects into short strings for log messages. It uses a document's
 * or schema's system id, a resource's URI or a blank node's id, a declaration's name, or a
 * particle's toString.
 */
package de.synoto.xsdimport.utils;

import com.hp.hpl.jena.rdf.model.Resource;
import com.sun.xml.xsom.XSDeclaration;
import com.sun.xml.xsom.XSParticle;
import com.sun.xml.xsom.XSSchema;
import com.sun.xml.xsom.parser.SchemaDocument;

public class LogUtils {
	public static String toLogName( SchemaDocument doc ) {
		return doc.getSystemId();
	}

	public static String toLogName( Resource res ) {
		if( res.isAnon() ) 
			return res.getId().toString();
		else
			return res.getURI();
	}

	public static String toLogName( XSSchema schema ) {
		return schema.getLocator().getSystemId();
	}

	public static String toLogName( XSDeclaration decl ) {
		// A null declaration yields a fixed placeholder instead of failing.
		if( decl == null )
			return "NullDeclaration";
		else
			return decl.getName();
	}

	public static String toLogName( XSParticle childParticle ) {
		return childParticle.toString();
	}

}
