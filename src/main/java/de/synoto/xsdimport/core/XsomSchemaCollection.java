package de.synoto.xsdimport.core;

import com.sun.xml.xsom.XSSchemaSet;
import com.sun.xml.xsom.parser.SchemaDocument;
import com.sun.xml.xsom.parser.XSOMParser;

import de.synoto.xsdimport.plugin.CollectionOptions;
import de.synoto.xsdimport.utils.JInheritanceGraph;
import de.synoto.xsdimport.utils.LogUtils;
import de.synoto.xsdimport.utils.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jgrapht.graph.DefaultEdge;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * <p>
 * A collection of schemas (or: the XML structure of one or more XML schema documents)
 * consisting of a parser (XSOM) and the parsed schema documents (SchemaDocument).
 * The collection manages the namespaces, prefixes and file names for the
 * schemas as well as reference relationships between schemas.
 * </p><p>
 * When parsing the documents, the schema collection tries to find the namespaces and prefixes
 * used in the document.
 * </p>
 */
public class XsomSchemaCollection {

	private static Log log = LogFactory.getLog(XsomSchemaCollection.class);
	
	private XSOMParser parser = new XSOMParser();
	private XsomErrorHandler errorHandler = new XsomErrorHandler() ;
	private CollectionOptions options = new CollectionOptions();
	
	private List<String> idsParsedBySax = new ArrayList<String>(); 
	private List<String> idsFromSelectedFiles = new ArrayList<String>() ;	
	
	private int prefixIndex = 0 ;
	private Map<String,SchemaDocument> id2SchemaDocument = new HashMap<String,SchemaDocument>() ;
	private Map<String,String> id2TargetNS = new HashMap<String,String>() ;
	private Map<String,String> ns2Prefix = new HashMap<String, String>() ;
	private Map<String,String> id2FileName = new HashMap<String,String>() ;
	
	private JInheritanceGraph<SchemaDocument,DefaultEdge> referenceGraph =
		new JInheritanceGraph<SchemaDocument,DefaultEdge>(DefaultEdge.class) ;
	
	
	public XsomSchemaCollection( CollectionOptions options ) {
		this.options = options ;
		parser.setErrorHandler(errorHandler);	
		parser.setAnnotationParser(XsomAnnotationParser.class) ;
		
	}
	
	/**
	 * <p>
	 * Using the SaxParser defined by the XMLReaderFactory and getting the prefixes
	 * of the namespaces used from the schema document.
	 * </p><p>
	 * The document is read from its XSOM system id ({@link SchemaDocument#getSystemId()}).
	 * If common namespaces are used, the namespace is derived from the system id
	 * as defined in CollectionOptions.
	 * </p>
	 */
	private void addNsPrefixDefinitions(SchemaDocument xsdDoc) {
		
		// ignore Schema documents with the XSD namespace...
		if (XmlUtils.isXsdNamespace(xsdDoc.getTargetNamespace())) {			
			log.debug("SchemaDocument with XSD namespace ignored: " + 
					LogUtils.toLogName(xsdDoc) );
			return ;
		}

		// Each system id is scanned by SAX at most once, across all parseURL calls.
		if ( idsParsedBySax.contains(xsdDoc.getSystemId()) ) {
			log.debug("SchemaDocument " + xsdDoc + " already parsed by Sax");
			return;
		}
		
		XMLReader parser;
		try {
			// Xerces must be on the classpath. Otherwise a SAXException is thrown, logged below,
			// and the document gets no SAX prefixes.
			parser = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
			// do not resolve external entities
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			NsContentHandler contentHandler = new NsContentHandler() ;
			parser.setContentHandler(contentHandler);
			String url = xsdDoc.getSystemId();
			InputSource inputSource = new InputSource(new URL(url).openStream());
			parser.parse(inputSource) ;
			// The id is recorded only after a successful parse, so a document that failed is
			// scanned again on the next parseURL.
			idsParsedBySax.add(xsdDoc.getSystemId());
			
			Map<String,String> saxNs2Prefix = contentHandler.getNamespaces() ;
			for (String nsUri : saxNs2Prefix.keySet()) {
				String prefix = saxNs2Prefix.get(nsUri) ;
				if (XmlUtils.isXsdNamespace(nsUri) || XmlUtils.isXmlNamespace(nsUri) ) {
					continue ; // do not define a special prefix for XSD namespaces or XML namespace
				} 
				
				if (options.isUseCommonNs() ) {
					// With common namespaces, only the document's own target namespace gets a
					// prefix. It is moved to the file-based namespace, and prefixes for foreign
					// namespaces are dropped.
					if (!nsUri.equals(xsdDoc.getTargetNamespace())) continue ; // another document's namespace
					nsUri = toCommonNamespace(xsdDoc.getSystemId());
				}
				// This overwrites any prefix generated earlier by getNamespaceCreate, so a
				// declared prefix such as "po" replaces a generated one such as "ns0".
				setPrefix(nsUri,prefix);
			}
			
			
		} catch (SAXException e) {
			log.error("Error parsing xsd from SystemId: " + xsdDoc.getSystemId());
			e.printStackTrace();
		} catch (MalformedURLException e) {
			log.error("Not a valid URL: " + xsdDoc.getSystemId());
			e.printStackTrace();
		} catch (IOException e) {
			log.error("IOException for SystemId: " + xsdDoc.getSystemId());
			e.printStackTrace();
		}	
	}
	
	private void addParsedSystemId(String id) {
		// Duplicate ids are ignored.
		if (!idsFromSelectedFiles.contains(id)) idsFromSelectedFiles.add(id) ;
	}


	/**
	 * Adds a schema document for the given XSOM schema object. 
	 * @param xsdDoc
	 */
	private void addSchemaDocument(SchemaDocument xsdDoc) {
		// ignore Schema documents with the XSD namespace...
		if (XmlUtils.isXsdNamespace(xsdDoc.getTargetNamespace())) {			
			log.debug("SchemaDocument with XSD namespace ignored: " + 
					LogUtils.toLogName(xsdDoc));
			return ;
		}
		
		String id = xsdDoc.getSystemId() ;
		// The first document seen for a system id wins; later ones with the same id are ignored
		// entirely.
		if (! id2SchemaDocument.containsKey(id)) {
			log.debug("Added SchemaDocument: " + LogUtils.toLogName(xsdDoc));
			id2SchemaDocument.put(id,xsdDoc) ;
			
			// The file name must be set before getNamespaceCreate, because toCommonNamespace
			// builds the namespace from it.
			String fileName = getUniqueFileName(xsdDoc.getSystemId());
			setFileName(id, fileName);
			getNamespaceCreate(id) ;
			
			// also add/update the the reference graph for this object
			updateReferenceGraph(xsdDoc);
		} 
		
	}
	
	/**
	 * Base URI for the given system id: its namespace without a
	 * trailing '#'.
	 * 
	 * @return base URI
	 */
	protected String getBaseUri(String id) {
		// Stored namespaces always end with '#', so for example "urn:po#" gives "urn:po".
		String baseUri = getNamespaceCreate(id);
		if (baseUri.endsWith("#")) 
			baseUri = baseUri.substring(0,baseUri.length()-1);
		return baseUri;
	}
	
	public String getFileName( String systemId ) {
		if ( id2FileName.containsKey(systemId)) {
			return id2FileName.get(systemId) ;
		} else {
			// Unknown ids yield an empty name rather than null.
			return new String() ;
		}
	}
	
	public String getNamespace(String systemId) {
		return getNamespaceCreate(systemId);
	}
		
	/**
	 * Stored namespaces always end with '#'. An id not yet cached must already be registered by
	 * addSchemaDocument; otherwise xDoc is null and a NullPointerException follows.
	 */
	protected String getNamespaceCreate(String systemId ) {
		String targetNS;
		
		if (id2TargetNS.containsKey(systemId)) {
			return id2TargetNS.get(systemId) ;
		} 
		
		SchemaDocument xDoc = id2SchemaDocument.get(systemId) ;
		if ( ! xDoc.getTargetNamespace().equals("")) {
			
			String namespace = xDoc.getTargetNamespace() ; 
			if ( options.isUseCommonNs()) {
				namespace = toCommonNamespace(systemId);
			}
			
			setNamespace(systemId,namespace);
			targetNS = getNamespaceCreate(systemId);
			// A prefix is generated only if none exists yet. hasPrefixForNamespace also adds the
			// '#' before looking.
			if (!hasPrefixForNamespace(targetNS)) {
				String newPrefix = getUniquePrefix(); 
				setPrefix(targetNS,newPrefix);}
			// The recursive call returns the value just cached by setNamespace.
			return getNamespaceCreate(systemId);
		} else {
			// A schema without a target namespace uses its system id as the namespace.
			targetNS = systemId ;
			if ( options.isUseCommonNs() ) 
				targetNS = toCommonNamespace(systemId); 
			setNamespace(systemId,targetNS);
			if (!hasPrefixForNamespace(targetNS)) {
				String newPrefix = getUniquePrefix(); 
				setPrefix(targetNS,newPrefix);}
			return getNamespaceCreate(systemId);
		}	
		
	}
	
	public int getParseProblemCount() {
		return errorHandler.listProblems().size();
	}
	
	public List<String> getParseProblems() {
		List<String> problems = new ArrayList<String>() ;
		for (String msg : errorHandler.listProblems()) {
			problems.add(msg) ;
		}
		// The list ends with an extra empty entry, so it is one longer than getParseProblemCount.
		problems.add("") ;
		return problems ;
	}
	
	/**
	 * No '#' is added here, so the key must already end with '#'. Unknown namespaces give "", the
	 * same as a default-namespace prefix.
	 */
	public String getPrefix(String targetNS) {
		if ( ns2Prefix.containsKey(targetNS) ) {
			return ns2Prefix.get(targetNS) ;
		} else {
			return "" ;
		}
	}
	
	public String getPrefixForId(String systemId) {
		String targetNS = getNamespaceCreate(systemId) ;
		String prefix = getPrefix(targetNS);
		return prefix ;
	}
	
	protected JInheritanceGraph<SchemaDocument, DefaultEdge> getReferenceGraph() {
		return referenceGraph;
	}
	
	private String getUniqueFileName( final String sourceUri ) {
		
		// The last four characters are cut off as the extension, for example ".../po.xsd" gives
		// "po".
		String base = sourceUri.substring(sourceUri.lastIndexOf("/")+1,sourceUri.length()-4) ;
		String name = base ;
		int i = 1 ;
		// Clashing names get a counter: "po.owl", then "po_1.owl", "po_2.owl".
		while (id2FileName.values().contains(name+".owl")) {
			name = base + "_" + i ;
			i = i+1 ;
		}
		return name + ".owl" ;
		
	}
	
	private String getUniquePrefix() {
		// With a default prefix prefix of "ns", this gives "ns0", "ns1" and so on. The counter
		// only grows for the life of the collection.
		String prefix = options.getDefaultPrefixPrefix() + prefixIndex ;
		prefixIndex = prefixIndex+1 ;
		return prefix ;
	}
	
	protected XSSchemaSet getXSSchemaSet() {
		try {
			XSSchemaSet schemaSet = parser.getResult() ;
			if (schemaSet != null) return schemaSet ;
		} catch (SAXException e) {
			log.error("Error parsing xsd; can not return XSSchemaSet") ;
			throw new IllegalStateException("Error parsing xsd; can not return XSSchemaSet", e) ;
		}
		// A null result without an exception ends here, with the recorded errors in the message.
		throw new IllegalStateException("Error parsing xsd; can not return XSSchemaSet: " + errorHandler.listErrors()) ;
	}


	
	public boolean hasFileName( String name ) {
		return id2FileName.containsValue(name) ;
	}
	
	public boolean hasNamespace( String namespace ) {
		// Namespace values are stored with a trailing '#', so the argument must include it to
		// match.
		return id2TargetNS.containsValue(namespace) ;
	}

	public boolean hasPrefixForNamespace(String ns) {
		String namespace = ns ;
		if (! namespace.endsWith("#")) {
			namespace = namespace + "#" ;
		} 
		return ns2Prefix.containsKey(namespace);
	}
	
	public boolean hasPrefix(String prefix) {
		return ns2Prefix.containsValue(prefix);
	}
	
	public boolean isImportedSchema(String id) {
		// Any id that was not passed to parseURL, such as an imported or included schema, counts
		// as imported.
		return (!idsFromSelectedFiles.contains(id)) ;
	}
	
	public boolean isSelectedSchema(String id) {
		return idsFromSelectedFiles.contains(id) ;
	}
	
	public List<SchemaDocument> listSchemaDocuments() {
		List<SchemaDocument> xDocs = new ArrayList<SchemaDocument>(id2SchemaDocument.values()) ;
		return xDocs ;
	}
	
	public List<String> listSystemIds() {
		List<String> ids = new ArrayList<String>(id2SchemaDocument.keySet());
		return ids ;
	}
	
	/**
	 * Parses the xml document that is found at the given path consisting
	 * of basepath + filename.
	 * @param basePath the base path
	 * @param fileName the filename (relative to the base path)
	 */
	public void parseFile(String basePath, String fileName) {
		File file = new File(basePath,fileName);
		try {
			URL url = file.toURI().toURL() ;
			this.parseURL(url) ;
		} catch (MalformedURLException e) {
			log.error("File has malformed URL: " + file.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses a list of xml documents in different file names to extract XML schema structures.
	 * @param basePath the basePath
	 * @param fileNames the file names relative to base bath
	 */
	public void parseFiles(String basePath, List<String> fileNames) {
		for (String file : fileNames) {
			this.parseFile(basePath, file);
		}
	}
	
	public void parseURL(String url) {
		try {
			this.parseURL(new URL(url));
		} catch (MalformedURLException e) {
			log.error("Url is malformed: " + url.toString());
			e.printStackTrace();
		}
	}
	
	public void parseURL(URL url){
		try {
			log.info("Parsing schema " + url.toString()) ;
			// The id is recorded before parsing, so a URL that fails to parse still counts as
			// selected.
			addParsedSystemId(url.toString());
			parser.parse(url);
			// The error handler collects across every parseURL call, so problems from earlier URLs
			// are logged again here.
			if (getParseProblemCount()>0) {
				log.warn("Encountered problems parsing the xsd schema!");
				for (String msg: getParseProblems()) {
					log.info("Problem: " + msg);
				}
			}
			
			// first add both parsed and imported schemas
			for (SchemaDocument xDoc : parser.getDocuments()) {
				addSchemaDocument(xDoc);			
			}	
			
			// now define prefixes of all documents
			for (SchemaDocument xDoc : parser.getDocuments()) {
				// This runs only after all documents are registered, so declared prefixes
				// overwrite the generated ones and toCommonNamespace finds each file name.
				addNsPrefixDefinitions(xDoc);	
			}
			
		} catch (SAXException e) {
			log.error("Error parsing xsd from URL: " + url.toString());	
			e.printStackTrace();
		}
	}
	
	public void parseURLs(List<String> urls) {
		for (String url : urls) {
			this.parseURL(url);
		}
	}
	
	public void setFileName(String systemId, String fileName) {
		id2FileName.put(systemId, fileName);
		log.debug("Filename set to " + fileName + " for schema: " + systemId) ;
	}
	
	public void setNamespace(String systemId, String namespace) {
		String ns = namespace ;
		// Namespaces are normalised to end with '#', for example "urn:po" becomes "urn:po#".
		if (! namespace.endsWith("#")) {
			ns = namespace + "#" ;
		}
		for (String id : id2TargetNS.keySet()) {
			if ( id2TargetNS.get(id).equals(ns) && 
					! id.equals(systemId) ) {
				// A duplicate namespace only logs a warning; the mapping is still set, so two ids
				// may share one namespace.
				log.warn("Namespace " + ns + " exists for different systemID " + systemId);
			}
		}
		id2TargetNS.remove(systemId) ;
		id2TargetNS.put(systemId,ns) ;
		log.debug("Set namespace to " + ns + " for systemID " + systemId) ; 
	
	}
	
	public void setPrefix(String namespace, String prefix) {
		String ns = namespace ;
		if (! namespace.endsWith("#")) {
			ns = namespace + "#" ;
		}
		
		// A conflict is only logged; the new prefix always replaces the old one, so the last call
		// wins.
		if ( ns2Prefix.containsValue(prefix) &&
				ns2Prefix.containsKey(ns) &&
				!ns2Prefix.get(ns).equals(prefix)) {
			log.warn("Prefix " + prefix + " exists for different namespace " + ns);
		}
		ns2Prefix.put(ns,prefix) ;
		log.debug("Set prefix to " + prefix + " for namespace: " + ns);
	}

	public void setPrefixForId(String systemId, String prefix) {
		
		String targetNS = getNamespaceCreate(systemId) ;
		setPrefix(targetNS,prefix) ;
	}
	
	private String toCommonNamespace(String id) {
		String fileName = getFileName(id) ;
		String nsRoot = options.getCommonXmlNsBaseRoot() ;
		
		// For example, root R and file "po.owl" give R + "po.owl#". Before a file name is set,
		// this gives R + "#".
		String namespaceRes = nsRoot + fileName + "#" ;
		return namespaceRes ;
	}

	private void updateReferenceGraph(SchemaDocument xdoc) {
		// Referenced documents become vertices on demand, and each reference is an edge from the
		// referencing document to the referenced one.
		if (!referenceGraph.vertexSet().contains(xdoc))
			referenceGraph.addVertex(xdoc) ;
		Set<SchemaDocument> referencedDocs = xdoc.getReferencedDocuments();
		for (SchemaDocument childDoc : referencedDocs) {
			if (!referenceGraph.vertexSet().contains(childDoc))
				referenceGraph.addVertex(childDoc);
			referenceGraph.addEdge(xdoc, childDoc);
		}	
	}
	
}
