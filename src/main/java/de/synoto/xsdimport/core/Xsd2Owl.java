package de.synoto.xsdimport.core;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.ontology.DatatypeProperty;
import com.hp.hpl.jena.ontology.ObjectProperty;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.Ontology;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.RDFWriter;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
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

public class Xsd2Owl {
	private static Log log = LogFactory.getLog(Xsd2Owl.class);
	private String AnonClassPrefix = "Class";
	private XsomSchemaCollection xsdCollection;
	private XSSchemaSet xsdSchemaSet;
	private GeneratorOptions options = new GeneratorOptions();
	private String outBaseDir = "";

	private OntModel baseOntModel;

	private Map<String, OntModel> id2OntModel = new HashMap<String, OntModel>();
	private Map<String, Resource> uri2Resource = new HashMap<String, Resource>();
	private Map<String, Property> uri2Property = new HashMap<String, Property>();
	private Map<String, OntClass> uri2OntClass = new HashMap<String, OntClass>();
	

	
	/**
	 * Add import of model, identified by sytemId
	 * @param ontModel
	 * @param targetSystemId
	 */
	private void addImport(OntModel ontModel, String targetSystemId) {
		
		OntModel submodel = id2OntModel.get(targetSystemId);
		String targetNamespace = xsdCollection.getNamespaceCreate(targetSystemId);
		if (!ontModel.hasLoadedImport(targetNamespace)) {
			log.debug("Adding submodel with systemID " + targetSystemId);
			System.err.println("Adding submodel with systemID " + targetSystemId);
			Model baseImport = submodel.getBaseModel();
			ontModel.addSubModel(baseImport);
			ontModel.addLoadedImport(targetNamespace);				
		}
		
		Ontology thisOnt = (Ontology) ontModel.listOntologies().next();
		Resource importNS = submodel.getResource(targetNamespace);
		if (!thisOnt.hasProperty(OWL.imports, importNS)) {
			log.debug("Adding import statement for namespace " + targetNamespace);
			thisOnt.addProperty(OWL.imports, importNS);
		}
	}
	
	
	
	/**
	 * Add imports statements for XSD documents included by xDoc
	 * @param xDoc
	 */
	private void addImports(SchemaDocument xDoc) {
		String id = xDoc.getSystemId();
		OntModel ontModel = id2OntModel.get(id);
		Ontology thisOnt = (Ontology) ontModel.listOntologies().next();
		
		log.debug("Processing imports for model " + LogUtils.toLogName(xDoc));
		
		List<SchemaDocument> children = xsdCollection.getReferenceGraph().listAllChildren(xDoc);
		for (SchemaDocument child : children) {
			String childId = child.getSystemId();
			this.addImport(ontModel, childId);
		}	
		
		if (options.isAddSxmlStatements()) {
			Resource importNS = ontModel.getResource(SemanticXmlUtils.getSxmlNamespace());
			if (!thisOnt.hasProperty(OWL.imports, importNS)) {
				log.debug("Adding import statement for namespace " + SemanticXmlUtils.getSxmlNamespace());
				thisOnt.addProperty(OWL.imports, importNS);
				ontModel.setNsPrefix("sxml", SemanticXmlUtils.getSxmlNamespace() + "#");
			}			
		}
		
		
	}
	
	
	private void addSuperClass(OntClass ontClass, OntClass superClass) {
		String superLabel = Labels.getLabel(superClass);
		StmtIterator it = ontClass.listProperties(RDFS.subClassOf);
		while (it.hasNext()) {
			Statement stmt = it.nextStatement();
			RDFNode superClassNode = stmt.getObject();
			String currentSuperClassLabel = Labels.getLabel(superClassNode);
			if (superLabel.equals(currentSuperClassLabel)) {
				it.close();
				
				if (superClass.isAnon()) {
					Deleting.deleteAll(superClass);
				}
				log.debug(LogUtils.toLogName(ontClass) + ": Superclass " + LogUtils.toLogName(superClass) + " exists");
				return;
			}
		}
		
		log.debug(LogUtils.toLogName(ontClass) + ": Adding superclass " + superClass.getId() );
		superClass.addSubClass(ontClass);
	}
	
	
	private void addSuperClass(XSComplexType cType, OntClass childClass) {

		XSType baseType = cType.getBaseType();
		if (! baseType.isComplexType()) {
			return;
		}
		
		XSComplexType parentType = baseType.asComplexType();
		if (XmlUtils.isComplexTypeRoot(parentType)) {
			return;
		}
		
		String parentUri = getUri(parentType);
		
		log.debug(LogUtils.toLogName(childClass) + ": Found parent class with URI " + parentUri);
		
		OntClass parentCls = getOntClassCreate(parentType, parentUri);
		parentCls.addSubClass(childClass);
		
	}

	
	private void createComponentAnnotation(OntModel ontModel, XSComponent component, Resource resource) {
	    XSAnnotation annotation = component.getAnnotation();
	    if (annotation==null) {
	    	return;
	    }
	    
	    Object anno = annotation.getAnnotation();
	    if (! (anno instanceof String) ) {
	    	return;
	    }
	    
	    String annoStr = anno.toString();

		// an annotation may end with "@@" followed by its language
		int langIndex = annoStr.indexOf("@@");
		Literal literal;
		if (langIndex <0 || langIndex >= annoStr.length() - 2) {
			// no language given
			literal = ontModel.createLiteral(annoStr);
		} else {
			String lang = annoStr.substring(langIndex + 2);
			String text = annoStr.substring(0, langIndex);
			literal = ontModel.createLiteral(text, lang);
		}
		
		resource.addProperty(RDFS.comment, literal);
	    
    	log.debug("Resource " + LogUtils.toLogName(resource) + ": " + "Adding annotation " + annoStr);
	}

	
	private void createOntModels() {
		log.info("Creating base OntModel");
		baseOntModel = ModelFactory.createOntologyModel(OntModelFactory.getOntModelSpec());
		
		
		
		// loop over Schema files to create OntModels
		// set namespace and base uri
		for (String systemId : this.xsdCollection.listSystemIds()) {
			String targetNS = xsdCollection.getNamespaceCreate(systemId);
			String prefix = xsdCollection.getPrefix(targetNS);
			log.debug("Creating OntModel for systemID " + systemId);
			OntModel ontModel = ModelFactory.createOntologyModel(OntModelFactory.getOntModelSpec());
			ontModel.setNsPrefix(prefix, targetNS);
			String baseUri = xsdCollection.getBaseUri(systemId);
			ontModel.createOntology(baseUri);
			String ns = xsdCollection.getNamespaceCreate(systemId);
			
			id2OntModel.put(systemId, ontModel);
			baseOntModel.addSubModel(ontModel.getBaseModel());
			baseOntModel.addLoadedImport(ns);
		}
		
		// loop over imports to established imported dependencies
		for (SchemaDocument xdoc : xsdCollection.listSchemaDocuments()) {
			// iterate over reference graph an add submodels and ontology import
			addImports(xdoc);
		}
		
		if (this.xsdSchemaSet == null) {
			return;
		}
		
		// create ontology annotation
		for (XSSchema xSchema : this.xsdSchemaSet.getSchemas()) {
			if ( xSchema.getTargetNamespace().equals("") ) {
				String locatorName = LogUtils.toLogName(xSchema);
				log.warn(locatorName 
						+ ": Ontology annotation not created as namespace is empty");
				continue;
			}
			this.createOntologyAnnotation(xSchema);
		}
		
	}
	
	
	private void createOntologyAnnotation(XSComponent component) {
		String systemId = component.getLocator().getSystemId();
		if (! this.id2OntModel.containsKey(systemId)) {
			return; // no OntModel exists for this schema
		}
		
		OntModel ontModel = this.getOntModel(systemId);
		Ontology ontology = (Ontology) ontModel.listOntologies().next();
		createComponentAnnotation(ontModel, component, ontology);
	}

	
	private void createSxmlAttributeProperty(Property resource, String xsdName) {
		if (xsdName==null) {
			log.debug("SXML: Resource " + resource + " ignored because no xsdName given");
			return;
		}
		log.debug("SXML: Adding sxml:attribute = " + xsdName + " for resource " +  LogUtils.toLogName(resource));
		Model model = resource.getModel();
		Property sxmlAttr = model.getProperty(SemanticXmlUtils.getSxmlNamespace(), "#attribute");
		resource.addProperty(sxmlAttr, xsdName);
	}


	
	private void createSxmlElementProperty(Resource resource, String xsdName) {
		if (xsdName==null) {
			log.debug("SXML: Resource " + resource + " ignored because no xsdName given");
			return;
		}
		
		log.debug("SXML: Adding sxml:element = " + xsdName + " for resource " +  LogUtils.toLogName(resource));
		Model model = resource.getModel();
		Property sxmlElement = model.getProperty(SemanticXmlUtils.getSxmlNamespace(), "#element");
		resource.addProperty(sxmlElement, xsdName);
	}



	/**
	 * Create RDF Schema model for XSD contained in the collection
	 * and write the ontologies to disc.
	 */
	public void generate(XsomSchemaCollection xsdCollection) {
		
		this.xsdCollection = xsdCollection;
		this.xsdSchemaSet = xsdCollection.getXSSchemaSet();
		
		// create base OntModel
		log.info("Creating OntModels");
		this.createOntModels();
		
		// Classes
		// 1. handle complex types
		log.info("Handling complex types");
		for (XSSchema xSchema : this.xsdSchemaSet.getSchemas()) {
	        Iterator<XSComplexType> types = xSchema.iterateComplexTypes();
	        while (types.hasNext()) {	        	
	        	XSComplexType type = types.next();
	        	handleComplexType(type);
	        }	
		}
		

		// 2. handle anonymous element declarations
		log.info("Handling complex anonymous types");
		for (XSSchema xSchema : this.xsdSchemaSet.getSchemas()) {
	        Iterator<XSElementDecl> elements = xSchema.iterateElementDecls();
	        while (elements.hasNext()) {	        	
	        	XSElementDecl elementDecl = elements.next();
	        	XSType elementType = elementDecl.getType();
	        	if (elementType.isComplexType() && elementType.isLocal()) {
	        		handleAnonComplexType(elementType.asComplexType(), elementDecl);
	        	}
	        }	
		}
		
			
		// remove redundant superclasses
		for (String systemId : id2OntModel.keySet()) {
			OntModel ontModel = id2OntModel.get(systemId);
			IChange change = new RemoveRedundantSuperClassesChange(ontModel);
			try {
				change.execute(null, null);
			}
			catch (InterruptedException e) {
				log.warn("Exception in RemoveRedundantSuperClasses for " + systemId);
			}
			 
		}
			

		
		
		
		
		log.info("Writing ontologies to disc");
		this.writeOntModels();

		
		
		log.info("XsdImport done");

		return;
	}





	private DatatypeProperty getDatatypePropertyCreate(OntModel ontModel, String uri, XSSimpleType sType, String xsdName) {
		
		if (sType.getLocator() != null) {
			String systemId = sType.getLocator().getSystemId();
			if (this.xsdCollection.isSelectedSchema(systemId) || this.options.isGenerateImportedStatements()) {
				// ontology will be generated for file...
			} else {
				// simple type from non-selected schema file, ignore!
		    	log.debug(LogUtils.toLogName(sType) + ": Simple type from non-selected schema ignored");
				return null;
			}
		} 

		
		DatatypeProperty prop = ontModel.getDatatypeProperty(uri);
		if (prop==null) {
			log.debug(LogUtils.toLogName(sType) + ": Created datatype property with uri " + uri);
			prop = ontModel.createDatatypeProperty(uri);
			this.rememberProperty(prop);
			createComponentAnnotation(ontModel, sType, prop);
			if (options.isAddSxmlStatements()) {
				createSxmlAttributeProperty(prop, xsdName);
			}
		} 		
		return prop;
	}


	
	private String getLocalName(XSDeclaration decl, XSType declType) {
		
		String name = decl.getName();


		if (decl instanceof XSComplexType) {
			name = this.getLocalNameClass(name);
		} else if (decl instanceof XSAttributeDecl)  {
			name = this.getLocalNameProperty(name, options.getDatatypePropertyPrefix());
		} else if (declType != null && declType instanceof XSSimpleType) {
			name = this.getLocalNameProperty(name, options.getDatatypePropertyPrefix());
		} else {
			name = this.getLocalNameProperty(name, options.getObjectPropertyPrefix());
		}
		
		return name;
	}


	private String getLocalNameClass(String localName) {
		String name = localName;
		
		if (options.isRemoveTrailingType() && name.endsWith("Type")) {
			if (name.endsWith("AbstractType")) {
				name = "Abstract" + name.substring(0, name.length() - 12);
			} else {
				name = name.substring(0, name.length() - 4);
			}
		}
				
		if (options.isToUpperCaseClassName()) {
			return name.substring(0,1).toUpperCase() + name.substring(1);
		} else {
			return name;
		}
	}

	
	private String getLocalNameProperty(String localName, String prefix) {
		String name = localName;
		if (prefix != null && !prefix.equals("") && !localName.startsWith(prefix)) {
			name = prefix + name.substring(0,1).toUpperCase() + name.substring(1);
		}
		if (options.isToLowerCasePropertyName()) {
			name = name.substring(0,1).toLowerCase() + name.substring(1);
		}
		return name;
	}
	
	
	private ObjectProperty getObjectPropertyCreate(XSComplexType cType, String uri) {
			
		OntModel ontModel = null;
		Locator cTypeLocator = cType.getLocator();
		if (cTypeLocator != null) {
			String systemId = cType.getLocator().getSystemId();
			if (this.xsdCollection.isSelectedSchema(systemId) || this.options.isGenerateImportedStatements()) {
				// ontology will be generated for file...
			} else {
				// Complex type from non-selected schema file, ignore!
		    	log.debug(LogUtils.toLogName(cType) + ": Complex type from non-selected schema ignored");
				return null;
			}
			ontModel = this.getOntModel(systemId);
		} else {
			ontModel = this.baseOntModel;
		}
			
		ObjectProperty prop = ontModel.getObjectProperty(uri);
		if (prop==null) {
			log.debug(LogUtils.toLogName(cType) + ": Created object property with URI " + uri);
			prop = ontModel.createObjectProperty(uri);
			this.rememberProperty(prop);
			
			createComponentAnnotation(ontModel, cType, prop);
			if (options.isAddSxmlStatements()) {
				String xsdName = cType.getName();				
				this.createSxmlElementProperty(prop, xsdName);					
			}			
		} 		
		return prop;
	}




	private OntClass getOntClassCreate(XSComplexType cType, String uri) {
		
		OntModel ontModel = null;
		Locator locator = cType.getLocator();
		if (locator != null) {
			String systemId = cType.getLocator().getSystemId();
			if (this.xsdCollection.isSelectedSchema(systemId) || this.options.isGenerateImportedStatements()) {
				// ontology will be generated for file...
			} else {
				// Complex type from non-selected schema file, ignore!
		    	log.debug(LogUtils.toLogName(cType) + ": Complex type from non-selected schema ignored");
				return null;
			}
			ontModel = this.getOntModel(systemId);
		} else {
			ontModel = this.baseOntModel;
		}
			
		OntClass cls = ontModel.getOntClass(uri);
		if (cls==null) {
			log.debug(LogUtils.toLogName(cType) + ": Created ontClass with URI " + uri );
			cls = ontModel.createClass(uri);
			this.rememberOntClass(cls);
			
			createComponentAnnotation(ontModel, cType, cls);
			this.addSuperClass(cType, cls);

		    // Handle Attribute Group
		    this.handleAttributeGroup(cType, cls);
		    
		    // handle contentType properties
		    this.handleContentTypeProperties(cType, cls);
		    
			if (options.isAddSxmlStatements()) {
				String xsdName = cType.getName();				
				this.createSxmlElementProperty(cls, xsdName);					
			}	
		} 		
		return cls;
	}




	private OntModel getOntModel(String systemId) {
		return this.id2OntModel.get(systemId);
	}




	private Resource getPropertyRangeCreate(XSElementDecl elementDecl, XSType elementType,
			String propertyUri) {
		Resource range = null;
		if (elementType instanceof XSComplexType) {
			XSComplexType cType = elementType.asComplexType();
			if (cType.isGlobal()) {
				if (XmlUtils.isComplexTypeRoot(cType)) {
					range = OWL.Thing;
				}
				String uri = this.getUri(cType);
				range = getOntClassCreate(cType, uri);
		    } else {
		    	if (elementDecl != null) {
		    		String uri = getUniqueUri(elementDecl);
		    		range = getOntClassCreate(cType, uri);
		    	} else {
		    		String uri = getUri(cType);
					range = getOntClassCreate(cType, uri);
		    	}	    				    	
		    } 					    
		} else  {
			String systemId = elementDecl.getLocator().getSystemId();
			OntModel model = getOntModel(systemId);
			if (elementType instanceof XSSimpleType) {
				XSSimpleType sType = elementType.asSimpleType();
				range = this.getSimpleDataTypeCreate(model, sType);
			} else {
				// should not happen?
			}
		}
		return range;
	}




	private Resource getSimpleDataTypeCreate(OntModel ontModel, XSSimpleType sType) {
		
		log.debug(LogUtils.toLogName(sType) + ": Searching for datatype");
		
		if (sType.isRestriction()) {
			log.debug(LogUtils.toLogName(sType) + ": Is a restriction");
			XSRestrictionSimpleType restrType = sType.asRestriction();
			List<String> enums = new ArrayList<String>();
			Collection<? extends XSFacet> facets = restrType.getDeclaredFacets();
			for (XSFacet facet : facets) {
				if ( "enumeration".equals(facet.getName()) )  {
					String value = facet.getValue().toString();
					enums.add(value);
				}
			}
			
			if (! enums.isEmpty()) {
				// found enumeration facets
				// create a data range only if the base type is in the XSD namespace
				XSSimpleType base = restrType.getSimpleBaseType(); 
				if (XmlUtils.isXsdNamespace(base.getTargetNamespace())) {
					String dataTypeURI = (base.getTargetNamespace() + base.getName());
					RDFDatatype dataType = Datatypes.getRDFDatatype(dataTypeURI);
					List<RDFNode> nodes = new ArrayList<RDFNode>();
					for (Iterator<String> it = enums.iterator(); it.hasNext();) {
						String value = it.next();
						RDFNode node = ontModel.createTypedLiteral(value, dataType);
						nodes.add(node);
					}
					RDFList literals = ontModel.createList(nodes.iterator());
					return ontModel.createDataRange(literals);					
				}
			}
	
			
		} 
		
		XSSimpleType baseType = sType;
		while (	baseType != null
				&& ! XmlUtils.isXsdNamespace(baseType.getTargetNamespace())) {
			baseType = baseType.getSimpleBaseType();
		}
		
		if (baseType == null) {
			// shouldn't happen as primitive type must be somewhere in the inheritance
			// hierarchy.
			log.debug(LogUtils.toLogName(sType) + ": No non-primitive base datatype found ");
			return null;			
		}

		
		String dtUri = getUri(baseType);
		log.debug(LogUtils.toLogName(sType) + ": Found datatype " + dtUri);
		return ontModel.getResource(dtUri);
		
	}




	private List<OntClass> getUniqueResources(
			List<OntClass> resources) {
		
		List<OntClass> uniqueResources = new ArrayList<OntClass>();
		Set<String> strings = new HashSet<String>();
		for (Iterator<OntClass> it = resources.iterator(); it
				.hasNext();) {
			OntClass resource = it.next();
			String label = Labels.getLabel(resource);
			if (strings.contains(label)) {
				// delete duplicate resource
				Deleting.deleteAll(resource);
				continue;
			} else {
				strings.add(label);
				uniqueResources.add(resource);
			} 
		}
		return uniqueResources;
	}
	
	
	private String getUniqueUri(XSDeclaration declaration) {
		
		String systemId = declaration.getLocator().getSystemId();
		String targetNS = xsdCollection.getNamespaceCreate(systemId);
		
		OntModel ontModel = this.getOntModel(systemId);
		
		String base = targetNS + AnonClassPrefix;		
		String uri = base + "_" + 1;
		
		for (int i = 1; Resources.exists(ontModel.getResource(uri)) ; i++) {
			uri = base + "_" + i;
		}
		
		log.info(LogUtils.toLogName(declaration) + ": Created unique URI " + uri);
		return uri;
	}

	
	private String getUri(XSDeclaration declaration) {
		return getUri(declaration, null);
	}




	private String getUri(XSDeclaration declaration, XSType declType) {
		if (XmlUtils.isInXsdNamespace(declaration)) {
			return XmlUtils.getXsdTypeUri(declaration.getName());
		}
		
		Locator locator = declaration.getLocator();
		String systemId = locator.getSystemId();
		String targetNS = xsdCollection.getNamespaceCreate(systemId);
		
		// create local name for classes or for properties
    	String localName = this.getLocalName(declaration, declType);
    	String uri = targetNS + localName;
    	System.err.println(uri);
    	log.debug(LogUtils.toLogName(declaration) + ": Found URI " + uri);
    	return uri;
	}
	

	private OntClass handleAnonComplexType(XSComplexType cType, XSElementDecl elementDecl) {
		
		String uri = this.getUri(elementDecl);
		OntClass cls = this.getOntClassCreate(cType, uri);

		return cls;
	}


	private void handleAttributeGroup(XSAttContainer attContainer,
			OntClass ontClass) {
		
	    Iterator<? extends XSAttGroupDecl> itAttrGroup = attContainer.iterateAttGroups();
	    log.debug(LogUtils.toLogName(ontClass) + ": Handling attribute group "+ LogUtils.toLogName(attContainer));
	    
	    while (itAttrGroup.hasNext()) {
	    	XSAttGroupDecl attrGroup = itAttrGroup.next();
	    	this.handleAttributeGroup(attrGroup, ontClass);		
	    }

	    // Handle attributes
		Iterator<? extends XSAttributeUse> itDeclAttrs = attContainer.iterateDeclaredAttributeUses();
		
		while (itDeclAttrs.hasNext()) {
			XSAttributeUse attrUse = itDeclAttrs.next();	
			this.handleAttributeUse(ontClass, attrUse);
		}
		
	}


	private void handleAttributeUse(OntClass ontClass, XSAttributeUse attrUse) {
		
		log.debug(LogUtils.toLogName(ontClass) + ": Handling attribute use " + attrUse);

		OntModel ontModel = ontClass.getOntModel();
		
		XSAttributeDecl attrDecl = attrUse.getDecl();
		XSSimpleType attrType = attrDecl.getType();
		
    	String systemId = attrDecl.getLocator().getSystemId();
    	OntModel model = this.getOntModel(systemId);
		
    	
		String propUri = getUri(attrDecl);
		
		log.debug(LogUtils.toLogName(ontClass) + ": Get attribute property for URI " + propUri);
		DatatypeProperty prop = model.getDatatypeProperty(propUri);
		
		if (prop==null) {
			XSSimpleType sType = attrDecl.getType();
			String xsdName= attrDecl.getName();
			log.debug(LogUtils.toLogName(sType) + ": Created datatype property for attribute " + attrDecl);
			prop = this.getDatatypePropertyCreate(model, propUri, sType, xsdName);
			if (prop != null) {
				prop.addProperty(RDF.type, OWL.FunctionalProperty);				
			}
		} 
		
		if (prop==null) {
			log.warn("No porperty created for Attribute Declaration: "  + attrDecl);
			return;
		}
		
		this.rememberProperty(prop);

		
		// handle default values
		if (attrDecl.getDefaultValue() != null) {
			String defaultVal = attrDecl.getDefaultValue().toString();
			if (defaultVal != null && defaultVal.length() > 0) {
				log.debug(LogUtils.toLogName(prop) + ": Adding default value = " + defaultVal + " as comment");
				prop.addProperty(RDFS.comment, "Default value: \"" + defaultVal + "\"");
			}
		}
		
		Resource dataType = this.getSimpleDataTypeCreate(ontModel, attrType);
		
		this.addSuperClass(ontClass, ontModel.createAllValuesFromRestriction(null, prop, dataType));
		this.addSuperClass(ontClass, ontModel.createMaxCardinalityRestriction(null, prop, 1));

		if (attrUse.isRequired()) {
			this.addSuperClass(ontClass, ontModel.createMinCardinalityRestriction(null, prop, 1));
		}
		
	}



	private OntClass handleComplexType(XSComplexType cType) {
		
		if (XmlUtils.isComplexTypeRoot(cType)) {
	    	log.debug(LogUtils.toLogName(cType) + ": Skipped complex type, root element");
			return null;
		}

		String uri = "";
		if (cType.isGlobal()) {
			uri = this.getUri(cType);
			if (this.uri2OntClass.containsKey(uri)) {
				return this.uri2OntClass.get(uri);
			}
			OntClass cls = getOntClassCreate(cType, uri);
			return cls;
	    } else {
	    	uri = this.getUniqueUri(cType);
			return null;
	    } 

	}


	private void handleContentTypeProperties(XSComplexType cType,
			OntClass ontClass) {
		

		// Handle content type
		XSContentType contentType = cType.getContentType();
		if (contentType instanceof XSParticle) {
			XSParticle particle = contentType.asParticle();
			XSTerm term = particle.getTerm();
			this.handleParticleTermContentTypeProperty(cType, particle, term, ontClass);
		} else if (contentType instanceof XSSimpleType) {
			XSSimpleType sType = contentType.asSimpleType();
			this.handleSimpleContentTypeProperty(sType, ontClass);
		} else  {
			// EmptyType not handled
			if (contentType.asEmpty() == null) {
				log.warn(LogUtils.toLogName(cType) + ": Unexpected empty content type skipped");
			}
		}
	}

	
	private List<OntClass> handleModelGroupProperty(List<OntClass> newResources, 
			XSComplexType cType, XSModelGroup modelGroup, 
			boolean isChoice, boolean isUnbounded, 
			OntClass ontClass) {
		
		OntModel ontModel;
		
		log.debug(LogUtils.toLogName(cType) + ": Handling modelgroup " + modelGroup);
		
		XSParticle[] particles = modelGroup.getChildren();
		for (XSParticle childParticle : particles) {
			
			log.debug(LogUtils.toLogName(cType) + ": Processing XSParticle " + childParticle);

			Property property = null;
			
			XSTerm childTerm = childParticle.getTerm();
			if (childTerm.isElementDecl()) {
			    XSElementDecl elementDecl = childTerm.asElementDecl();
				log.debug(LogUtils.toLogName(childTerm.asElementDecl()) + ": Processing element declaration");
		    	// note: the scope of the element is the complex type cType
				String elementName = elementDecl.getName();
				if ( elementName == null) {
					log.warn(
							LogUtils.toLogName(cType) + ": Anonymous element declaration in model group ignored");
					continue;
				}
				// check whether the element has been inherited from superclass
				// if yes, keep only roperty from superclass.				
				if (null != cType && isInherited(cType, elementName)) {
				} else {
					String systemId = elementDecl.getLocator().getSystemId();
					ontModel = this.getOntModel(systemId);
					
				    XSType elementType = elementDecl.getType();
				    String propertyUri = getUri(elementDecl, elementType);		
				    Locator typeLocator = elementType.getLocator();
					if (typeLocator != null) {
						String typeSystemId = typeLocator.getSystemId();
						if (this.xsdCollection.isSelectedSchema(typeSystemId) || this.options.isGenerateImportedStatements()) {
							// ontology will be generated for file...
						} else {
							// element type from non-selected schema file, ignore!
					    	log.debug(LogUtils.toLogName(elementType) 
					    			+ ": Element declaration from non-selected schema ignored");
							continue;
						}
					} 
					
					// get/create range for element
					Resource range = getPropertyRangeCreate(elementDecl, elementType, propertyUri);
				    
					if ( (elementType instanceof XSComplexType)) {
						log.debug(LogUtils.toLogName(elementType) + ": Get object property with uri " + propertyUri);
						property = getObjectPropertyCreate(elementType.asComplexType(), propertyUri);
					} else {
						log.debug(LogUtils.toLogName(elementType) + ": Get datatype property with uri " + propertyUri);
						property = getDatatypePropertyCreate(ontModel, propertyUri, elementType.asSimpleType(), elementName);
					}
					 // TODO handling of mixed and anonymous elements
					
					log.debug(LogUtils.toLogName(ontClass) + ": Creating restrictions for property " + propertyUri);
					
					if (range != null) {
						newResources.add(ontModel.createAllValuesFromRestriction(null, property, range));
					} else {
						newResources.add(ontModel.createMinCardinalityRestriction(null, property, 0));							
					}
				}
					
			} else if (childTerm.isModelGroup()) {
				XSModelGroup nestedMG = childTerm.asModelGroup();
				log.debug(nestedMG + ": Processing model group " + childTerm);
				isUnbounded = isUnbounded && (childParticle.getMaxOccurs() == -1);
				newResources = this.handleModelGroupProperty(newResources, null,
						nestedMG, isChoice, isUnbounded, ontClass);
			} else if (childTerm.isModelGroupDecl()) {
				XSModelGroupDecl decl = childTerm.asModelGroupDecl();
				log.debug(LogUtils.toLogName(decl) + ": Processing model group declaration" + childTerm); 				    
				XSModelGroup nestedMGDecl = decl.getModelGroup();
				isUnbounded = isUnbounded && (childParticle.getMaxOccurs() == -1);
				newResources = this.handleModelGroupProperty(newResources, null,
						nestedMGDecl, isChoice, isUnbounded, ontClass);
			} else if (childTerm.isWildcard()) {
				log.warn("Ignoring wildcard modelGroup term");
			} else {
				// should not happen
				log.warn("Unexpected modelgroup " + modelGroup);
			}
			
			if (property != null) {
				newResources = this.handleModelGroupPropertyRestrictions(newResources, childParticle, ontClass, property, isChoice, isUnbounded);						
			}
		} 	// end of for loop	
			
		List<OntClass> uniqueClasses = this.getUniqueResources(newResources);
		for (OntClass superClass : uniqueClasses) {
			// add superclass to the ontClass
			this.addSuperClass(ontClass, superClass);
		}		

		return newResources;
	}




	private List<OntClass> handleModelGroupPropertyRestrictions(List<OntClass> newResources,
			XSParticle childParticle, OntClass ontClass, Property property,
			boolean isChoice, boolean isUnbounded) {
		OntModel ontModel;
		String systemId = childParticle.getLocator().getSystemId();
		ontModel = this.getOntModel(systemId);
		
		// add cardinality restriction according to min and maxOccurs 
		// of the particle.
		log.debug(LogUtils.toLogName(childParticle) + ": Handling model group restrictions");
		// no restriction for unbounded choices
		if (!isChoice || !isUnbounded) {
			int min = childParticle.getMinOccurs();
			int max = childParticle.getMaxOccurs();
			if (min == max && (min > 0 && min != -1)) {
				if (min==1 && isChoice) {
					newResources.add(ontModel.createMaxCardinalityRestriction(null, property, min));
				} else {
					newResources.add(ontModel.createCardinalityRestriction(null, property, min));							
				}
			} else {
				if (min > 0 && min != -1) {
					newResources.add(ontModel.createMinCardinalityRestriction(null, property, min));
				}
				if (max != -1) {
					newResources.add(ontModel.createMaxCardinalityRestriction(null, property, max));							
				}
			}
		} 
		return newResources;
	}


	


	private void handleParticleTermContentTypeProperty(XSComplexType cType,
			XSParticle particle, XSTerm term, OntClass ontClass) {	
		
		log.debug(LogUtils.toLogName(cType) + ": Processing particle term content type property " + term);

		
		if (term.isModelGroup()) {
			XSModelGroup modelGroup = term.asModelGroup();
		    boolean isChoice = modelGroup.getCompositor().equals(XSModelGroup.CHOICE);
		    boolean isUnbounded = particle.getMaxOccurs() == -1;
			List<OntClass> newResources = new ArrayList<OntClass>();	
			newResources = this.handleModelGroupProperty(newResources, cType, modelGroup,
					isChoice, isUnbounded, ontClass);
		} else {
			log.debug(LogUtils.toLogName(cType) + ": Unexpected term - not a model group: " + term);
		}
	    
	}




	private Resource handleSimpleContentTypeProperty(XSSimpleType sType, OntClass ontClass) {
		log.debug(LogUtils.toLogName(ontClass) + ": Processing simple content type property " + sType);
		Resource resource = null;
		Object o = null;
		if (sType.isList()) {
			XSListSimpleType listType = sType.asList();
			o = listType.getItemType();
		} else if (sType.isRestriction()) {
			XSRestrictionSimpleType restrictionType = sType.asRestriction();
			o = restrictionType.getSimpleBaseType();
		} else if (sType.isUnion()) {
			XSUnionSimpleType unionType = sType.asUnion();
			o = unionType.getBaseUnionType();
		} else  {
			log.warn(LogUtils.toLogName(sType) + ": Unexpected simple content type skipped");
		}

		if (sType.isRestriction()) {
			// TODO find way to handle restrictions?
			log.warn(LogUtils.toLogName(sType) + ": Restriction currently not handled!");
			return resource;
		}
		
		if (o != null) {
			
			OntModel ontModel = ontClass.getOntModel();
			String uri = this.getUri(sType);
			
			String systemId = sType.getLocator().getSystemId();
			if (this.xsdCollection.isSelectedSchema(systemId) || this.options.isGenerateImportedStatements()) {
				// ontology will be generated for file...
			} else {
				// simple type from non-selected schema file, ignore!
		    	log.debug(LogUtils.toLogName(sType) + ": Simple type from non-selected schema ignored");
				return null;
			}

			
			// TODO add sxml statement for simple content type property????.... no xsdName for type!
			resource = getDatatypePropertyCreate(ontModel, uri, (XSSimpleType) o, "XXX" );
			
		}
		return resource;
	}




	private boolean isInherited(XSComplexType cType, String localName) {
		XSType baseType = cType.getBaseType();
		
		if ( null == baseType ) {
			return false;
		}
		
		if (XmlUtils.isComplexTypeRoot(baseType)) {
			return false;
		}
		
		XSContentType contentType = cType.getContentType();
		if ( !(contentType instanceof XSParticle)) {
			return false;
		}
		
		XSParticle particle = contentType.asParticle(); 
		
		XSTerm term = particle.getTerm();
		
		if (term.isModelGroup()) {
			XSModelGroup modelGroup = term.asModelGroup();
			XSParticle[] particles = modelGroup.getChildren();
			
			for (XSParticle childParticle : particles) {
				XSTerm childTerm = childParticle.getTerm();
				if (childTerm.isElementDecl()) {
					XSElementDecl elementDecl = childTerm.asElementDecl();
			    	String elementName = elementDecl.getName();
			    	if (localName.equals(elementName)) {
			    		return true;
			    	}
				}

			}
		}
		return false;
	}




	private void rememberOntClass(OntClass cls) {
		if (cls != null) {
			String uri = cls.getURI();
			this.uri2Resource.put(uri, cls);
			this.uri2OntClass.put(uri, cls);
		}
	}


	private void rememberProperty(Property prop) {
		if (prop != null) {
			String uri = prop.getURI();
			this.uri2Resource.put(uri, prop);
			this.uri2Property.put(uri, prop);
		}
	}


	public void setBasePath(String basePath) {
		outBaseDir = basePath;
	}

	public void setGeneratorOptions(GeneratorOptions options) {
		this.options = options;
	}

	private void writeOntModels() {
		for (String systemId : this.xsdCollection.listSystemIds()) {
			log.debug("Writing OntModel " + this.xsdCollection.getFileName(systemId));
			OntModel ontModel = this.getOntModel(systemId);
			String baseUri = this.xsdCollection.getBaseUri(systemId);
			String filePath =  this.outBaseDir + File.separator + this.xsdCollection.getFileName(systemId);
			File file = new File(filePath);
			FileOutputStream fileOut;
			try {
				fileOut = new FileOutputStream(file);				
				RDFWriter writer = ontModel.getWriter(options.getSerializationLanguage());
				writer.setProperty("xmlbase", baseUri);
				writer.setProperty("showXMLDeclaration", "true");
				writer.write(ontModel.getBaseModel(), fileOut, baseUri);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		
	}
	

}
