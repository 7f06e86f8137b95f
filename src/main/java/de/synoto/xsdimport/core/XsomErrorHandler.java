/*
 * Collects SAX parse problems as "SaxParse: message [systemId]" strings and logs each one. Errors
 * and fatal errors go into one list and warnings into another. None of the callbacks rethrow, so
 * reporting never itself aborts a parse, and callers read the lists afterwards.
 */
package de.synoto.xsdimport.core;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XsomErrorHandler implements ErrorHandler {
		
	private static Log log = LogFactory.getLog(XsomErrorHandler.class) ;
	private List<String> errors = new ArrayList<String>();
	private List<String> warnings = new ArrayList<String>();
	
	public void error(SAXParseException exception) throws SAXException {
		String msg = getProblemString(exception) ;
		errors.add(msg);
		log.error(msg) ;
	}
	
	/**
	 * Once recorded, fatal errors cannot be told apart from ordinary errors.
	 */
	public void fatalError(SAXParseException exception) throws SAXException {
		String msg = getProblemString(exception) ;
		errors.add(msg);
		log.error(msg) ;
	}
	
	public void warning(SAXParseException exception) throws SAXException {
		String msg = getProblemString(exception) ;
		warnings.add(msg) ;
		log.warn(msg) ;
	}
	
	public List<String> listErrors() {
		// Returns the live list, so problems reported later keep appearing in it.
		return errors ;
	}
	
	public List<String> listWarnings() {
		return warnings ;
	}
	
	public List<String> listProblems() {
		// Builds a new list on each call, with errors first and then warnings.
		List<String> problems = new ArrayList<String>() ;
		problems.addAll(errors) ;
		problems.addAll(warnings) ;
		return problems ;
	}
	
	private String getProblemString(SAXParseException exception) {
		String msg = "SaxParse: " + exception.getMessage() + " [" + 
				exception.getSystemId() + "]" ;
		return msg ;
	}
	
}
