package de.synoto.xsdimport.core;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.ontology.DatatypeProperty;
import com.hp.hpl.jena.ontology.ObjectProperty;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.Ontology;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.RDFWriter;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.sun.xml.xsom.XSAnnotation;
import com.sun.xml.xsom.XSAttContainer;
import com.sun.xml.xsom.XSAttGroupDecl;
import com.sun.xml.xsom.XSAttributeDecl;
import com.sun.xml.xsom.XSAttributeUse;
import com.sun.xml.xsom.XSComplexType;
import com.sun.xml.xsom.XSComponent;
import com.sun.xml.xsom.XSContentType;
import com.sun.xml.xsom.XSDeclaration;
import com.sun.xml.xsom.XSElementDecl;
import com.sun.xml.xsom.XSFacet;
import com.sun.xml.xsom.XSListSimpleType;
import com.sun.xml.xsom.XSModelGroup;
import com.sun.xml.xsom.XSModelGroupDecl;
import com.sun.xml.xsom.XSParticle;
import com.sun.xml.xsom.XSRestrictionSimpleType;
import com.sun.xml.xsom.XSSchema;
import com.sun.xml.xsom.XSSchemaSet;
import com.sun.xml.xsom.XSSimpleType;
import com.sun.xml.xsom.XSTerm;
import com.sun.xml.xsom.XSType;
import com.sun.xml.xsom.XSUnionSimpleType;
import com.sun.xml.xsom.parser.SchemaDocument;

import de.synoto.xsdimport.plugin.GeneratorOptions;
import de.synoto.xsdimport.utils.LogUtils;
import de.synoto.xsdimport.utils.SemanticXmlUtils;
import de.synoto.xsdimport.utils.XmlUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.topbraid.change.refactoring.RemoveRedundantSuperClassesChange;
import org.topbraid.core.change.IChange;
import org.topbraid.core.model.Datatypes;
import org.topbraid.core.model.Deleting;
import org.topbraid.core.model.Resources;
import org.topbraid.core.registry.OntModelFactory;
import org.topbraid.strings.Labels;
import org.xml.sax.Locator;

/**
 * Generates an OWL model from XML Schema Definition files (WXS/XSD)
 * using XSOM.
 *
 */

public class Xsd2Owl {

  private static Log log = LogFactory.getLog(Xsd2Owl.class);
  /**
   * Used by getUniqueUri, giving URIs such as the target namespace plus "Class_1".
   */
  private String AnonClassPrefix = "Class";
  
  private XsomSchemaCollection xsdCollection;
  private XSSchemaSet xsdSchemaSet;
  
  // Generator options
  private GeneratorOptions options = new GeneratorOptions();
  
  // Base directory for output
  private String outBaseDir = ""; 

  // Mapping from systemID to associated OntModel
  // The baseOntModel contains all models as subModels
  private OntModel baseOntModel;
  /**
   * Keyed by the system ID of each selected schema document; filled only in createOntModels.
   */
  private Map<String, OntModel> id2OntModel = new HashMap<String, OntModel>();

  // Global collections for quick access to all resources of their type
  private Map<String, Resource> uri2Resource = new HashMap<String, Resource>();
  private Map<String, Property> uri2Property = new HashMap<String, Property>();
  private Map<String, OntClass> uri2OntClass = new HashMap<String, OntClass>();


  /******
   * Checks if a given resource is already mentioned in owl:imports.
   * If not adds the submodel and the corresponding import statement.
   *
   * @param parentModel the "importing" model
   * @param childSystemId  the systemID of the "imported" model
   */
  private void addImport(OntModel parentModel, String childSystemId) {

    OntModel childModel = id2OntModel.get(childSystemId);
    String childNS = xsdCollection.getNamespaceCreate(childSystemId);

    // Guards against adding the same submodel twice; the owl:imports statement below is checked
    // separately, so both stay single even when several references point at one child.
    if (!parentModel.hasLoadedImport(childNS)) {
      log.debug("Adding submodel with systemID " + childSystemId);
      System.err.println("Adding submodel with systemID " + childSystemId);

      parentModel.addSubModel(childModel.getBaseModel());
      parentModel.addLoadedImport(childNS);
    }

    // Look for the corresponding owl:Ontology resource in parentModel
    Ontology parentOntology = parentModel.listOntologies().next();
    Resource childResource = childModel.getResource(childNS);
    if (!parentOntology.hasProperty(OWL.imports, childResource)) {
      log.debug("Adding import statement for namespace " + childNS);
      parentOntology.addProperty(OWL.imports, childResource);
    }
  }

  /*******
   * Creates OWL import statements for all included / imported namespaces.
   * Also adds OntModels as submodels.
   *
   * @param xDoc the schema document whose OntModel gets the imports
   */
  private void addImports(SchemaDocument xDoc) {

    String xDocId = xDoc.getSystemId();
    OntModel ontModel = id2OntModel.get(xDocId);
    
    // Find owl:Ontology resource
    Ontology ontology = ontModel.listOntologies().next();
    
    log.debug("Processing imports for model " + LogUtils.toLogName(xDoc));

    // Loop all child nodes of the reference graph and add their namespaces
    List<SchemaDocument> importedDocs = xsdCollection.getReferenceGraph().listAllChildren(xDoc);
    for (SchemaDocument importedDoc : importedDocs) {
      String importedId = importedDoc.getSystemId();
      addImport(ontModel, importedId);
    }

    // Add import for SXML namespace
    if (options.isAddSxmlStatements()) {
      Resource sxmlResource = ontModel.getResource(SemanticXmlUtils.getSxmlNamespace());
      if (!ontology.hasProperty(OWL.imports, sxmlResource)) {
        log.debug("Adding import statement for namespace " + SemanticXmlUtils.getSxmlNamespace());
        ontology.addProperty(OWL.imports, sxmlResource);
        // The "sxml" prefix is registered only when the import statement is first added, and its
        // namespace ends in "#", matching the "#attribute" and "#element" local names used below.
        ontModel.setNsPrefix("sxml", SemanticXmlUtils.getSxmlNamespace() + "#" );
      }
    }
  }

  /*******
   * Adds superClass as superclass of ontClass unless a superclass
   * with the same label already exists.
   *
   * @param ontClass
   * @param superClass
   */
  private void addSuperClass(OntClass ontClass, OntClass superClass) {

    // Check if class is already associated as single superclass
    String label = Labels.getLabel(superClass);
    StmtIterator it = ontClass.listProperties(RDFS.subClassOf);
    while (it.hasNext()) {
      RDFNode object = it.nextStatement().getObject();
      String superLabel = Labels.getLabel(object);
      // Superclasses are matched by label (Labels.getLabel), not by identity, so two distinct
      // restrictions with the same label count as the same superclass.
      if (label.equals(superLabel)) {
        // Already an equivalent superclass
        it.close();
        // If superClass is anonymous then remove it
        // TODO If it has the same properties it should be merged
        if (superClass.isAnon() && !superClass.equals(object)) {
          // The rejected anonymous duplicate would otherwise stay in the model as an orphan
          // restriction. It is not deleted when it is the very node already attached.
          Deleting.deleteAll(superClass);
        }
        log.debug(LogUtils.toLogName(ontClass) + ": Superclass " + LogUtils.toLogName(superClass) + " exists");
        return;
      }
    }
    log.debug(LogUtils.toLogName(ontClass) + ": Adding superclass " + superClass.getId());
    superClass.addSubClass(ontClass);
  }

  /*******
   * Adds a base type as superclass
   * @param cType     Complex type to get base type from
   * @param childClass Child class as subclass
   */
  private void addSuperClass(XSComplexType cType, OntClass childClass) {

    // get base type
    XSType baseType = cType.getBaseType();
    // Base types that are simple types give no superclass.
    if (!baseType.isComplexType()) {
      // TODO: What to do with non complex base types
      return;
    }

    XSComplexType parentType = baseType.asComplexType();

    // Check if ComplexType root is the baseType
    if (XmlUtils.isComplexTypeRoot(parentType)) {
      // anyType as the base type gives no superclass.
      return;
    }

    // get URI for base type
    String parentUri = getUri(parentType);
    log.debug(LogUtils.toLogName(childClass) + ": Found parent class with URI " + parentUri);

    // Get or create OntClass for base type
    // Base class may be defined later...
    OntClass parentCls = getOntClassCreate(parentType, parentUri);
    // Null when the base type lives in a non-selected schema and imported statements are off; then
    // no superclass link is made.
    if (parentCls != null) {
      parentCls.addSubClass(childClass);
    }
  }

  /********
   * Creates a Comment for the resource corresponding to
   * the annotation in the XML schema.
   *
   * Values separated by '@@' are interpreted as a text plus a language tag
   *
   * @param ontModel The associated OntModel
   * @param component The XSD component with the annotation
   * @param resource The associated OWL resource
   */
  @SuppressWarnings("deprecation")
  private void createComponentAnnotation(OntModel ontModel, XSComponent component, Resource resource) {

    // Get annotation
    XSAnnotation annotation = component.getAnnotation();
    if(annotation == null) {
      return;
    }
    Object anno = annotation.getAnnotation();

    // Only String annotations produce a comment; annotation objects of any other kind are ignored.
    if (anno instanceof String) {
      String annoStr = anno.toString();
      Literal literal;

      // Filter language-dependent comment in the format value@@language
      int langIndex = annoStr.indexOf("@@");
      // "text@@en" yields text "text" with language "en". The check requires at least one
      // character after "@@", so "text@@" becomes a plain literal that keeps the "@@".
      if (langIndex >= 0 && langIndex < annoStr.length()-2) {
        String lang = annoStr.substring(langIndex + 2);
        String text = annoStr.substring(0, langIndex);
        literal = ontModel.createLiteral(text, lang);
      } else
        literal = ontModel.createLiteral(annoStr);
      resource.addProperty(RDFS.comment, literal);
      log.debug("Resource " + LogUtils.toLogName(resource) + ": " +
          "Adding annotation " + annoStr);
    }
  }


  /*******
   * Create all the OntModels needed for the import.
   *
   */
  private void createOntModels() {
	  
    // Create dummy base model to collect all submodels
	log.info("Creating base OntModel");
    baseOntModel = ModelFactory.createOntologyModel (OntModelFactory.getOntModelSpec());

    // Create an OntModel for each created XSD namespace
    for(String systemId : xsdCollection.listSystemIds()) {
      String targetNS = xsdCollection.getNamespaceCreate(systemId);
      String prefix = xsdCollection.getPrefix(targetNS);

      log.debug("Creating OntModel for systemID " + systemId);
      OntModel ontModel = ModelFactory.createOntologyModel (OntModelFactory.getOntModelSpec());
      ontModel.setNsPrefix(prefix, targetNS);

      // Create OWL ontology element - the URI = baseURI 
      String baseUri = xsdCollection.getBaseUri(systemId);
      // Exactly this ontology resource is what listOntologies().next() returns later in
      // addImports, addImport and createOntologyAnnotation, so it must be created before those
      // run.
      ontModel.createOntology(baseUri);
      
      // Set up data structures
      String ns = xsdCollection.getNamespaceCreate(systemId);
      id2OntModel.put(systemId, ontModel);
      // baseOntModel collects every per-schema model as a submodel; it also holds classes and
      // properties of types without a locator.
      baseOntModel.addSubModel(ontModel.getBaseModel());
      baseOntModel.addLoadedImport(ns);
    }
    
    // get all submodel namespaces from reference graph
    // Add them as subModels and imports to all SchemaDocuments
    for (SchemaDocument xdoc : xsdCollection.listSchemaDocuments()) {
      // Runs only after every systemId has its OntModel, because addImport looks up the child
      // model of each reference.
      addImports(xdoc);
    }

    if (xsdSchemaSet != null) {
      for (XSSchema xSchema : xsdSchemaSet.getSchemas()) {

        // The target namespace CAN be empty for a xsd:namespace not only WITHIN
        // <xs:schema> but also elsewhere. So check it here.
        String targetNs = xSchema.getTargetNamespace();

        // If namespace is empty, skip creating annotation
        if (targetNs.equals("")) {
          // Schemas without a target namespace get no ontology annotation.
          log.warn(LogUtils.toLogName(xSchema) +
                    ": Ontology annotation not created as " +
                    "namespace is empty");
          continue;
        }
        else {
          // create resource for XSD Schema element
          createOntologyAnnotation(xSchema);
        }
      }
    }
  }

  /*******
   * Create a rdfs:comment for the given XSschema element
   *
   * @param component XML schema element
   */
  private void createOntologyAnnotation(XSComponent component) {

    String systemId = component.getLocator().getSystemId();
    
    // Check if a model exists for the systemId
    // If not  the schema was NOT loaded by plugin (selected)
    // but from an outer schema import / reference and should be ignored here
    if (!id2OntModel.containsKey(systemId))
      return;

    // Get OntModel
    OntModel ontModel = getOntModel(systemId);

    // Get corresponding Ontology resource
    Ontology ontology = ontModel.listOntologies().next();

    createComponentAnnotation(ontModel, component, ontology);
  }

  /*******
   * create an sxml:attribute  property that identifies and XML attribute by its name
   * @param prop     the resource that represents the attribute
   * @param xsdName  the qualified name of the attribute in the XML schema
   */
  private void createSxmlAttributeProperty(Property prop, String xsdName) {
    if (xsdName == null) {
      log.debug("SXML: Resource " + prop + " ignored because no xsdName given");
      return;
    }
    log.debug("SXML: Adding sxml:attribute = " + xsdName + " for resource " +
                LogUtils.toLogName(prop));
    // The property URI is the SXML namespace followed by "#attribute", so it lies in the namespace
    // bound to the "sxml" prefix in addImports.
    Property sxmlAttr = prop.getModel().getProperty(
                            SemanticXmlUtils.getSxmlNamespace(), "#attribute");
    prop.addProperty(sxmlAttr, xsdName);
  }

  /*******
   * create an sxml:element  property that identifies and XML element by its name
   * @param cls     the resource that represents the element
   * @param xsdName  the qualified name of the element in the XML schema
   */
  private void createSxmlElementProperty(Resource cls, String xsdName) {
    if (xsdName == null) {
      log.debug("SXML: Resource " + cls + " ignored because " +
                "no xsdName given");
      return;
    }
    log.debug("SXML: Adding sxml:element = " + xsdName + " for resource " +
                LogUtils.toLogName(cls));
    Property sxmlElement = cls.getModel().getProperty(SemanticXmlUtils.getSxmlNamespace(), "#element");
    cls.addProperty(sxmlElement, xsdName);
  }

  /********
   * Converts a collection of XSD schema files into an OWL model
   * using the selected options
   *
   * @param collection List of XSD schema documents
   */
  public void generate(XsomSchemaCollection collection) {

    // Store list for later use
    xsdCollection = collection;
    xsdSchemaSet = collection.getXSSchemaSet();

    // Create empty OntModels
    // for each namespace / systemId
    log.info("Creating OntModels");
    // Models must exist before any class is created, because every getOntModel lookup below
    // depends on id2OntModel being filled.
    createOntModels();

    // Create OWL classes
    log.info("Handling complex types");
    for (XSSchema xSchema : xsdSchemaSet.getSchemas()) {
      Iterator<XSComplexType> types = xSchema.iterateComplexTypes();
      while (types.hasNext()) {
        XSComplexType type = types.next();
        handleComplexType(type);
      }
    }
    
    // Handle anonymous complexType in globalElement Declaration
    log.info("Handling complex anonymous types");
    for (XSSchema xSchema : xsdSchemaSet.getSchemas()) {
      Iterator<XSElementDecl> elements = xSchema.iterateElementDecls();
      while (elements.hasNext()) {
        XSElementDecl elementDecl = elements.next();
        XSType elementType = elementDecl.getType();
        // Only anonymous complex types of global elements are handled here; named complex types
        // were already handled above, and anonymous types nested deeper are reached through their
        // owner's content.
        if (elementType.isComplexType() && elementType.isLocal()) {
        	handleAnonComplexType(elementType.asComplexType(), elementDecl);
        }
      }
    }

    // Remove redundant superclass properties
    for(String systemId : id2OntModel.keySet()) {
      // Redundant superclass removal runs only after all classes and restrictions exist, and
      // before writing.
      OntModel ontModel = id2OntModel.get(systemId);
      IChange change = new RemoveRedundantSuperClassesChange(ontModel);
      // No progress monitor is passed. An interruption only logs a warning, and that model is
      // written with its redundant superclasses.
      try {
        // TODO: Pass real progress monitor
        change.execute(null, null);
      } catch (InterruptedException ex) {
        log.warn("Exception in RemoveRedundantSuperClasses for " + systemId);
      }
    }

    // Write all OWL files
    log.info("Writing ontologies to disc");
    writeOntModels();
    log.info("XsdImport done");
  }

  /********
   * Get OWL datatype property for given URI from the corresponding OntModel
   * @param ontModel The OntModel the property belongs to
   * @param uri Full URI for the property
   * @return corresponding DatatypeProperty (may be NULL)
   */
  private DatatypeProperty getDatatypePropertyCreate(OntModel ontModel, String uri, XSSimpleType sType, String xsdName) {

    // Primitive types and types without a locator always pass. Other types from non-selected
    // schemas produce no property unless imported statements are enabled.
    if (sType.getLocator() != null && !XmlUtils.isSimpleTypePrimitive(sType)) {
      String systemId = sType.getLocator().getSystemId();
      if (!xsdCollection.isSelectedSchema(systemId) &&
          !options.isGenerateImportedStatements()) {
        log.debug(LogUtils.toLogName(sType) + ": Simple type from " +
                    "non-selected schema ignored");
        return null;
      }
    }
    DatatypeProperty prop = ontModel.getDatatypeProperty(uri);
    // The annotation and the sxml:attribute statement are added only when the property is first
    // created, never on later lookups.
    if (prop == null) {
      log.debug(LogUtils.toLogName(sType) + ": Created datatype property with uri " + uri);
      prop = ontModel.createDatatypeProperty(uri);
      rememberProperty(prop);
      createComponentAnnotation(ontModel, sType, prop);

      // Add sxml:attribute
      if (options.isAddSxmlStatements()) {
        createSxmlAttributeProperty(prop, xsdName);
      }
    }
    return prop;
  }

  /*******
   * Get standard local name for a given schema declaration
   * @param decl the declaration
   * @param declType the type of an element
   * @return local name
   */
  private String getLocalName(XSDeclaration decl, XSType declType) {
  	// The branch order decides the naming rule: complex types become classes; attributes and
  	// simple-typed elements use the datatype prefix; everything else, including declarations
  	// passed without a type, uses the object property prefix.
  	String name = decl.getName();

    // Class for a complexType
    if(decl instanceof XSComplexType) {
      name = getLocalNameClass(name);
    }

    // DatatypeProperty for an attribute
    else if (decl instanceof XSAttributeDecl) {
      name = getLocalNameProperty(name, options.getDatatypePropertyPrefix());
    }
    
    // DatatypeProperty for an element of SimpleType
    else if (declType != null && declType instanceof XSSimpleType) {
      name = getLocalNameProperty(name, options.getDatatypePropertyPrefix());
    }

    // ObjectProperty for elements
    else {
      name = getLocalNameProperty(name, options.getObjectPropertyPrefix());
      
    }
    return name;
  }  
  
  /***********
   * Create a standard local name for a class
   *
   * @param localName
   */
  private String getLocalNameClass(String localName) {

    String name = localName;
    if (options.isRemoveTrailingType() && name.endsWith("Type")) {
      // "FooAbstractType" becomes "AbstractFoo" ("AbstractType" is 12 characters), and "FooType"
      // becomes "Foo".
      if (name.endsWith("AbstractType"))
        name = "Abstract" + name.substring(0, name.length() - 12);
      else
        name = name.substring(0, name.length() - 4);
    }

    if (options.isToUpperCaseClassName())
      return name.substring(0,1).toUpperCase() + name.substring(1);
    else
      return name;

    // TODO: Remove leading "_" from anonymous classes
  }

  /***********
   * Create a standard local name for a property
   * Useful for XSD properties, elements and attributes
   *
   * @param localName
   * @param prefix Optional prefix to use for property name
   */
  private String getLocalNameProperty(String localName, String prefix) {

    String name =  localName;
    // With prefix "has", "name" becomes "hasName". A name that already starts with the prefix is
    // left unchanged, so "hasName" is not prefixed twice. A null or empty prefix leaves the name
    // unchanged.
    if (prefix != null && !prefix.equals("") && !localName.startsWith(prefix))
      name = prefix + name.substring(0,1).toUpperCase() + name.substring(1);

    if (options.isToLowerCasePropertyName())
      return name.substring(0,1).toLowerCase() + name.substring(1);
    else
      return name;
  }

  /*******
   * Get OWL object property for given URI from the corresponding OntModel
   * @param cType the XSD ComplexType of the property
   * @param uri Full URI for the property
   * @return corresponding ObjectProperty (may be NULL)
   */
  private ObjectProperty getObjectPropertyCreate(XSComplexType cType, String uri) {

    OntModel ontModel = null;
    Locator cTypeLocator = cType.getLocator();
    if (cTypeLocator != null) {
      String systemId = cType.getLocator().getSystemId();
      if (!xsdCollection.isSelectedSchema(systemId) &&
          !options.isGenerateImportedStatements()) {
        log.debug(LogUtils.toLogName(cType) + ": Complex type from " +
                    "non-selected schema ignored");
        return null;
      }
      ontModel = getOntModel(systemId);
    }
    else {
      // Types without a locator (for example built-in types) are placed in the shared base model.
      ontModel = baseOntModel;
    }

    ObjectProperty prop = ontModel.getObjectProperty(uri);
    if (prop == null) {
      log.debug(LogUtils.toLogName(cType) + ": Created object property with URI " + uri);
      prop = ontModel.createObjectProperty(uri);
      rememberProperty(prop);
      createComponentAnnotation(ontModel, cType, prop);

      // Add sxml:element
      if (options.isAddSxmlStatements()) {
        String xsdName = cType.getName();
        createSxmlElementProperty(prop, xsdName);
      }
    }
    return prop;
  }

  /*******
   * Get OWL OntClass for given URI from the proper OntModel.
   * Create it if necessary
   * @param cType the XSD ComplexType to be associated with the OntClass
   * @param uri Full URI for the OntClass
   * @return corresponding OntClass
   */
  private OntClass getOntClassCreate(XSComplexType cType, String uri) {

    OntModel ontModel = null;

    Locator locator = cType.getLocator();
    if (locator != null) {
      String systemId = cType.getLocator().getSystemId();
      if (!xsdCollection.isSelectedSchema(systemId) &&
          !options.isGenerateImportedStatements()) {
        log.debug(LogUtils.toLogName(cType) + ": Complex type from " +
                    "non-selected schema ignored");
        return null;
      }
      ontModel = getOntModel(systemId);
    }
    else {
      ontModel = baseOntModel;
    }

    // The class is created and registered before its superclass, attributes and content are
    // processed, so a recursive reference back to this URI finds it here and does not create it a
    // second time.
    OntClass cls = ontModel.getOntClass(uri);
    if (cls == null) {
      log.debug(LogUtils.toLogName(cType) + ": Created ontClass with URI " + uri);
      cls = ontModel.createClass(uri);
      rememberOntClass(cls);
      createComponentAnnotation(ontModel, cType, cls);
      // Order matters: the base type's class is linked first, then attribute restrictions, then
      // element restrictions from the content model.
      addSuperClass(cType, cls);
      handleAttributeGroup(cType, cls);
      handleContentTypeProperties(cType, cls);

      // Add sxml:element
      if (options.isAddSxmlStatements()) {
        String xsdName = cType.getName();
        createSxmlElementProperty(cls, xsdName);
      }
    }

    return cls;
  }

  /*******
   * get OWL OntModel for given systemId
   */
  private  OntModel getOntModel(String systemId) {
    return id2OntModel.get(systemId);
  }

  /********
   * get object range resource for an XSD property
   * @param elementDecl the element declaration
   * @param elementType Element / Attribute type of simple type
   * @param propertyUri URI for the OntProperty using the resource
   * @return Corresponding range Resource
   */
  private Resource getPropertyRangeCreate(XSElementDecl elementDecl, XSType elementType, String propertyUri) {
    
    Resource range = null;
    
    // Object property
    if (elementType instanceof XSComplexType) {
      XSComplexType cType = elementType.asComplexType();
      
      if (cType.isGlobal()) {
  
        // Handle anyType type
        if (XmlUtils.isComplexTypeRoot(cType)) {
          // anyType as the element type becomes an owl:Thing range.
          range = OWL.Thing; // TODO: Handle thing results in empty named superclass
        }
  
        // Global ComplexType
        else {
          String uri = getUri(cType);
          range = getOntClassCreate(cType, uri);
        }
      }
      else {
    	  // create unique URI
    	if (elementDecl != null) {
    		// Each call for a local complex type mints a fresh URI, so each element with an
    		// anonymous type gets its own class.
    		String uri = getUniqueUri(elementDecl);
    		// create classRes
    		range = getOntClassCreate(cType, uri);
    	}
    	else {
    		// get URI of the complex type
    		String uri = getUri(cType);
    		// create classRes
    		range = getOntClassCreate(cType, uri);
    	}
      }
    }

    // Datatype property
    else {
      // Simple-typed elements need a non-null elementDecl, since its locator picks the model for
      // the datatype.
      String systemId = elementDecl.getLocator().getSystemId();
      OntModel model = getOntModel(systemId);
      if (elementType instanceof XSSimpleType) {
        XSSimpleType sType = elementType.asSimpleType();
        range = getSimpleDataTypeCreate(model, sType);
      }
    }
    
    return range;
  }
  
  /********
   * get datatype resource for an XSD simple type
   * @param ontModel the OntModel to create the resource in
   * @param sType the XSD simple type
   * @return Corresponding datatype Resource
   */
  private Resource getSimpleDataTypeCreate(OntModel ontModel, XSSimpleType sType) {
    log.debug(LogUtils.toLogName(sType) + ": Searching for datatype");
    // Lookup enumerations
    if (sType.isRestriction()) {
      log.debug(LogUtils.toLogName(sType) + ": Is a restriction");
      XSRestrictionSimpleType restrType = sType.asRestriction();
      List<String> enums = new ArrayList<String>();
      Collection<? extends XSFacet> facets = restrType.getDeclaredFacets();
      for (XSFacet facet : facets) {
        // Only enumeration facets are collected; other facets such as length or pattern have no
        // effect on the range.
        if ("enumeration".equals(facet.getName())) {
          String value = facet.getValue().toString();
          enums.add(value);
        }
      }
      // create DataRange for Enums
      if (!enums.isEmpty()) {
        XSSimpleType base = restrType.getSimpleBaseType();
        // Enumerations become an owl:DataRange of typed literals only when the restricted base is
        // a built-in XSD type; otherwise the lookup falls through to the base-type walk below.
        if (XmlUtils.isXsdNamespace(base.getTargetNamespace())) {
          String dataTypeURI = XmlUtils.getXsdTypeUri(base.getName());
          RDFDatatype dataType = Datatypes.getRDFDatatype(dataTypeURI);
          List<RDFNode> nodes = new ArrayList<RDFNode>();
          Iterator<String> it = enums.iterator();
          while(it.hasNext()) {
            String value = it.next();
            RDFNode node = ontModel.createTypedLiteral(value, dataType);
            nodes.add(node);
          }
          RDFList literals = ontModel.createList(nodes.iterator());
          return ontModel.createDataRange(literals);
        }
      }
    }

    // No enums, so use base type
    // Get base datatype from the XSD namespace
    XSSimpleType baseType = sType;
      // Walks up the derivation chain to the nearest built-in XSD type. For example, a type
      // restricting a user type that restricts xsd:string yields xsd:string.
      while (baseType != null &&
             !XmlUtils.isXsdNamespace(baseType.getTargetNamespace())) {
        baseType = baseType.getSimpleBaseType();
      }
    // No built-in ancestor was found, so the caller gets no range.
    if (baseType == null) {
      log.debug(LogUtils.toLogName(sType) + ": No non-primitive base datatype found ");
      return null;
    }
    else {
      // extract RDF Datatype
      String dtUri = getUri(baseType);
      log.debug(LogUtils.toLogName(sType) + ": Found datatype " + dtUri);
      return ontModel.getResource(dtUri);
    }
  }
  
  /*******
   * cleans up a list of OntClasses to contain only unique resources
   * ! Not only the same resource but also resources with same label !
   * Thats a simple approximation if two "identical" XSD complexTypes
   * have been loaded in different models => systemIDs
   *
   * @param resources List of resources to be cleaned up
   * @return resulting list with unique resources
   */
  private List<OntClass> getUniqueResources(List<OntClass> resources) {
    List<OntClass> uniqueResources = new ArrayList<OntClass>();
    Set<String> strings = new HashSet<String>();
    for (OntClass resource : resources) {
      String label = Labels.getLabel(resource);
      // The first resource with a given label wins; later ones are removed from the model
      // entirely, not just from the list.
      if (strings.contains(label)) {
        Deleting.deleteAll(resource);
      } else {
        strings.add(label);
        uniqueResources.add(resource);
      }
    }
    return uniqueResources;
  }
  
  /********
   * get unique URI for given XSD declaration
   * @param declaration the XSD declaration
   * @return uniqueUri
   */
  private String getUniqueUri(XSDeclaration declaration) {
    String systemId = declaration.getLocator().getSystemId();
    String targetNS = xsdCollection.getNamespaceCreate(systemId);
    OntModel ontModel = getOntModel(systemId);
    String base= targetNS + AnonClassPrefix;
    String uri = base + "_" + 1;
    int i = 1;
    // Returns the first free suffix counting from 1. For example, with Class_1 and Class_2 already
    // in the model the loop ends at Class_3. Uniqueness is per OntModel of the declaring schema.
    while (Resources.exists(ontModel.getResource(uri))) {
      uri = base + "_" + i++;
    }
    log.info(LogUtils.toLogName(declaration) + ": Created unique URI " + uri);
    return uri;
  }

  /********
   * get URI for given XSD declaration
   * @param declaration the XSD declaration
   * @return Corresponding uri
   */
  private String getUri (XSDeclaration declaration) {
    return getUri(declaration,  null);
  }

  /********
   * get URI for given XSD declaration
   * @param declaration the XSD declaration
   * @param declType the elements type
   * @return Corresponding uri
   */
  private String getUri (XSDeclaration declaration, XSType declType) {

    // XSD built in types
    if (XmlUtils.isInXsdNamespace(declaration)) {
      // Built-in XSD types map directly to their XSD datatype URI, bypassing the naming options.
      String uri = XmlUtils.getXsdTypeUri(declaration.getName());
      return uri;
    }

    // Normal URI
    Locator locator = declaration.getLocator();
    String systemId = locator.getSystemId();
    String targetNS = xsdCollection.getNamespaceCreate(systemId);
    
    String localName = getLocalName(declaration, declType);
    
    // For example, the target namespace plus "Address" for a complex type "AddressType" when
    // trailing "Type" is removed.
    String uri = targetNS + localName;
    System.err.println(uri);
    log.debug(LogUtils.toLogName(declaration) + ": Found URI " + uri);
    return uri;
  }

  /********
   * Handles an anonymous ComplexType of a global element declaration.
   * @param cType
   * @param elementDecl
   * @return generated OntClass
   */
  private OntClass handleAnonComplexType(XSComplexType cType, XSElementDecl elementDecl) {
	// get URI for the elementDecl    
	String uri = getUri(elementDecl);
	
	// create classRes
	OntClass cls = getOntClassCreate(cType, uri);
    
	return cls;
  }

  /*********
   * Handles attribute groups of a complex type by PropertyRestrictions
   * XSAttContainer can be a XSComplexType or XSAttGroupDecl.
   *
   * @param attContainer
   * @param ontClass
   */
  private void handleAttributeGroup(XSAttContainer attContainer, OntClass ontClass) {

    // Nested attribute groups are expanded first, recursively, so their attributes land on the
    // same class as the container's own attributes.
    Iterator<? extends XSAttGroupDecl> itAttrGroup = attContainer.iterateAttGroups();
    log.debug(LogUtils.toLogName(ontClass) + ": Handling attribute group " + 
            LogUtils.toLogName(attContainer));

    // Loop all XS attribute group declarations of the container
    while(itAttrGroup.hasNext()) {
      XSAttGroupDecl attrGroup = itAttrGroup.next();

      // Handle nested attributes (recursive call)
      handleAttributeGroup(attrGroup, ontClass);
    }

    // loop all declared attributes
    Iterator<? extends XSAttributeUse> itDeclAttrs = attContainer.iterateDeclaredAttributeUses();
    while(itDeclAttrs.hasNext()) {
      XSAttributeUse attrUse = itDeclAttrs.next();
      handleAttributeUse(ontClass, attrUse);
    }
  }

  /*********
   * Creates a minimal/maximum cardinality restriction object
   * for a given attribute
   *
   * @param ontClass
   * @param attrUse
   */
  private void handleAttributeUse(OntClass ontClass, XSAttributeUse attrUse) {
    log.debug(LogUtils.toLogName(ontClass) + ": Handling attribute use " +
            attrUse);
    OntModel ontModel = ontClass.getOntModel();
    
    // get XSD attribute declaration
    XSAttributeDecl attrDecl = attrUse.getDecl();
    XSSimpleType attrType = attrDecl.getType();

    // get OntModel
	String systemId = attrDecl.getLocator().getSystemId();
    OntModel model = getOntModel(systemId);
    
    // Look for property
    String propUri = getUri(attrDecl);
    log.debug(LogUtils.toLogName(ontClass) + ": Get attribute property for URI " + propUri);
    // The property lives in the model of the schema that declares the attribute, while the
    // restrictions below go into the model of the class using it.
    DatatypeProperty prop = model.getDatatypeProperty(propUri);
    if (prop == null) {
      XSSimpleType sType = attrDecl.getType();
      String xsdName = attrDecl.getName();
      log.debug(LogUtils.toLogName(sType) + ": Created datatype property for attribute " + attrDecl);
      prop = getDatatypePropertyCreate(model, propUri, sType, xsdName);
      // Attributes occur at most once per element, so the property is marked functional, but only
      // when it is first created here.
      if (prop != null)
        prop.addProperty(RDF.type, OWL.FunctionalProperty);
    }
    if(prop == null) {
        log.warn("No porperty created for Attribute Declaration: " +  attrDecl);
        return;
    }
    // Registered again even when it already existed, so the lookup maps also hold properties not
    // created by getDatatypePropertyCreate.
    rememberProperty(prop);
    
    // Create default value comment
    if (attrDecl.getDefaultValue() != null) {
      // An empty default value adds no comment.
      String defaultVal = attrDecl.getDefaultValue().toString();
      if (defaultVal != null && defaultVal.length() > 0) {
        log.debug(LogUtils.toLogName(prop) + ": Adding default value = " +
                defaultVal + " as comment");
        prop.addProperty(RDFS.comment, "Default value: \"" + defaultVal + "\"");
      }
    }
    
    // Get / Create datatype
    Resource dataType = getSimpleDataTypeCreate(ontModel, attrType);
    
    // Add restrictions
    // TODO: Handle existing restrictions
    addSuperClass(ontClass, ontModel.createAllValuesFromRestriction(null, prop, dataType));
    // Besides the allValuesFrom restriction, every attribute use gets maxCardinality 1, and
    // minCardinality 1 only when it is required.
    addSuperClass(ontClass, ontModel.createMaxCardinalityRestriction(null, prop, 1));
    if (attrUse.isRequired()) {
      addSuperClass(ontClass, ontModel.createMinCardinalityRestriction(null, prop, 1));
    }
  }

  /*********
   * Handles all complex types not belonging to root element
   * by creating OntClass resources for namespace
   * @param cType the ComplexType
   * @return OntClass (null for skipped or non-global types)
   */
  private OntClass handleComplexType(XSComplexType cType) {
    if (XmlUtils.isComplexTypeRoot(cType)) {
      log.debug(LogUtils.toLogName(cType) + ": Skipped complex type, root element");
      return null;
    }
    
    // Check if the XS Complex was defined globally
    String uri = "";
    if (cType.isGlobal()) {
    	uri = getUri(cType);
  	
    	// Check if class is already processed
    	if (uri2OntClass.containsKey(uri)) {
       		// A class already registered under this URI is returned without processing the type
       		// again.
       		return uri2OntClass.get(uri);
    	}
    	// create classRes
    	OntClass cls = getOntClassCreate(cType, uri);
    	return cls;
    }
    else {
    	// not global complexType
    	// handled by outer global complexType or global element
    	uri = getUniqueUri(cType);
    	// Local complex types get no class here; they are created when the owning element is
    	// processed.
    	return null;
    }
  }

  /*******
   * Handles the content type properties of an XSD complex type
   * @param cType the XSD complex type
   * @param ontClass the corresponding OWL class
   */
  private void handleContentTypeProperties(XSComplexType cType, OntClass ontClass) {

    XSContentType contentType = cType.getContentType();

    // particle = element definition
    // complexType should only contain elements / not values
    if (contentType instanceof XSParticle) {
      XSParticle particle = contentType.asParticle();
      XSTerm term = particle.getTerm();
      handleParticleTermContentTypeProperty(cType, particle, term, ontClass);
    }

    // simpletype definitions should only occur as subTypes
    else if (contentType instanceof XSSimpleType) {
      XSSimpleType sType = contentType.asSimpleType();
      handleSimpleContentTypeProperty(sType, ontClass);
    }

    else if (contentType.asEmpty() != null) {
      // Ignore empty content types
    }

    // Report all unexpected content types
    else {
      // Reached for content types that are neither particle, simple type nor empty.
      log.warn(LogUtils.toLogName(cType) + ": Unexpected empty content type skipped");
    }
  }

  /*******
   * Handles a model group property / element.
   * Generates restrictions with the minimal and maximal occurences
   * of the element in the XML namespace.
   *
   * @param newResources List of restrictions to be added to superclass
   * @param cType
   * @param modelGroup
   * @param isChoice
   * @param isUnbounded
   * @param ontClass
   * @return updated List of restrictions to be added to superclass
   */
  private List<OntClass> handleModelGroupProperty(List<OntClass> newResources, 
          XSComplexType cType, XSModelGroup modelGroup, boolean isChoice, boolean isUnbounded, OntClass ontClass) {

    log.debug(LogUtils.toLogName(cType) +
            ": Handling modelgroup " + modelGroup);

    XSParticle[] particles = modelGroup.getChildren();
    for (XSParticle childParticle : particles) {
      log.debug(LogUtils.toLogName(cType) +
              ": Processing XSParticle " + childParticle);

      Property property =  null;

      // get XSS term
      XSTerm childTerm = childParticle.getTerm();

      // Found child element declaration
      if (childTerm.isElementDecl()) {
        XSElementDecl elementDecl = childTerm.asElementDecl();
        log.debug(LogUtils.toLogName(childTerm.asElementDecl()) +
                ": Processing element declaration");
        // Get XSS element type
        String elementName = elementDecl.getName();

        // Skip anonymous element declaration =>  not handled by XSOM
        if (elementName == null) {
          log.warn(LogUtils.toLogName(cType) + ": Anonymous element declaration in model group ignored");
          continue;
        }

        // Skip element, as it is inherited from another element definition
        if (cType != null && isInherited(cType, elementName)) {
          // Elements whose name is already in the base type's group are skipped, so a derived
          // class does not repeat the base type's restrictions.
          continue;
        }
        // Get the SystemId and so the corresponding OntModel
        // This represents the XSD schema/namespace where the declaration occurs
        // This may differ from the OntModel of the CURRENT schema
        // in case of import/include statements
        String systemId = elementDecl.getLocator().getSystemId();

        // The model is the one of the schema declaring the element, which may differ from the
        // model of the class being built when the declaration comes from an included or imported
        // schema.
        OntModel ontModel = getOntModel(systemId);
        XSType elementType = elementDecl.getType();
      
        // get URI for the element
        String propertyUri = getUri(elementDecl, elementType);
        
        // Check schema selection
        Locator typeLocator = elementType.getLocator();
        // The same selection rule as for simple and complex types: elements whose type comes from
        // a non-selected schema are skipped unless imported statements are enabled.
        if (typeLocator != null && !XmlUtils.isSimpleTypePrimitive(elementType)) {
          String typeSystemId = typeLocator.getSystemId();
          if (!xsdCollection.isSelectedSchema(typeSystemId) &&
              !options.isGenerateImportedStatements()) {
            log.debug(LogUtils.toLogName(elementType) + ": Element declaration from " +
                        "non-selected schema ignored");
            continue;
          }
        }
        
        // Get the range object for the property
        Resource range = getPropertyRangeCreate(elementDecl, elementType, propertyUri);

        // Create ObjectProperty for ComplexTypes
        if (elementType instanceof XSComplexType) {
          log.debug(LogUtils.toLogName(elementType) + ": Get object property with uri " + propertyUri);
          property = getObjectPropertyCreate(elementType.asComplexType(), propertyUri);
        }

        // ... DataProperty for SimpleTypes
        else {
          log.debug(LogUtils.toLogName(elementType) + ": Get datatype property with uri " + propertyUri);
          property = getDatatypePropertyCreate(ontModel, propertyUri, elementType.asSimpleType(), elementName);
        }

        // Create an allValuesFrom restriction on the property for the
        // current class, or a minCardinality = 0 restriction without range
        // (cType can be null Example: xsElementDecl in XSchema namespace)
    	log.debug(LogUtils.toLogName(ontClass) + ": Creating restrictions for property " + propertyUri);
    	// Without a range (skipped type or no built-in base datatype) a minCardinality 0
    	// restriction still records the property on the class.
    	if (range != null) {
    		newResources.add(ontModel.createAllValuesFromRestriction(null, property, range));
    	}
    	else {
    		newResources.add(ontModel.createMinCardinalityRestriction(null, property, 0));
    	}
      }

      // Found a nested ModelGroup definition
      else if (childTerm.isModelGroup()) {
        XSModelGroup nestedMG = childTerm.asModelGroup();
        log.debug(nestedMG + ": Processing model group " + childTerm);
        // Nested groups are unbounded only if both the enclosing group and this particle are
        // unbounded. isChoice is passed down unchanged, so a sequence nested in a choice is still
        // treated as a choice. cType is passed as null, so the inheritance check does not apply
        // inside nested groups.
        newResources = handleModelGroupProperty(newResources, null, nestedMG, isChoice, isUnbounded && childParticle.getMaxOccurs() == XSParticle.UNBOUNDED, ontClass);
      }

      // Found "reference" to a nested ModelGroup definition
      else if (childTerm.isModelGroupDecl()) {
        XSModelGroupDecl decl = childTerm.asModelGroupDecl();
        log.debug(LogUtils.toLogName(decl) + ": Processing model group declaration" +
                childTerm);
        XSModelGroup nestedMGDecl = decl.getModelGroup();
        newResources = handleModelGroupProperty(newResources, null, nestedMGDecl, isChoice, isUnbounded && childParticle.getMaxOccurs() == XSParticle.UNBOUNDED, ontClass);
      }

      // Ignore wildcards
      else if(childTerm.isWildcard()) {
        log.warn("Ignoring wildcard modelGroup term");
      }

      else {
        log.warn("Unexpected modelgroup " + modelGroup);
      }

      // create property restrictions for parent particle
      if (property != null) {
        // Cardinality restrictions are created only for element particles that produced a
        // property; nested groups add their own inside the recursive call.
        handleModelGroupPropertyRestrictions(newResources, childParticle, ontClass, property, isChoice, isUnbounded);
      }
    } // End child particle

    // add restrictions to superclass
    
    // TODO: Clean up unique resources
    List<OntClass> uniqueClasses = getUniqueResources(newResources);
    
    // Restrictions collected so far, including those from nested calls, are attached here;
    // addSuperClass skips any whose label is already present.
    for (OntClass superClass : uniqueClasses) {
      addSuperClass(ontClass, superClass);
    }
    
    // The returned list still contains restrictions removed by getUniqueResources.
    return newResources;
  }

  /********
   * Creates restrictions for the given property regarding the
   * multiplicity of the ModelGroup definition
   * @param newResources
   * @param childParticle
   * @param ontClass
   * @param property
   * @param isChoice
   * @param isUnbounded
   * @return updated List of restrictions
   */
  private List<OntClass> handleModelGroupPropertyRestrictions(List<OntClass> newResources, XSParticle childParticle, OntClass ontClass, Property property, boolean isChoice, boolean isUnbounded) {

    // get systemId for ontModel of childParticle
    String systemId = childParticle.getLocator().getSystemId();
    // The restriction goes into the model of the schema where the particle occurs.
    OntModel ontModel = getOntModel(systemId);

    
    log.debug(LogUtils.toLogName(childParticle) + ": Handling model group restrictions");

    // In an unbounded choice any child may occur any number of times or not at all, so no
    // cardinality holds for it.
    if (isChoice && isUnbounded) {
      return newResources;
    }

    // else exact cardinality
    // minimum = 0 is only handled by recursive call
    // maxCardinality = -1 (infinite) is only handled by min
    int min = childParticle.getMinOccurs();
    int max = childParticle.getMaxOccurs();
    // Restriction rules, for example: min=max=2 gives cardinality 2; min=2, max=5 gives
    // minCardinality 2 and maxCardinality 5; min=0 with max unbounded gives none.
    if ((min == max) && min > 0 && min != XSParticle.UNBOUNDED) {
       // Inside a choice a single required element can still be absent when another branch is
       // chosen, so only the upper bound 1 is kept.
       if(min == 1 && isChoice)
          newResources.add(ontModel.createMaxCardinalityRestriction(null, property, min));
        else
          newResources.add(ontModel.createCardinalityRestriction(null, property, min));
    }

    else {
      // minOccurs 0 produces no restriction; an unbounded maxOccurs produces only the lower bound.
      if (min > 0 && min != XSParticle.UNBOUNDED) {
        newResources.add(ontModel.createMinCardinalityRestriction(null, property, min));
      }
      if (max != XSParticle.UNBOUNDED) {
        newResources.add(ontModel.createMaxCardinalityRestriction(null, property, max));
      }
    }

    return newResources;
  }

  /********
   * Handles a content type which is couple of elements represented by particle
   *
   * @param cType The ComplexType the particle belongs to
   * @param particle
   * @param term
   * @param ontClass
   */
  private void handleParticleTermContentTypeProperty(XSComplexType cType, XSParticle particle, XSTerm term, OntClass ontClass) {

    log.debug(LogUtils.toLogName(cType) +
            ": Processing particle term content type property " + term);
    if(term.isModelGroup()) {
      XSModelGroup modelGroup = term.asModelGroup();
      // isChoice and isUnbounded come from the top-level group of the content and govern all
      // nested groups.
      boolean isChoice = modelGroup.getCompositor().equals(XSModelGroup.CHOICE);
      boolean isUnbounded = particle.getMaxOccurs() == XSParticle.UNBOUNDED;

      // Each complex type starts with a fresh restriction list.
      List<OntClass> newResources = new ArrayList<OntClass>();
      handleModelGroupProperty(newResources, cType, modelGroup, isChoice, isUnbounded, ontClass);
    }

    // It is expected, that complexType contains only a list of elements,
    // but no values!
    else {
      log.debug(LogUtils.toLogName(cType) +
              ": Unexpected term - not a model group: " + term);
    }
  }

  /*******
   * Handles a simple content type definition
   *
   * Content types simpleType and complexType should NEVER appear together in one complexType.
   * So content lies always in a subType with URI corresponding to OWL Datatype
   *
   * @param sType the XSD (simple) content definition
   * @param ontClass the corresponding OWL class
   */
  private Resource handleSimpleContentTypeProperty(XSSimpleType sType, OntClass ontClass) {

    log.debug(LogUtils.toLogName(ontClass) + ": Processing simple content type property " + sType);
    Resource resource = null;
    
    XSSimpleType baseObject = null;
    // simpleType
    if (sType.isList()) {
      XSListSimpleType listType = sType.asList();
      baseObject = listType.getItemType();
    }
    // simpleType
    else if (sType.isRestriction()) {
      XSRestrictionSimpleType restrictionType = sType.asRestriction();
      baseObject = restrictionType.getSimpleBaseType();
    }
    // simpleType
    else if (sType.isUnion()) {
      // TODO: Improve handling of union type
      XSUnionSimpleType unionType = sType.asUnion();
      baseObject = unionType.getBaseUnionType();
    } else {
      log.warn(LogUtils.toLogName(sType) + ": Unexpected simple content type skipped");
    }

    // Restriction-derived simple content yields no property. Only list and union content reach
    // getDatatypePropertyCreate, with the item type or union base type passed as the simple type.
    if(sType.isRestriction()) {
      log.warn(LogUtils.toLogName(sType) + ": Restriction currently not handled!");
      return resource;
    }
    
    if (baseObject != null) {
      OntModel ontModel = ontClass.getOntModel();
      // Get XSD datatype for URI
      String  uri = getUri(sType);
      // Warning: baseObject is either the item type of a list or the base type of a union

      String systemId = sType.getLocator().getSystemId();
      // Same schema selection rule as in getDatatypePropertyCreate, applied to the content type's
      // own schema.
      if (!xsdCollection.isSelectedSchema(systemId) &&
          !options.isGenerateImportedStatements()) {
        log.debug(LogUtils.toLogName(sType) + ": Simple type from " +
                    "non-selected schema ignored");
        return null;
      }

      // The property URI comes from the simple type itself, and its name is used for
      // sxml:attribute.
      resource = getDatatypePropertyCreate(ontModel, uri, baseObject, sType.getName());
    }

    return resource;
  }

  /*******
   * Checks the modelgroup of the ComplexType's base type for an inherited element
   * @param cType the XSD complext type
   * @param localName local name of element to search for
   * @return true if an element with the local name is found
   */
  private boolean isInherited(XSComplexType cType, String localName) {
    XSType baseType = cType.getBaseType();
    if(baseType == null) {
      return false;
    }

    // NOT inherited if baseType is complexTypeRoot 
    if (XmlUtils.isComplexTypeRoot(baseType)) {
      // anyType as the base type contributes no inherited elements.
      return false; // TODO: Clean up solution
    }
    
    XSContentType contentType = baseType.asComplexType().getContentType();
    
    // only check modelGroups (which are handled in handleModelGroupProperty)
    if (contentType instanceof XSParticle) {
      XSParticle particle = contentType.asParticle();
      XSTerm term = particle.getTerm();
      if (term.isModelGroup()) {
        XSModelGroup modelGroup = term.asModelGroup();
        XSParticle[] particles = modelGroup.getChildren();
        for (XSParticle childParticle : particles) {
          XSTerm childTerm = childParticle.getTerm();
          if (childTerm.isElementDecl()) {
            XSElementDecl elementDecl = childTerm.asElementDecl();
            // Get XS element name
            String elementName = elementDecl.getName();
            // Matching is by local name only. Only direct children of the direct base type's
            // top-level group are searched; elements in nested groups or in further ancestors are
            // not found.
            if (localName.equals(elementName)) {
              return true;
            }
          }
        }
      }
    }
    return false;
  }
  
  /*******
   * Add a resource to the class collection;
   * Using globale hashmaps for quick generator operation
   *
   * @param cls
   */
  private void rememberOntClass(OntClass cls) {
    if (cls != null) {
      String uri = cls.getURI();
      // A later registration with the same URI replaces the earlier entry.
      uri2Resource.put(uri, cls);
      uri2OntClass.put(uri, cls);
    }
  }

  /*******
   * Add a resource to the property collection;
   * Using globale hashmaps for quick generator operation
   *
   * @param prop
   */
  private void rememberProperty(Property prop) {
    if (prop != null) {
      String uri = prop.getURI();
      uri2Resource.put(uri, prop);
      uri2Property.put(uri, prop);
    }
  }

  /*******
   * Set the base directory
   * @param basePath Base directory for output files
   */
  public void setBasePath(String basePath) {
    outBaseDir = basePath;
  }

  /*******
   * Set generator options
   *
   * @param options GeneratorOption instance
   */
  public void setGeneratorOptions(GeneratorOptions options) {
    this.options = options;
  }

  /********
   * Write an owl file for each OntModel into the base directory
   */
  private void writeOntModels() {

    // For all systemIDs and their OntModels
    for(String systemId : xsdCollection.listSystemIds()) {

      log.debug("Writing OntModel " + xsdCollection.getFileName(systemId));
      OntModel ontModel = getOntModel(systemId);
      
      String baseUri = xsdCollection.getBaseUri(systemId);
      
      // One file per system ID, named by the collection, directly under outBaseDir.
      String filePath = outBaseDir + File.separator + xsdCollection.getFileName(systemId);
      File file = new File(filePath);
      try (FileOutputStream fileOut = new FileOutputStream(file)) {
		RDFWriter writer = ontModel.getWriter(options.getSerializationLanguage());
		// xmlbase and the base URI passed to write both use the ontology's base URI, so resources
		// under it can be written as relative references.
		writer.setProperty("xmlbase", baseUri);
		writer.setProperty("showXMLDeclaration", "true");
		// Only the base model is written, so statements of imported submodels stay in their own
		// files.
		writer.write(ontModel.getBaseModel(), fileOut, baseUri);
      } catch (IOException e) {
		// A write failure aborts the whole run; files not yet written are not created.
		throw new RuntimeException("Could not write " + filePath, e);
      }
    }
  }
  
  }
