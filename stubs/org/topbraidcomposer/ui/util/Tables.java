/*
 * Stand-in for TopBraid Composer (not served in any registry):
 * only the member that the plug-in calls.
 */
package org.topbraidcomposer.ui.util;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class Tables {

	/**
	 * When the table is resized, its columns fill it again in the proportions
	 * that its TableLayout gave them from their weights.
	 */
	public static void addColumnWidthsUpdater(final Table table) {
		table.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				TableColumn[] columns = table.getColumns();
				int total = 0;
				for (TableColumn column : columns) {
					total += column.getWidth();
				}
				int width = table.getClientArea().width;
				if (total > 0 && width > 1) {
					for (TableColumn column : columns) {
						column.setWidth(column.getWidth() * width / total);
					}
				}
			}
		});
	}
}
