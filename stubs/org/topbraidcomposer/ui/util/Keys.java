/*
 * Stand-in for TopBraid Composer (not served in any registry):
 * only the member that the plug-in calls.
 */
package org.topbraidcomposer.ui.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Table;

public class Keys {

	/**
	 * Ctrl+A selects all rows of the table.
	 */
	public static void addKeySelectAllSupport(final Table table) {
		table.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if ((e.stateMask & SWT.CTRL) != 0 && e.keyCode == 'a') {
					table.selectAll();
				}
			}
		});
	}
}
