/*
 * Exposes one fixed namespace string through a static getter.
 */
package de.synoto.xsdimport.utils;

public class SemanticXmlUtils {
	public static String getSxmlNamespace() {
		return SXMLNS;
	}
	private static String SXMLNS = "http://topbraid.org/sxml";
	
}
