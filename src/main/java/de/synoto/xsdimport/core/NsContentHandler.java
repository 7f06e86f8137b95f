package de.synoto.xsdimport.core;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/***
 * <p>
 * A SaxContentHandler to retrieve defined namespaces with prefixes from a xml document.
 * Only the first prefix found for a namespace is kept.
 * </p>
 */
public class NsContentHandler extends DefaultHandler {

	private static Log log = LogFactory.getLog(NsContentHandler.class) ;
	
	private Map<String,String> ns2Prefix = new HashMap<String, String>();
	
	@Override
	public void startDocument() {
		// The map is replaced rather than cleared, so a reused handler starts each document empty
		// and a map returned earlier by getNamespaces stays unchanged.
		ns2Prefix = new HashMap<String, String>();
	}	
	
	@Override
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
		// Only the first prefix declared for a URI is kept; later declarations of the same URI are
		// ignored. SAX reports the default namespace with the prefix "".
		if (! ns2Prefix.containsKey(uri)) {
			ns2Prefix.put(uri, prefix) ;
			log.debug("Found prefix " + prefix + " for uri " + uri) ;
		}
	}
	
	public Map<String,String> getNamespaces() {
		return ns2Prefix;
	}

}
