package de.synoto.xsdimport.tests;

import de.synoto.xsdimport.core.Xsd2Owl;
import de.synoto.xsdimport.core.XsomSchemaCollection;
import de.synoto.xsdimport.plugin.CollectionOptions;

import java.io.File;

import junit.framework.TestCase;

/**
 * Each test parses one schema from inPath and writes the result under outPath. No test asserts
 * anything, so a test fails only when parsing or generation throws.
 */
public class TestXsdFeatures extends TestCase {
	/**
	 * This path is absolute, so the tests run only where this directory tree exists. Input and
	 * output are kept apart in the xsdIn and owlOut subdirectories.
	 */
	static String basePath = "/home/user/workspace/konsens/de.synoto.xsdimport.plugin/test";
	static String inPath = basePath + File.separator + "xsdIn";
	static String outPath = basePath + File.separator + "owlOut";

	/*****************************************************************************
	 * Run different test parses, for example for regression after code changes.
	 */
	public static void testAttributes() {
		// Parse TestAttributes.xsd
		XsomSchemaCollection xsdCollection = new XsomSchemaCollection(
				new CollectionOptions());
		xsdCollection.parseFile(inPath, "TestAttributes.xsd");
		Xsd2Owl xsd2owl = new Xsd2Owl();
		// The output location is set before generate so that results go under outPath.
		xsd2owl.setBasePath(outPath);
		xsd2owl.generate(xsdCollection);
	}
	
	/******************************************************************************
	 * An attribute group is a mechanism for grouping a set of attribute
	 * declarations so that they can be incorporated as a group into complex
	 * type definitions. An attribute group definition occurs at the top level
	 * inside a schema element, and has a name attribute of type NCName. By
	 * referencing the name of the group, the set of attribute declarations can
	 * be incorporated into a complex type definition; such a reference can
	 * occur inside the definition of a complex type, or another attribute
	 * group.
	 * 
	 * <xsd:attributeGroup name="custOrderInfoGroup">
	 * <xsd:attribute name="customerContact" type="xsd:boolean"/>
	 * <xsd:attribute name="serviceDesired" type="xsd:string"/>
	 * <xsd:attribute name="deliveryDate" type="xsd:date"/>
	 * </xsd:attributeGroup>
	 * 
	 * <xsd:complexType name="orderType"> <xsd:choice> <xsd:all>
	 * <xsd:element ref="xsd:shipTo"/> <xsd:element ref="xsd:billTo"/>
	 * </xsd:all> </xsd:choice> <xsd:attribute name="orderDate"
	 * type="xsd:date"/> <xsd:attributeGroup ref="xsd:custOrderInfoGroup"/>
	 * </xsd:complexType>
	 * 
	 * <xsd:element name="order" type="xsd:orderType"/>
	 */
	public static void testAttributeGroups() {
		// Parse TestAttributeGroups.xsd
		XsomSchemaCollection xsdCollection = new XsomSchemaCollection(
				new CollectionOptions());
		xsdCollection.parseFile(inPath, "TestAttributeGroups.xsd");
		Xsd2Owl xsd2owl = new Xsd2Owl();
		xsd2owl.setBasePath(outPath);
		xsd2owl.generate(xsdCollection);
	}

	/*******************************************************************************
	 * An example with two schemas, one referencing the other; an include
	 * element is used to incorporate the referenced schema into the current
	 * one.
	 */
	public static void testBasicImports() {
		// Turn off that all Xsd trees are merged into one OWL ontology.
		CollectionOptions opts = new CollectionOptions();

		// TODO perhaps as new command line tool, process all xsd files in a
		// directory tree.

		opts.setUseCommonNs(false);

		// Parse TestIncludes.xsd
		XsomSchemaCollection xsdCollection = new XsomSchemaCollection(opts);
		// Only the including schema is named here. Per the description above, the included schema
		// is incorporated into it.
		xsdCollection.parseFile(inPath, "TestIncludes.xsd");
		Xsd2Owl xsd2owl = new Xsd2Owl();
		xsd2owl.setBasePath(outPath);
		xsd2owl.generate(xsdCollection);
	}

	/*******************************************************************************
	 * Circular references can be useful in schema design, but also tend to
	 * cripple parsers that do not detect these or are unable to handle them.
	 */
	public static void testCircularImports() {
		// Parse circular example
		XsomSchemaCollection xsdCollection = new XsomSchemaCollection(
				new CollectionOptions());
		// This test reads the schema over the network, so it fails whenever that host cannot be
		// reached, whatever the state of the code.
		xsdCollection
				.parseURL("http://tecfa.unige.ch/guides/xml/examples/xsd-examples/stepbystep03.xsd");
		Xsd2Owl xsd2owl = new Xsd2Owl();
		xsd2owl.setBasePath(outPath);
		xsd2owl.generate(xsdCollection);
	}

	/*****************************************************************************
	 * TODO verify
	 */
	public static void testComplexTypes() {
		// Parse TestComplexTypes.xsd
		XsomSchemaCollection xsdCollection = new XsomSchemaCollection(
				new CollectionOptions());
		// TODO one namespace
		xsdCollection.parseFile(inPath, "TestComplexTypes.xsd");
		Xsd2Owl xsd2owl = new Xsd2Owl();
		xsd2owl.setBasePath(outPath);
		xsd2owl.generate(xsdCollection);
	}
	
	/*
	 * Schema Component Constraint: Simple Type Definition Representation OK
	 */
	public static void testSimpleTypes() {
		// Parse TestSimpleTypes.xsd
		XsomSchemaCollection xsdCollection = new XsomSchemaCollection(
				new CollectionOptions());
		xsdCollection.parseFile(inPath, "TestSimpleTypes.xsd");
		Xsd2Owl xsd2owl = new Xsd2Owl();
		xsd2owl.setBasePath(outPath);
		xsd2owl.generate(xsdCollection);
	}

	/**
	 * This uses the same file and default options as testComplexTypes, so it repeats that run
	 * exactly.
	 */
	public static void testAnon() {
		// Parse TestComplexTypes.xsd
		XsomSchemaCollection xsdCollection = new XsomSchemaCollection(
				new CollectionOptions());
		// TODO one namespace
		xsdCollection.parseFile(inPath, "TestComplexTypes.xsd");
		Xsd2Owl xsd2owl = new Xsd2Owl();
		xsd2owl.setBasePath(outPath);
		xsd2owl.generate(xsdCollection);
	}

	public static void testElements() {
		// Parse TestElements.xsd
		XsomSchemaCollection xsdCollection = new XsomSchemaCollection(
				new CollectionOptions());
		xsdCollection.parseFile(inPath, "TestElements.xsd");
		Xsd2Owl xsd2owl = new Xsd2Owl();
		xsd2owl.setBasePath(outPath);
		xsd2owl.generate(xsdCollection);
	}

	public static void testNoXmlBase() {
			// Parse TestNoXmlBase.xsd
			XsomSchemaCollection xsdCollection = new XsomSchemaCollection(
					new CollectionOptions());
			xsdCollection.parseFile(inPath, "TestNoXmlBase.xsd");
			Xsd2Owl xsd2owl = new Xsd2Owl();
			xsd2owl.setBasePath(outPath);
			xsd2owl.generate(xsdCollection);
		}

	/**
	 * Only the first file of the circular case is named. Passing means parsing and generation
	 * return without throwing, rather than looping or failing.
	 */
	public static void testCircularInclude() {
		// Parse TestCircularIncludeA.xsd
		XsomSchemaCollection xsdCollection = new XsomSchemaCollection(
				new CollectionOptions());
		xsdCollection.parseFile(inPath, "TestCircularIncludeA.xsd");
		Xsd2Owl xsd2owl = new Xsd2Owl();
		xsd2owl.setBasePath(outPath);
		xsd2owl.generate(xsdCollection);
	}

	public static void testSpaceSystems() {
		// Parse SpaceSystemV1.0.xsd
		XsomSchemaCollection xsdCollection = new XsomSchemaCollection(
				new CollectionOptions());
		xsdCollection.parseFile(inPath, "SpaceSystemV1.0.xsd");
		Xsd2Owl xsd2owl = new Xsd2Owl();
		xsd2owl.setBasePath(outPath);
		xsd2owl.generate(xsdCollection);
	}

}
