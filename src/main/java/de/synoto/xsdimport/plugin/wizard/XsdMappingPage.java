/*
 * Wizard page that shows one table row per system id of a schema collection and lets the user edit
 * each row's namespace, prefix and file name in place. The content provider lists the ids from the
 * collection, the label provider reads each cell's text back from it, and the cell modifier writes
 * edits into it after rejecting a value already held by another row. Nothing is cached in the
 * table: every refresh reads the collection again. createControl must run before setXsdCollection,
 * since the latter feeds the viewer built there.
 */
package de.synoto.xsdimport.plugin.wizard;

import de.synoto.xsdimport.core.XsomSchemaCollection;
import de.synoto.xsdimport.plugin.Activator;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.topbraidcomposer.ui.util.Keys;
import org.topbraidcomposer.ui.util.Tables;

public class XsdMappingPage extends WizardPage {
    /**
     * Column property names and their indices; each name must sit at the same position as its
     * column header, cell editor and label provider branch, or edits land in the wrong column.
     */
    private static final String NAMESPACE = "Namespace";
    private static final int NAMESPACECOL = 0;
    private static final String PREFIX = "Prefix";
    private static final int PREFIXCOL = 1;
    private static final String FILENAME = "FileName";
    private static final int FILENAMECOL = 2;
    /**
     * Set only through setXsdCollection; the content provider, label provider and cell modifier
     * all dereference it, so the table must not be refreshed while it is null.
     */
    private XsomSchemaCollection xsdCollection;
    private MappingLabelProvider labelProvider;
    private TableViewer tableViewer;

    public XsdMappingPage() {
        super(XsdMappingPage.class.getName(),
                "Xsd Mapping",
                Activator.getImageDescriptor("XSDImportWizardTitle"));
        setDescription("Define prefixes, file names and namespaces for the ontologies");
    }

    @Override
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout(1, true);
        layout.verticalSpacing = 9;
        container.setLayout(layout);

        // Add some controls like in an ordinary JFace Wizard...
        Label label = new Label(container, SWT.NULL);
        label.setText("Configure prefixes and file names");

        tableViewer = new TableViewer(container);
        tableViewer.setContentProvider(new IStructuredContentProvider() {
            @Override
            public void dispose() {
            }
            @Override
            public Object[] getElements(Object inputElement) {
                // Each system id string becomes one row element; the label provider and cell
                // modifier cast elements back to String, so rows must stay plain ids.
                return xsdCollection.listSystemIds().toArray();
            }
            @Override
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            }
        });
        labelProvider = new MappingLabelProvider();
        tableViewer.setLabelProvider(labelProvider);


        // Fill both directions but keep at least 300 by 200 so the table stays usable in a small
        // dialog.
        GridData data = new GridData(GridData.FILL_BOTH);
        data.heightHint = 200;
        data.minimumHeight = 200;
        data.widthHint = 300;
        data.minimumWidth = 300;

        final Table table = tableViewer.getTable();
        table.setLayoutData(data);
        // Make column headers visible
        table.setHeaderVisible(true);
        // Makes lines visible
        table.setLinesVisible(true);

        // Weights 60, 60 and 40 out of 160 give namespace and prefix 3/8 of the width each and
        // file name 1/4; the true flag lets the user resize each column.
        TableLayout tableLayout = new TableLayout();

        TableColumn col = new TableColumn(table, SWT.LEFT);
        col.setText(NAMESPACE);
        tableLayout.addColumnData(new ColumnWeightData(60, true));

        col = new TableColumn(table, SWT.LEFT);
        col.setText(PREFIX);
        tableLayout.addColumnData(new ColumnWeightData(60, true));

        col = new TableColumn(table, SWT.LEFT);
        col.setText("File Name");
        tableLayout.addColumnData(new ColumnWeightData(40, true));

        table.setLayout(tableLayout);

        Tables.addColumnWidthsUpdater(table);

        Keys.addKeySelectAllSupport(table);

        // Now the column editing
        tableViewer.setCellModifier(new ICellModifier() {
            @Override
            public boolean canModify(Object element, String property) {
                // Every cell of every row is editable; duplicate checks happen in modify instead.
                return true;
            }

            @Override
            public Object getValue(Object element, String property) {
                // Here the viewer passes the row element, the system id, so the label provider can
                // supply the current value to the editor.
                if ( property.equals(FILENAME) ) {
                    return labelProvider.getColumnText(element, FILENAMECOL);
                }
                else if ( property.equals(PREFIX) ) {
                    return labelProvider.getColumnText(element, PREFIXCOL);
                }
                else if ( property.equals(NAMESPACE) ) {
                    return labelProvider.getColumnText(element, NAMESPACECOL);
                }
                return null;
            }

            @Override
            public void modify(Object element, String property, Object value) {
                // Unlike getValue, modify receives the TableItem, so the system id is taken from
                // its data; a null value from the editor stores nothing.
                if ( value != null && element instanceof TableItem ) {
                    TableItem item = (TableItem) element;
                    String systemId = (String) item.getData();
                    if ( property.equals(FILENAME) ) {
                        String fileName = (String) value;
                        // A file name already in use is rejected unless it is this row's own
                        // current name. Example: row A holds a.owl and row B holds b.owl; typing
                        // a.owl in A passes and is stored again, while typing b.owl in A shows the
                        // error and returns before anything changes.
                        if ( xsdCollection.hasFileName(fileName) &&
                                !xsdCollection.getFileName(systemId).equals(fileName) ) {
                            MessageDialog messageDialog = new MessageDialog(
                                    getShell(),
                                    "Error",
                                    null,
                                    "This filename is already defined for another ontology",
                                    MessageDialog.ERROR,
                                    new String[] { "Ok" }, 0);
                            messageDialog.open();
                            return;
                        }
                        xsdCollection.setFileName(systemId, fileName);
                    }
                    else if ( property.equals(PREFIX) ) {
                        String prefix = (String) value;
                        // Same duplicate rule as for file names, applied to the prefixes of other
                        // rows.
                        if ( xsdCollection.hasPrefix(prefix) &&
                             !xsdCollection.getPrefixForId(systemId).equals(prefix) ) {
                            MessageDialog messageDialog = new MessageDialog(
                                    getShell(),
                                    "Error",
                                    null,
                                    "This prefix is already defined for another model",
                                    MessageDialog.ERROR,
                                    new String[] { "Ok" }, 0);
                            messageDialog.open();
                            return;
                        }
                        xsdCollection.setPrefixForId(systemId, prefix);
                    }
                    else {
                        // Capture the row's prefix first so it can be registered for the new
                        // namespace after setNamespace.
                        String prefix = xsdCollection.getPrefixForId(systemId);
                        String nsFromDlg = (String) value;
                        // Any property other than file name or prefix is treated as the namespace;
                        // a namespace used by another row is rejected, while re-entering the row's
                        // own passes.
                        if ( xsdCollection.hasNamespace(nsFromDlg) &&
                             !xsdCollection.getNamespace(systemId).equals(nsFromDlg) ) {
                            MessageDialog messageDialog = new MessageDialog(
                                    getShell(),
                                    "Error",
                                    null,
                                    "This namespace is already defined for another model",
                                    MessageDialog.ERROR,
                                    new String[] { "Ok" }, 0);
                            messageDialog.open();
                            return;
                        }
                        xsdCollection.setNamespace(systemId, nsFromDlg);
                        xsdCollection.setPrefix(nsFromDlg, prefix);
                    }
                    // Refresh just this row so its three cells are re-read from the collection;
                    // rejected edits return earlier and leave the row as it was.
                    tableViewer.refresh(systemId);
                }
            }

        });

        // Use predefined cell editors
        TextCellEditor fileNameEditor = new TextCellEditor(table);
        TextCellEditor prefixEditor = new TextCellEditor(table);
        TextCellEditor namespaceEditor = new TextCellEditor(table);
        // Editors are given in column order, namespace, prefix, file name, matching the column
        // properties on the next line and the header order above.
        tableViewer.setCellEditors(new CellEditor[] { namespaceEditor, prefixEditor, fileNameEditor });
        tableViewer.setColumnProperties(new String[] { NAMESPACE, PREFIX, FILENAME });

        // Required to avoid an error in the system
        setControl(container);
    }


    private class MappingLabelProvider extends LabelProvider implements ITableLabelProvider {
        @Override
        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }
        @Override
        public String getColumnText(Object element, int columnIndex) {
            // Elements are system id strings, and each column's text is fetched live from the
            // collection rather than stored.
            String systemId = (String) element;
            if ( columnIndex == FILENAMECOL ) {
                String fileName = xsdCollection.getFileName(systemId);
                return fileName;
            }
            else if ( columnIndex == PREFIXCOL ) {
                String prefix = xsdCollection.getPrefixForId(systemId);
                return prefix;
            }
            else if ( columnIndex == NAMESPACECOL ) {
                String namespace = xsdCollection.getNamespace(systemId);
                return namespace;
            }
            // Only reached for an index outside the three known columns.
            return "XXX";
        }
    }


    public XsomSchemaCollection getXsdCollection() {
        return xsdCollection;
    }

    /**
     * Drops the collection reference but leaves the viewer's input as is, so setXsdCollection is
     * needed before the table is refreshed again.
     */
    public void resetDialogPage() {
        xsdCollection = null;
    }

    /**
     * Assigns the field before setInput, because setting the input makes the viewer call
     * getElements, which reads the field.
     */
    public void setXsdCollection(XsomSchemaCollection xsdCollection) {
        this.xsdCollection = xsdCollection;
        tableViewer.setInput(xsdCollection);
    }



}
