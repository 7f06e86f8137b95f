/*
 * Static helpers that compare namespace strings and type names with the XML Schema and XML
 * namespace constants. They also build type URIs by joining the schema namespace and a local name
 * with '#'.
 */
package de.synoto.xsdimport.utils;

import com.sun.xml.xsom.XSDeclaration;
import com.sun.xml.xsom.XSType;

public class XmlUtils {
	
	public static final String AnyType = "anyType";

	public static String getXsdTypeUri( String xsdName ) {
		// For "string", the result is the schema namespace followed by "#string".
		return XSDNS + "#" + xsdName;
	}
	
	
	public static boolean isAnyTypeElement( String localName ) {
		return AnyType.equals(localName);
	}

	
	/*************
	 * Check for "root" XSD complex type. For example, in metaschema.xsd
	 * the "localName" type "anyType".
	 */
	public static boolean isComplexTypeRoot( String targetNs, String localName ) {
		boolean result = false;
		// Both parts must match, so an anyType declared outside the schema namespace is not the
		// root.
		if( isXsdNamespace( targetNs )
				&& localName.equals( XmlUtils.AnyType ) ) {
			result = true;
		}
		return result;
	}
	
	public static boolean isComplexTypeRoot( XSType type ) {
		return isComplexTypeRoot( type.getTargetNamespace(), type.getName() );
	}
	
	public static boolean isInXsdNamespace(XSDeclaration decl) {
		return isXsdNamespace(decl.getTargetNamespace());
	}

	/**
	 * Every type in the schema namespace counts as primitive, including built-in derived types
	 * such as integer.
	 */
	public static boolean isSimpleTypePrimitive( XSType st ) {
		/*****
		 * TODO base built-in types as ontology import instead completely
		 * reflecting this set?
		 */
		return isXsdNamespace( st.getTargetNamespace() );
	}

	
	public static boolean isXmlNamespace( String ns ) {
		return XMLNS.equals( ns );
	}

	
	public static boolean isXsdNamespace( String ns ) {
		// equals is called on the constant, so a null namespace gives false rather than an
		// exception.
		return XSDNS.equals( ns );
	}

	private static String XSDNS = "http://www.w3.org/2001/XMLSchema";
	private static String XMLNS = "http://www.w3.org/XML/1998/namespace";
}
