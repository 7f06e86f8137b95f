package de.synoto.xsdimport.core;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import de.synoto.xsdimport.plugin.CollectionOptions;
import de.synoto.xsdimport.plugin.GeneratorOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;

import junit.framework.TestCase;

public class Xsd2OwlTest extends TestCase {

	static final String IN = "src/test/resources";
	static final String NS = "http://www.example.com/order.owl#";

	private File outDir;

	protected void setUp() throws Exception {
		outDir = Files.createTempDirectory("xsd2owl").toFile();
	}

	/**
	 * Parses the file, converts it with the options and returns the written
	 * order.owl read back with Jena.
	 */
	private OntModel convert(String fileName, GeneratorOptions options) throws Exception {
		XsomSchemaCollection collection = new XsomSchemaCollection(new CollectionOptions());
		collection.parseFile(IN, fileName);
		Xsd2Owl xsd2Owl = new Xsd2Owl();
		xsd2Owl.setBasePath(outDir.getPath());
		xsd2Owl.setGeneratorOptions(options);
		xsd2Owl.generate(collection);
		return read("order.owl");
	}

	private OntModel read(String fileName) throws Exception {
		OntModel model = ModelFactory.createOntologyModel();
		model.getDocumentManager().setProcessImports(false);
		InputStream in = new FileInputStream(new File(outDir, fileName));
		try {
			model.read(in, null);
		} finally {
			in.close();
		}
		return model;
	}

	public void testConvertsComplexTypeAndAttribute() throws Exception {
		OntModel model = convert("order.xsd", new GeneratorOptions());
		OntClass item = model.getOntClass(NS + "Item");
		assertNotNull(item);
		assertNotNull(model.getDatatypeProperty(NS + "quantity"));
		assertTrue(model.getOntClass(NS + "BaseOrder").listSuperClasses().toList().size() > 0);
		assertNotNull(model.getDatatypeProperty(NS + "id"));
	}
}
