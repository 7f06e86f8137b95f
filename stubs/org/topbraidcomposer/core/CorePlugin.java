/*
 * Stand-in for TopBraid Composer (not served in any registry):
 * only the member that the plug-in calls.
 */
package org.topbraidcomposer.core;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class CorePlugin {

	private static Log log = LogFactory.getLog(CorePlugin.class);

	/**
	 * Logs the message and the throwable and shows both messages in an error
	 * dialog. Must be called on the UI thread.
	 */
	public static void showUserError(String message, Throwable t) {
		log.error(message, t);
		MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error",
				message + "\n\n" + t.getMessage());
	}
}
