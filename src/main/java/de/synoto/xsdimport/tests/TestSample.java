/*
 * Runs one end-to-end conversion as a JUnit test: it parses sample.xsd with default collection
 * options, then hands the parsed collection to Xsd2Owl. Input and output share one directory.
 */
package de.synoto.xsdimport.tests;

import de.synoto.xsdimport.core.Xsd2Owl;
import de.synoto.xsdimport.core.XsomSchemaCollection;
import de.synoto.xsdimport.plugin.CollectionOptions;

import junit.framework.TestCase;

public class TestSample extends TestCase {
	static String basePath = "/home/user/tmpSample";
	static String inPath = basePath;
	static String outPath = basePath;

	/*****************************************************************************
	 * Run different test parses, for example for regression after code changes.
	 */
	public static void testAttributes() {
		// load sample.xsd
		XsomSchemaCollection xsdCollection = new XsomSchemaCollection(
				new CollectionOptions());
		xsdCollection.parseFile(inPath, "sample.xsd");
		
		// transform
		Xsd2Owl xsd2owl = new Xsd2Owl();
		// The base path is set before generate, which writes the output for the parsed collection.
		xsd2owl.setBasePath(outPath);
		xsd2owl.generate(xsdCollection);
	}
	
}
