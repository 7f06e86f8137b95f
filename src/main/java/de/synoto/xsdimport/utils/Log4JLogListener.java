/*
 * Passes Eclipse runtime log events on to log4j. Each WARNING or ERROR status becomes a warn or
 * error line with its message and code, and any attached exception is logged as the throwable.
 * Other severities are ignored.
 */
package de.synoto.xsdimport.utils;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;

/**
 * Forwards warning and error log entries to log4j.
 */
public class Log4JLogListener implements ILogListener {
	private static final Logger LOGGER = Logger.getLogger(Log4JLogListener.class);

	public void logging(IStatus status, String plugin) {
		if( status.getSeverity() == IStatus.WARNING ) {
			// Each severity has two branches so that a stack trace is logged only when the status
			// carries an exception.
			if( status.getException() == null ) {
				LOGGER.warn( "Log4JLogListener.logging(...): "
						+ status.getMessage()
						+ " (code " + status.getCode() + ")" );
			}
			else {
				LOGGER.warn( "Log4JLogListener.logging(...): "
						+ status.getMessage()
						+ " (code " + status.getCode() + ")",
						status.getException() );
			}
		}
		else if( status.getSeverity() == IStatus.ERROR ) {
			if( status.getException() == null ) {
				LOGGER.error( "Log4JLogListener.logging(...): "
						+ status.getMessage()
						+ " (code " + status.getCode() + ")" );
			}
			else {
				LOGGER.error( "Log4JLogListener.logging(...): "
						+ status.getMessage()
						+ " (code " + status.getCode() + ")",
						status.getException() );
			}
		}
	}
}
