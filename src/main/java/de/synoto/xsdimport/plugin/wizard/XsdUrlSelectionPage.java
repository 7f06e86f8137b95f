/*
 * Collects XML schema files picked from disk or typed in as URLs, parses each one into a single
 * shared schema collection, and lists both the added entries and the schemas the collection marks
 * as imported. The collection is created on the first add from whatever options are held at that
 * moment. Options set later do not reach it until resetDialogPage clears both the collection and
 * the options. Once one entry is listed, the page is complete and passes the collection to the
 * next page.
 */
package de.synoto.xsdimport.plugin.wizard;

import de.synoto.xsdimport.core.XsomSchemaCollection;
import de.synoto.xsdimport.plugin.Activator;
import de.synoto.xsdimport.plugin.CollectionOptions;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.topbraidcomposer.core.CorePlugin;

public class XsdUrlSelectionPage extends WizardPage {

	private static Log log = LogFactory.getLog(XsdUrlSelectionPage.class);

	/**
	 * One entry per add, in the order added; the same file added twice appears twice. Its item
	 * count alone decides whether the page can move on.
	 */
	private List listSelected;

	/**
	 * Rebuilt in full after every add, so it always reflects the collection's current imported
	 * schemas.
	 */
	private List listImported;

	/**
	 * Only the listed entries are counted here, not parse results, so an entry whose parse
	 * reported problems still enables Next.
	 */
	public boolean canFlipToNextPage() {
		if (listSelected.getItemCount() > 0)
			return true;
		return false;
	}

	/**
	 * Stays null until setCollectionOptions is called and is read only when the collection is
	 * first created.
	 */
	private CollectionOptions collectionOptions = null;
	private XsomSchemaCollection xsdCollection = null;
	
	/**
	 * Constructor for XsdUrlSelectionPage.
	 */
	public XsdUrlSelectionPage() {
		super(
				XsdUrlSelectionPage.class.getName(),
				"Select XML Schema File",
				Activator.getImageDescriptor("XSDImportWizardTitle"));
		setDescription("Select the XML schema files to process.");
		// Starts incomplete so that Next stays disabled until the first entry is added.
		setPageComplete(false);
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout(1, true);
		layout.verticalSpacing = 9;
		container.setLayout(layout);
		Label label = new Label(container, SWT.NULL);
		label.setText("URLs of selected XSD files:");
		listSelected = new List(container, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.heightHint = 200;
		data.minimumHeight = 200;
		data.widthHint = 300;
		data.minimumWidth = 300;
		listSelected.setLayoutData(data);

		// Add buttons
		Composite buttonRow = new Composite(container,  SWT.NONE);
		buttonRow.setLayout(new RowLayout());
		Button addFileButton = new Button(buttonRow, SWT.PUSH);
		addFileButton.setText("Add Files...");
		addFileButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Anything thrown while picking or parsing files is only printed to the error
				// stream; the user sees no dialog.
				try {
					addFilesDialog();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		});
		Button addURLButton = new Button(buttonRow, SWT.PUSH);
		addURLButton.setText("Add URL...");
		addURLButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addUrlDialog();
			}
		});

		label = new Label(container, SWT.NULL);
		label.setText("URLs of imported XSD files:");
		listImported = new List(container, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		data = new GridData(GridData.FILL_BOTH);
		data.heightHint = 200;
		data.minimumHeight = 200;
		data.widthHint = 300;
		data.minimumWidth = 300;
		listImported.setLayoutData(data);
		
		setControl(container);
		// On the first display the list is empty, so this only refreshes the wizard buttons.
		updateStatus();
	}

	private void updateStatus() {
		getWizard().getContainer().updateButtons();
		if ( listSelected.getItemCount() > 0 ) {
			setPageComplete(true);
			// The wizard's next page is cast to the mapping page, so a different page order would
			// fail here with a ClassCastException.
			XsdMappingPage mapPage = (XsdMappingPage) getNextPage();
			mapPage.setXsdCollection(xsdCollection);
		}
	}

	private void addFilesDialog() {
		if ( xsdCollection == null )
			xsdCollection = new XsomSchemaCollection(collectionOptions);

		FileDialog fileDialog = new FileDialog(getShell(), SWT.MULTI);
		fileDialog.setFilterExtensions(new String[] { "*.xsd" } );
		fileDialog.setFilterNames(new String[] { "XML Schema Files" } );

		String firstFile = fileDialog.open();
		if (firstFile != null) {
			// The dialog returns bare names relative to this folder, so each name is joined with
			// it before parsing and display.
			String fileFilterPath = fileDialog.getFilterPath();
			for (final String name : fileDialog.getFileNames()) {
				xsdCollection.parseFile(fileFilterPath, name);
				// Check for parse problems
				try {
					File file = new File(fileFilterPath, name);
					// The URL is built only for the log and the dialog text; a malformed one just
					// skips the problem report.
					showParseProblem(file.toURL());
				} catch (MalformedURLException ex) {
					// ignore this
				}
				// Files are shown as plain paths, for example folder + separator + a.xsd, while
				// typed entries are shown as URL text.
				updateDisplay(fileFilterPath + File.separator + name);
				// Check if we can enable the next button now.
				updateStatus();
			}
		}
	}

	private void addUrl(URL url) {
		if ( xsdCollection == null )
			xsdCollection = new XsomSchemaCollection(collectionOptions);
		xsdCollection.parseURL(url);
		showParseProblem(url);
		updateDisplay(url.toString());
		// Check if we can enable the next button now.
		updateStatus();
	}

	/**
	 * The collection's parse problem count is checked right after each parse; each problem text is
	 * logged as a warning, and a modal dialog blocks until it is closed.
	 */
	private void showParseProblem(URL url) {
		if (xsdCollection.getParseProblemCount() > 0) {
			log.error("Error parsing URL " + url);
			java.util.List<String> problems = xsdCollection.getParseProblems();
			for ( String problem : problems ) {
				log.warn(problem);
			}
			MessageDialog messageDialog = new MessageDialog(getShell(), "Error", null,
					"Error parsing URL " + url + ". See the error log for details", MessageDialog.ERROR,
					new String[] { "Ok" }, 0);
			messageDialog.open();
		}
	}

	private void addUrlDialog() {
		Shell shell = getShell();
		InputDialog dialog = new InputDialog(shell,
				"Enter URL...",
				"Please enter the URL of an XSD file:",
				"http://",
				null);
        if (dialog.open() == Window.OK) {
			String urlString = dialog.getValue();
			try {
				// A malformed URL and any exception thrown while parsing are both reported through
				// showError, and nothing is added to the lists.
				URL url = new URL(urlString);
				addUrl(url);
			} catch (Exception ex) {
				showError(ex);
				return;
			}
        }
	}

	private void showError(Throwable t) {
    	CorePlugin.showUserError("Failed to parse XSD document", t);
	}

	private void updateDisplay(String id) {
		listSelected.add(id);
		// One added schema can pull in several imports, so the list is cleared and refilled from
		// every system id rather than extended.
		listImported.removeAll();
		for (String systemId : xsdCollection.listSystemIds() ) {
			if ( xsdCollection.isImportedSchema(systemId) )
				listImported.add(systemId);
		}
	}
	
	/**
	 * After a reset, the options must be set again before the next add, or the new collection is
	 * built with null options.
	 */
	public void resetDialogPage() {
		xsdCollection = null;
		collectionOptions = null;
		listSelected.removeAll();
		listImported.removeAll();
		setPageComplete(false);
	}
	
	public void setCollectionOptions(CollectionOptions options) {
		collectionOptions = options;
	}
	
}
