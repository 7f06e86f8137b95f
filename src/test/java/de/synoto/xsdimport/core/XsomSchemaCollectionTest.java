/*
 * Parses the test schemas with XsomSchemaCollection and checks which schemas it finds, whether it
 * marks each as selected or imported, and which namespace, prefix and output file name it derives,
 * with and without the common-namespace option. Schemas are keyed by system id, which is the file
 * URL string that id builds.
 */
package de.synoto.xsdimport.core;

import de.synoto.xsdimport.plugin.CollectionOptions;

import java.io.File;
import java.util.Arrays;

import junit.framework.TestCase;

public class XsomSchemaCollectionTest extends TestCase {

	static final String IN = "src/test/resources";

	private static String id(String fileName) throws Exception {
		// The absolute file URL, which must match the system id the collection stores exactly.
		return new File(IN, fileName).toURI().toURL().toString();
	}

	private XsomSchemaCollection parse(boolean useCommonNs) {
		CollectionOptions options = new CollectionOptions();
		options.setUseCommonNs(useCommonNs);
		XsomSchemaCollection collection = new XsomSchemaCollection(options);
		collection.parseFiles(IN, Arrays.asList("order.xsd", "nons/address.xsd"));
		return collection;
	}

	public void testFindsImportedAndIncludedSchemas() throws Exception {
		XsomSchemaCollection collection = parse(true);
		// The two selected files plus address.xsd and nons/part.xsd, which they import or include.
		assertEquals(4, collection.listSystemIds().size());
		assertTrue(collection.isSelectedSchema(id("order.xsd")));
		assertTrue(collection.isSelectedSchema(id("nons/address.xsd")));
		assertTrue(collection.isImportedSchema(id("address.xsd")));
		assertTrue(collection.isImportedSchema(id("nons/part.xsd")));
		assertEquals(0, collection.getParseProblemCount());
		// two schemas named address.xsd
		assertEquals("address.owl", collection.getFileName(id("address.xsd")));
		assertEquals("address_1.owl", collection.getFileName(id("nons/address.xsd")));
	}

	public void testNamespacesAndPrefixesWithCommonBase() throws Exception {
		XsomSchemaCollection collection = parse(true);
		assertEquals("http://www.example.com/order.owl#", collection.getNamespace(id("order.xsd")));
		// With a common base, the namespace comes from the output file name.
		assertEquals("http://www.example.com/address_1.owl#", collection.getNamespace(id("nons/address.xsd")));
		// the document's own prefix, not the one it uses for the imported schema
		assertEquals("ord", collection.getPrefixForId(id("order.xsd")));
		assertEquals("adr", collection.getPrefixForId(id("address.xsd")));
		// A schema that declares no prefix of its own is expected to get "p" followed by digits.
		assertTrue(collection.getPrefixForId(id("nons/address.xsd")).matches("p\\d+"));
	}

	public void testNamespacesWithoutCommonBase() throws Exception {
		XsomSchemaCollection collection = parse(false);
		// Without a common base, the target namespace is used with "#" appended.
		assertEquals("http://example.org/order#", collection.getNamespace(id("order.xsd")));
		assertEquals("http://example.org/addresses#", collection.getNamespace(id("address.xsd")));
		assertEquals("adr", collection.getPrefixForId(id("address.xsd")));
		// no target namespace: the system id
		assertEquals(id("nons/address.xsd") + "#", collection.getNamespace(id("nons/address.xsd")));
	}

	public void testParseProblemsListed() throws Exception {
		XsomSchemaCollection collection = new XsomSchemaCollection(new CollectionOptions());
		collection.parseFile(IN, "broken.xsd");
		// The broken schema gives exactly one problem, and its text names the schema's system id.
		assertEquals(1, collection.getParseProblemCount());
		assertTrue(collection.getParseProblems().get(0).contains(id("broken.xsd")));
	}

	public void testValuesUsedByAnotherSchema() throws Exception {
		XsomSchemaCollection collection = parse(true);
		String order = id("order.xsd");

		assertTrue(collection.hasPrefix("adr"));
		// Setting a new prefix, namespace or file name frees the old value, so the has* checks no
		// longer find it.
		collection.setPrefixForId(order, "o");
		assertTrue(collection.hasPrefix("o"));
		assertFalse(collection.hasPrefix("ord"));
		assertEquals("o", collection.getPrefixForId(order));

		assertFalse(collection.hasNamespace("http://example.org/new#"));
		collection.setNamespace(order, "http://example.org/new");
		// The namespace was set without "#" and is found with it, so "#" is appended.
		assertTrue(collection.hasNamespace("http://example.org/new#"));
		assertFalse(collection.hasNamespace("http://www.example.com/order.owl#"));

		assertTrue(collection.hasFileName("address.owl"));
		collection.setFileName(order, "new.owl");
		assertTrue(collection.hasFileName("new.owl"));
		assertFalse(collection.hasFileName("order.owl"));
	}
}
