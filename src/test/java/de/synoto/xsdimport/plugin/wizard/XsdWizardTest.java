/*
 * Drives XsdWizard in a non-blocking WizardDialog on the default display, as the example opens it,
 * with a temporary folder as the selected container. Widgets are found by walking the control tree
 * and operated by sending SWT events to them. A modal dialog is answered by answer, which must be
 * scheduled before the press that opens the dialog, because that press only returns once the
 * dialog closes. The wizard's pages are reached in order: options, files, then mapping.
 */
package de.synoto.xsdimport.plugin.wizard;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import de.synoto.xsdimport.example.XsdImportExample;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Drives the wizard in a WizardDialog as the example opens it; needs a display.
 */
public class XsdWizardTest extends TestCase {

	private Display display;
	private Shell shell;

	protected void setUp() {
		display = Display.getDefault();
		shell = new Shell(display);
	}

	protected void tearDown() {
		shell.dispose();
	}

	private WizardDialog open(IStructuredSelection selection) {
		XsdWizard wizard = new XsdWizard();
		wizard.init(null, selection);
		WizardDialog dialog = new WizardDialog(shell, wizard);
		// Without this, open would run its own event loop until the dialog closed, and the test
		// would never get control back.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/** The widgets of the type in the control and below it, in order. */
	private static <T> List<T> find(Control control, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(control)) {
			found.add(type.cast(control));
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	private static Button button(Control control, String text) {
		for (Button button : find(control, Button.class)) {
			// Removes mnemonic markers, so "&Next >" matches "Next >".
			if (button.getText().replace("&", "").equals(text)) {
				return button;
			}
		}
		throw new AssertionError("no button " + text);
	}

	private static void press(Button button) {
		// Only calls the listeners; the widget's own state, such as a check box's selection, is
		// not changed.
		button.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Answers the modal dialog with the title once it is open: fills its text
	 * field with the value, if one is given, and presses the button.
	 */
	private void answer(final String title, final String value, final String buttonText) {
		// Runs in the modal dialog's event loop once the opening press blocks. It polls every 50
		// ms until a visible shell with the title exists, then fills its first Text field and
		// presses the button.
		display.timerExec(50, new Runnable() {
			public void run() {
				for (Shell dialogShell : display.getShells()) {
					if (title.equals(dialogShell.getText()) && dialogShell.isVisible()) {
						if (value != null) {
							find(dialogShell, Text.class).get(0).setText(value);
						}
						press(button(dialogShell, buttonText));
						return;
					}
				}
				display.timerExec(50, this);
			}
		});
	}

	/** Edits the cell as a user does: a click on it, the text, Enter. */
	private void edit(Table table, TableItem item, int column, String value) {
		// Handles pending events first, so the table is laid out and the cell bounds are real.
		while (display.readAndDispatch()) {
			// lay the page out
		}
		table.setSelection(item);
		Rectangle bounds = item.getBounds(column);
		Event click = new Event();
		// Clicks the middle of the cell; for bounds x 100 and width 80 the click lands at x 140.
		click.x = bounds.x + bounds.width / 2;
		click.y = bounds.y + bounds.height / 2;
		click.button = 1;
		click.count = 1;
		table.notifyListeners(SWT.MouseDown, click);
		// The open cell editor is the only visible Text inside the table, and DefaultSelection, as
		// Enter does, commits the value.
		for (Text text : find(table, Text.class)) {
			if (text.isVisible()) {
				text.setText(value);
				text.notifyListeners(SWT.DefaultSelection, new Event());
				return;
			}
		}
		fail("no cell editor opened");
	}

	public void testImportsSchemaIntoSelectedFolder() throws Exception {
		File outDir = Files.createTempDirectory("wizard").toFile();
		String orderUrl = new File("src/test/resources/order.xsd").toURI().toURL().toString();
		String addressUrl = new File("src/test/resources/address.xsd").toURI().toURL().toString();
		WizardDialog dialog = open(new StructuredSelection(XsdImportExample.toContainer(outDir)));
		Shell dialogShell = dialog.getShell();

		// options page: common namespace off
		Button commonNs = find(dialog.getCurrentPage().getControl(), Button.class).get(0);
		// The check box was found as the first button on the options page. setSelection is needed
		// because press does not toggle it.
		assertTrue(commonNs.getText().startsWith("Set all namespaces"));
		commonNs.setSelection(false);
		press(button(dialogShell, "Next >"));

		// file page: Add URL...
		Control filePage = dialog.getCurrentPage().getControl();
		// Next stays disabled until a schema is added.
		assertFalse(button(dialogShell, "Next >").isEnabled());
		answer("Enter URL...", orderUrl, "OK");
		press(button(filePage, "Add URL..."));
		List<org.eclipse.swt.widgets.List> lists = find(filePage, org.eclipse.swt.widgets.List.class);
		assertEquals(Arrays.asList(orderUrl), Arrays.asList(lists.get(0).getItems()));
		// The second list shows the schema that order.xsd imports.
		assertEquals(Arrays.asList(addressUrl), Arrays.asList(lists.get(1).getItems()));
		assertTrue(button(dialogShell, "Next >").isEnabled());
		press(button(dialogShell, "Next >"));

		// mapping page: a row for each schema; a used prefix is refused
		Table table = find(dialog.getCurrentPage().getControl(), Table.class).get(0);
		assertEquals(2, table.getItemCount());
		// The row order is not assumed: the row is chosen by the URL stored as its data.
		TableItem orderRow = table.getItem(0).getData().equals(orderUrl) ? table.getItem(0) : table.getItem(1);
		assertEquals("http://example.org/order#", orderRow.getText(0));
		assertEquals("ord", orderRow.getText(1));
		// The refusal opens a modal "Error" dialog inside edit, so the answer is scheduled first;
		// the prefix stays "ord".
		answer("Error", null, "Ok");
		edit(table, orderRow, 1, "adr");
		assertEquals("ord", orderRow.getText(1));
		edit(table, orderRow, 1, "o");
		assertEquals("o", orderRow.getText(1));

		press(button(dialogShell, "Finish"));
		assertTrue(dialogShell.isDisposed());
		assertTrue(new File(outDir, "address.owl").exists());
		Model model = ModelFactory.createDefaultModel();
		model.read(new File(outDir, "order.owl").toURI().toString());
		// The prefix entered in the table reaches the written file.
		assertEquals("http://example.org/order#", model.getNsPrefixURI("o"));
	}

	/**
	 * Going back to the options page is expected to empty the file lists and disable Next and
	 * Finish.
	 */
	public void testBackToOptionsPageResetsFiles() throws Exception {
		String orderUrl = new File("src/test/resources/order.xsd").toURI().toURL().toString();
		WizardDialog dialog = open(new StructuredSelection(XsdImportExample.toContainer(Files.createTempDirectory("wizard").toFile())));
		Shell dialogShell = dialog.getShell();
		press(button(dialogShell, "Next >"));
		Control filePage = dialog.getCurrentPage().getControl();
		answer("Enter URL...", orderUrl, "OK");
		press(button(filePage, "Add URL..."));
		press(button(dialogShell, "< Back"));
		press(button(dialogShell, "Next >"));
		// filePage was taken before going back, so the page's widgets are expected to be reused.
		for (org.eclipse.swt.widgets.List list : find(filePage, org.eclipse.swt.widgets.List.class)) {
			assertEquals(0, list.getItemCount());
		}
		assertFalse(button(dialogShell, "Next >").isEnabled());
		assertFalse(button(dialogShell, "Finish").isEnabled());
		dialog.close();
	}

	public void testNoFolderSelected() {
		WizardDialog dialog = open(StructuredSelection.EMPTY);
		// With nothing selected, the wizard has a single page that is only a label.
		assertEquals(1, dialog.getCurrentPage().getWizard().getPageCount());
		Label label = (Label) dialog.getCurrentPage().getControl();
		assertEquals("Please select a target project or folder first.", label.getText());
		assertFalse(button(dialog.getShell(), "Finish").isEnabled());
		dialog.close();
	}
}
