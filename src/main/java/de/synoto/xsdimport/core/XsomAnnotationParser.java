/*
 * Turns the content of XSD annotation elements into one string result for the XSOM parser. Each
 * content handler it hands out appends the text found inside documentation elements to a result
 * stored on this parser object. It also records the language attribute of the most recently
 * started element. getResult joins the two, so text "Price" with language "en" comes back as
 * "Price@@en".
 */
package de.synoto.xsdimport.core;

import com.sun.xml.xsom.parser.AnnotationContext;
import com.sun.xml.xsom.parser.AnnotationParser;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XsomAnnotationParser extends AnnotationParser {
	private String lang ;
	private String result ;
	
	@Override
	public ContentHandler getContentHandler(AnnotationContext context, String parentElementName,
			ErrorHandler errorHandler, EntityResolver entityResolver) {
		// A fresh handler is made per call, but each one writes into this parser's result and lang
		// fields.
		return new DefaultHandlerExtension();
	}

	@Override
	public Object getResult(Object existing ) {
		if ( lang != null ) {
			return result + "@@" + lang;
		}
		return result;
	}
	
	/**
	 * This handler collects the text of documentation elements and
	 * the language of the last started element.
	 */
	private final class DefaultHandlerExtension extends DefaultHandler {
		boolean inDocumentation = false;
		
		public void characters(char[] ch, int start, int length) throws SAXException {
			if (inDocumentation) {
				if (result == null) result = "" ;
				result += new String(ch, start, length);
			}
		}
		
		public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
			if (localName.equals("documentation")) {
				inDocumentation = false;
			}
		}
		
		public void startElement(
				String namespaceURI, 
				String localName, 
				String qName, 
				Attributes atts) throws SAXException {

			if (localName.equals("documentation")) {
				inDocumentation = true ;
			}
			// Every started element overwrites lang, so an element with neither lang nor xml:lang
			// sets it back to null.
			String lang = atts.getValue("lang");
			if ( lang == null ) 
				lang = atts.getValue("xml:lang") ;
			XsomAnnotationParser.this.lang = lang ;
		}
		
	}
	
}
