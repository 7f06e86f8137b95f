/*
 * Stand-in for TopBraid Composer (not served in any registry):
 * only the member that the plug-in calls.
 */
package org.topbraid.core.model;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.datatypes.TypeMapper;

public class Datatypes {

	/**
	 * @return Jena's datatype for the given datatype URI
	 */
	public static RDFDatatype getRDFDatatype(String uri) {
		return TypeMapper.getInstance().getSafeTypeByName(uri);
	}
}
