/*
 * Converts the test schemas to OWL files in a fresh temporary folder and reads the files back with
 * Jena to check the classes, properties, restrictions, annotations and imports they contain.
 * convert parses a schema with XsomSchemaCollection and hands the collection to Xsd2Owl with the
 * given generator options. read loads one written file, and restriction and cardinality search a
 * class's direct superclasses for a restriction on a property. A test must call convert before
 * read, because the files only exist in outDir after generation.
 */
package de.synoto.xsdimport.core;

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.hp.hpl.jena.vocabulary.XSD;

import de.synoto.xsdimport.plugin.CollectionOptions;
import de.synoto.xsdimport.plugin.GeneratorOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import junit.framework.TestCase;

public class Xsd2OwlTest extends TestCase {

	/**
	 * Relative path, resolved against the working directory, so the tests must run from the
	 * project root.
	 */
	static final String IN = "src/test/resources";
	static final String NS = "http://www.example.com/order.owl#";
	static final String ADR = "http://www.example.com/address.owl#";
	/**
	 * Used bare as the imported ontology and with "#" appended for its terms and its prefix.
	 */
	static final String SXML = "http://topbraid.org/sxml";

	private File outDir;

	protected void setUp() throws Exception {
		// A new folder for each test, so a file read in one test can only come from that test's
		// own conversion.
		outDir = Files.createTempDirectory("xsd2owl").toFile();
	}

	/**
	 * Parses the file with the default collection options and converts it
	 * with the given generator options into the temporary folder.
	 */
	private void convert(String fileName, GeneratorOptions options) {
		XsomSchemaCollection collection = new XsomSchemaCollection(new CollectionOptions());
		collection.parseFile(IN, fileName);
		Xsd2Owl xsd2Owl = new Xsd2Owl();
		// Base path and options are set before generate, which writes the files.
		xsd2Owl.setBasePath(outDir.getPath());
		xsd2Owl.setGeneratorOptions(options);
		xsd2Owl.generate(collection);
	}

	/** Reads a written file back, without loading its imports. */
	private Model read(String fileName) throws Exception {
		Model model = ModelFactory.createDefaultModel();
		InputStream in = new FileInputStream(new File(outDir, fileName));
		try {
			// A plain model reads RDF/XML here and follows no owl:imports, so only the statements
			// written to this file are checked.
			model.read(in, null);
		} finally {
			// Closed in finally, so the stream is also released when parsing fails.
			in.close();
		}
		return model;
	}

	/**
	 * @return the value of the restriction of the given kind on the property
	 * among the superclasses of the class, or null
	 */
	private RDFNode restriction(Model model, String classUri, String propertyUri, Property kind) {
		Resource cls = model.getResource(classUri);
		// Only direct superclasses are searched, so a restriction that a class gets through its
		// base class is not found; testRestrictions relies on this. The first match is returned.
		for (RDFNode superClass : model.listObjectsOfProperty(cls, RDFS.subClassOf).toList()) {
			Resource restriction = superClass.asResource();
			if (restriction.hasProperty(OWL.onProperty, model.getResource(propertyUri)) &&
					restriction.hasProperty(kind)) {
				return restriction.getProperty(kind).getObject();
			}
		}
		return null;
	}

	private int cardinality(Model model, String classUri, String propertyUri, Property kind) {
		// Throws a NullPointerException when no such restriction exists, so absence is checked
		// with restriction and assertNull instead.
		return restriction(model, classUri, propertyUri, kind).asLiteral().getInt();
	}

	public void testConvertsComplexTypeAndAttribute() throws Exception {
		convert("order.xsd", new GeneratorOptions());
		Model model = read("order.owl");
		assertTrue(model.contains(model.getResource(NS + "Item"), RDF.type, OWL.Class));
		assertTrue(model.contains(model.getResource(NS + "id"), RDF.type, OWL.DatatypeProperty));
		assertEquals(XSD.xstring, restriction(model, NS + "BaseOrder", NS + "id", OWL.allValuesFrom));
	}

	/**
	 * With default options the trailing "Type" is removed and object properties get a prefix. For
	 * example, the class checked elsewhere as OrderType becomes Order, and the element that
	 * testOptionsTurnedOff finds as item becomes hasItem.
	 */
	public void testClassesAndPropertiesWithDefaultOptions() throws Exception {
		convert("order.xsd", new GeneratorOptions());
		Model model = read("order.owl");
		Resource order = model.getResource(NS + "Order");
		assertTrue(model.contains(order, RDFS.subClassOf, model.getResource(NS + "BaseOrder")));
		// extension of a base without elements keeps its own elements
		assertTrue(model.contains(model.getResource(NS + "Shop"), RDFS.subClassOf, model.getResource(ADR + "Place")));
		// Shop extends a type of the address schema and is expected to keep its own title element.
		assertEquals(XSD.xstring, restriction(model, NS + "Shop", NS + "title", OWL.allValuesFrom));
		assertTrue(model.contains(model.getResource(NS + "hasItem"), RDF.type, OWL.ObjectProperty));
		assertEquals(model.getResource(NS + "Item"), restriction(model, NS + "Order", NS + "hasItem", OWL.allValuesFrom));
		assertTrue(model.contains(model.getResource(NS + "price"), RDF.type, OWL.DatatypeProperty));
		// the anonymous complex type of the global element "order"
		Resource content = model.listResourcesWithProperty(OWL.allValuesFrom, order).next();
		// The restriction is found by its value Order, and its subject class must be a named URI
		// resource, not a blank node.
		assertTrue(content.hasProperty(OWL.onProperty, model.getResource(NS + "hasContent")));
		assertTrue(model.listSubjectsWithProperty(RDFS.subClassOf, content).next().isURIResource());
		// semantic XML statements
		assertTrue(model.contains(order, model.getProperty(SXML + "#element"), "OrderType"));
		// The sxml statements record the XML names, e.g. "OrderType" for the class Order.
		assertTrue(model.contains(model.getResource(NS + "quantity"), model.getProperty(SXML + "#attribute"), "quantity"));
	}

	public void testAttributes() throws Exception {
		convert("order.xsd", new GeneratorOptions());
		Model model = read("order.owl");
		Resource id = model.getResource(NS + "id");
		// A required attribute is expected as a functional property with both min and max
		// cardinality 1.
		assertTrue(model.contains(id, RDF.type, OWL.FunctionalProperty));
		assertEquals(1, cardinality(model, NS + "BaseOrder", NS + "id", OWL.maxCardinality));
		assertEquals(1, cardinality(model, NS + "BaseOrder", NS + "id", OWL.minCardinality));
		// optional attribute with a default value
		assertEquals(1, cardinality(model, NS + "Order", NS + "currency", OWL.maxCardinality));
		// An optional attribute gets only a max cardinality of 1, and its default value is written
		// into an rdfs:comment.
		assertNull(restriction(model, NS + "Order", NS + "currency", OWL.minCardinality));
		assertTrue(model.contains(model.getResource(NS + "currency"), RDFS.comment, "Default value: \"EUR\""));
		// attribute group
		assertEquals(XSD.xstring, restriction(model, NS + "Order", NS + "customerId", OWL.allValuesFrom));
	}

	public void testRestrictions() throws Exception {
		convert("order.xsd", new GeneratorOptions());
		Model model = read("order.owl");
		// The expected element bounds are min 1 and max 5 for hasItem, an exact owl:cardinality of
		// 2 for quantity, and only max 1 for size.
		assertEquals(1, cardinality(model, NS + "Order", NS + "hasItem", OWL.minCardinality));
		assertEquals(5, cardinality(model, NS + "Order", NS + "hasItem", OWL.maxCardinality));
		assertEquals(2, cardinality(model, NS + "Item", NS + "quantity", OWL.cardinality));
		assertEquals(1, cardinality(model, NS + "Item", NS + "size", OWL.maxCardinality));
		assertNull(restriction(model, NS + "Item", NS + "size", OWL.minCardinality));
		// every superclass of Order is its base class or a restriction on a property
		for (RDFNode superClass : model.listObjectsOfProperty(model.getResource(NS + "Order"), RDFS.subClassOf).toList()) {
			// No blank superclass other than a property restriction is allowed.
			assertTrue(superClass.isURIResource() || superClass.asResource().hasProperty(OWL.onProperty));
		}
		// the restriction of the base class is not repeated in the subclass
		assertNotNull(restriction(model, NS + "BaseOrder", NS + "hasShipTo", OWL.allValuesFrom));
		assertNull(restriction(model, NS + "Order", NS + "hasShipTo", OWL.allValuesFrom));

		// enumeration
		Resource range = restriction(model, NS + "Item", NS + "size", OWL.allValuesFrom).asResource();
		// An enumeration becomes an owl:DataRange whose owl:oneOf list holds the values as typed
		// literals. Here there are two values, and the first is "S" typed xsd:string.
		assertTrue(range.hasProperty(RDF.type, OWL.DataRange));
		List<RDFNode> values = range.getPropertyResourceValue(OWL.oneOf).as(RDFList.class).asJavaList();
		assertEquals(2, values.size());
		Literal small = values.get(0).asLiteral();
		assertEquals("S", small.getLexicalForm());
		assertEquals(XSD.xstring.getURI(), small.getDatatypeURI());
	}

	public void testAnnotationsAndImports() throws Exception {
		convert("order.xsd", new GeneratorOptions());
		Model model = read("order.owl");
		// The documentation is expected as an rdfs:comment with the language tag "en".
		Literal comment = model.getResource(NS + "Order").getProperty(RDFS.comment).getLiteral();
		assertEquals("An order of items", comment.getLexicalForm());
		assertEquals("en", comment.getLanguage());

		// The ontology resource has no "#", while the imported address ontology is referenced by
		// its namespace with "#".
		Resource ontology = model.getResource("http://www.example.com/order.owl");
		assertTrue(model.contains(ontology, OWL.imports, model.getResource(SXML)));
		assertTrue(model.contains(ontology, OWL.imports, model.getResource(ADR)));
		assertEquals(SXML + "#", model.getNsPrefixURI("sxml"));

		// The imported schema is written to a file of its own.
		Model address = read("address.owl");
		assertTrue(address.contains(address.getResource(ADR + "Address"), RDF.type, OWL.Class));
	}

	/**
	 * Each option is turned off to show what the defaults change. The class stays OrderType, the
	 * object property is item without a prefix, and Price keeps its capital letter.
	 */
	public void testOptionsTurnedOff() throws Exception {
		GeneratorOptions options = new GeneratorOptions();
		options.setAddSxmlStatements(false);
		options.setObjectPropertyPrefix("");
		options.setToLowerCasePropertyName(false);
		options.setRemoveTrailingType(false);
		convert("order.xsd", options);
		Model model = read("order.owl");
		assertTrue(model.contains(model.getResource(NS + "OrderType"), RDF.type, OWL.Class));
		assertFalse(model.contains(model.getResource(NS + "Order"), RDF.type, OWL.Class));
		assertTrue(model.contains(model.getResource(NS + "item"), RDF.type, OWL.ObjectProperty));
		assertTrue(model.contains(model.getResource(NS + "Price"), RDF.type, OWL.DatatypeProperty));
		// Null subject and object act as wildcards, so no statement at all may use the sxml
		// element property.
		assertFalse(model.contains(null, model.getProperty(SXML + "#element"), (RDFNode) null));
		assertFalse(model.contains(null, OWL.imports, model.getResource(SXML)));
	}

	/**
	 * address.owl is still written but is expected to hold no classes, and BaseOrder is expected
	 * to have no hasShipTo restriction either.
	 */
	public void testImportedSchemasNotGenerated() throws Exception {
		GeneratorOptions options = new GeneratorOptions();
		options.setGenerateImportedStatements(false);
		convert("order.xsd", options);
		Model address = read("address.owl");
		assertFalse(address.contains(address.getResource(ADR + "Address"), RDF.type, OWL.Class));
		Model model = read("order.owl");
		assertTrue(model.contains(model.getResource(NS + "Order"), RDF.type, OWL.Class));
		assertNull(restriction(model, NS + "BaseOrder", NS + "hasShipTo", OWL.allValuesFrom));
		// extension of a type of the imported schema
		assertEquals(XSD.xstring, restriction(model, NS + "Shop", NS + "title", OWL.allValuesFrom));
	}

	public void testMissingFolderFails() {
		// A child folder that does not exist, so writing the output fails.
		outDir = new File(outDir, "missing");
		try {
			convert("order.xsd", new GeneratorOptions());
			// fail throws an Error, which the catch for RuntimeException does not swallow.
			fail("no error for a missing folder");
		} catch (RuntimeException expected) {
			// Only the start of the message is fixed by this test.
			assertTrue(expected.getMessage().startsWith("Could not write"));
		}
	}

	/**
	 * a.xsd and b.xsd include each other. The conversion must still finish, and each output
	 * imports the other's namespace.
	 */
	public void testCircularIncludes() throws Exception {
		convert("circular/a.xsd", new GeneratorOptions());
		Model a = read("a.owl");
		Model b = read("b.owl");
		assertTrue(a.contains(a.getResource("http://www.example.com/a.owl"), OWL.imports,
				a.getResource("http://www.example.com/b.owl#")));
		assertTrue(b.contains(b.getResource("http://www.example.com/b.owl"), OWL.imports,
				b.getResource("http://www.example.com/a.owl#")));
		assertTrue(a.contains(a.getResource("http://www.example.com/a.owl#A"), RDF.type, OWL.Class));
	}
}
