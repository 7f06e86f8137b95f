/*
 * Wizard page whose check boxes and text fields let the user set collection and generator options.
 * createControl seeds every widget from freshly built CollectionOptions and GeneratorOptions, so
 * the page opens showing their defaults, and registers a page-changing listener on the dialog. The
 * two getters build new option objects from the widgets' current state each time they are called.
 * When the user moves forward from this page, the listener resets the next page and passes it such
 * a snapshot of the collection options.
 */
package de.synoto.xsdimport.plugin.wizard;

import de.synoto.xsdimport.plugin.Activator;
import de.synoto.xsdimport.plugin.CollectionOptions;
import de.synoto.xsdimport.plugin.GeneratorOptions;

import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This dialog page is used to configure several options for the generator and the
 * input collection.
 */
public class XsdOptionsPage extends WizardPage {
    /**
     * Widget references kept so the getters can read the user's choices; they are null until
     * createControl runs.
     */
    private Text commonNsText;
    private Button commonNsButton;
    private Text prefixPrefix;
    private Button generateImportedStatements;
    private Button addSxmlStatements;
    private Button toLowerCasePropertyName;
    private Button toUpperCaseClassName;
    private Button removeTrailingType;
    private Text datatypePropertyPrefix;
    private Text objectPropertyPrefix;

    public XsdOptionsPage() {
        super(XsdOptionsPage.class.getName(),
                "Xsd Options",
                Activator.getImageDescriptor("XSDImportWizardTitle"));
        setDescription("This wizard can be used to convert XML Schema into " +
                "OWL ontologies. Please define all options relevant for " +
                "the import process.");
    }

    @Override
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout(1, true);
        layout.verticalSpacing = 9;
        container.setLayout(layout);

        // Used only to read default values into the widgets; the options actually handed on are
        // rebuilt by getCollectionOptions.
        CollectionOptions collectionOptions = new CollectionOptions();

        Group collectionOptionsGroup = new Group(container, SWT.SHADOW_ETCHED_IN);
        GridData collectionOptionsGroupGD = new GridData(GridData.FILL_HORIZONTAL);
        collectionOptionsGroup.setLayoutData(collectionOptionsGroupGD);
        GridLayout collectionOptionsLayout = new GridLayout(1,true);
        collectionOptionsGroup.setLayout(collectionOptionsLayout);
        collectionOptionsGroup.setText("Collection Options");

        // Each widget's initial state mirrors the default of the matching option, so an untouched
        // page yields the same values as a new options object.
        commonNsButton = new Button(collectionOptionsGroup, SWT.CHECK);
        commonNsButton.setText("Set all namespaces to a common URI  base");
        commonNsButton.setSelection(collectionOptions.isUseCommonNs());

        Composite c = new Composite(collectionOptionsGroup, SWT.NULL);
        c.setLayout(new GridLayout(2, true));
        Label label = new Label(c, SWT.SINGLE);
        label.setText("Common namespace base:");
        commonNsText = new Text(c, SWT.SINGLE | SWT.BORDER);
        commonNsText.setText(collectionOptions.getCommonXmlNsBaseRoot());

        label = new Label(c, SWT.SINGLE);
        label.setText("Unknown prefixes start with:");
        prefixPrefix = new Text(c, SWT.SINGLE | SWT.BORDER);
        prefixPrefix.setText(collectionOptions.getDefaultPrefixPrefix());

        collectionOptionsGroup.pack();


        // Same role as the collection options above: a source of defaults for the generator
        // widgets.
        GeneratorOptions generatorOptions = new GeneratorOptions();

        Group generatorOptionsGroup = new Group(container, SWT.SHADOW_ETCHED_IN);
        GridData generatorOptionsGroupGD = new GridData(GridData.FILL_HORIZONTAL);
        generatorOptionsGroup.setLayoutData(generatorOptionsGroupGD);
        GridLayout generatorOptionsLayout = new GridLayout(1,true);
        generatorOptionsGroup.setLayout(generatorOptionsLayout);
        generatorOptionsGroup.setText("Generator Options");

        generateImportedStatements = new Button(generatorOptionsGroup, SWT.CHECK);
        generateImportedStatements.setText("Generate statements for indirect imports");
        generateImportedStatements.setSelection(generatorOptions.isGenerateImportedStatements());

        addSxmlStatements = new Button(generatorOptionsGroup, SWT.CHECK);
        addSxmlStatements.setText("Add Semantic XML statements");
        addSxmlStatements.setSelection(generatorOptions.isAddSxmlStatements());

        toLowerCasePropertyName = new Button(generatorOptionsGroup, SWT.CHECK);
        toLowerCasePropertyName.setText("Always create lowercase property names");
        toLowerCasePropertyName.setSelection(generatorOptions.isToLowerCasePropertyName());

        toUpperCaseClassName = new Button(generatorOptionsGroup, SWT.CHECK);
        toUpperCaseClassName.setText("Always create uppercase class names");
        toUpperCaseClassName.setSelection(generatorOptions.isToUpperCaseClassName());

        removeTrailingType = new Button(generatorOptionsGroup, SWT.CHECK);
        removeTrailingType.setText("Remove trailing \"Type\" from class names");
        removeTrailingType.setSelection(generatorOptions.isRemoveTrailingType());

        Composite c1 = new Composite(generatorOptionsGroup, SWT.NULL);
        c1.setLayout(new GridLayout(2, true));
        Label label1 = new Label(c1, SWT.SINGLE);
        label1.setText("Prefix of object property names:");
        objectPropertyPrefix = new Text(c1, SWT.SINGLE | SWT.BORDER);
        objectPropertyPrefix.setText(generatorOptions.getObjectPropertyPrefix());

        label1 = new Label(c1, SWT.SINGLE);
        label1.setText("Prefix of datatype property names:");
        datatypePropertyPrefix = new Text(c1, SWT.SINGLE | SWT.BORDER);
        datatypePropertyPrefix.setText(generatorOptions.getDatatypePropertyPrefix());

        // Required to avoid an error in the system
        setControl(container);

        // The cast requires the wizard to run in a WizardDialog, the class that offers
        // addPageChangingListener. The listener field is already set here, since field
        // initializers run during construction.
        IWizardContainer cont = getContainer();
        ((WizardDialog) cont).addPageChangingListener(listener);
    }

    /**
     * Returns a new object on each call, read from the widgets, so later edits on the page do not
     * change earlier results. A base typed without a trailing slash gets one appended by
     * setCommonXmlNsBaseRoot, while one ending in a slash is kept as typed.
     */
    public CollectionOptions getCollectionOptions() {
        CollectionOptions options = new CollectionOptions();
        options.setUseCommonNs(commonNsButton.getSelection());
        options.setCommonXmlNsBaseRoot(commonNsText.getText());
        options.setDefaultPrefixPrefix(prefixPrefix.getText());
        return options;
    }

    /**
     * Builds a new snapshot of the seven generator settings the page shows; the serialization
     * language has no widget and keeps its default.
     */
    public GeneratorOptions getGeneratorOptions() {
        GeneratorOptions options = new GeneratorOptions();
        options.setDatatypePropertyPrefix(datatypePropertyPrefix.getText());
        options.setObjectPropertyPrefix(objectPropertyPrefix.getText());
        options.setRemoveTrailingType(removeTrailingType.getSelection());
        options.setToUpperCaseClassName(toUpperCaseClassName.getSelection());
        options.setToLowerCasePropertyName(toLowerCasePropertyName.getSelection());
        options.setAddSxmlStatements(addSxmlStatements.getSelection());
        options.setGenerateImportedStatements(generateImportedStatements.getSelection());
        return options;
    }

    /**
     * Reacts only to forward moves: the current page must be this one and the target its next
     * page, so going back or jumping elsewhere leaves the next page untouched.
     */
    private IPageChangingListener listener = new IPageChangingListener() {
        @Override
        public void handlePageChanging(PageChangingEvent event) {
            if ( event.getCurrentPage() == XsdOptionsPage.this &&
                    event.getTargetPage() == getNextPage() ) {
                // The next page must be an XsdUrlSelectionPage; it is reset first and then given
                // the collection options read at this moment, so each forward move carries the
                // latest settings. Generator options are not passed here.
                XsdUrlSelectionPage urlSelection = (XsdUrlSelectionPage) getNextPage();
                urlSelection.resetDialogPage();
                urlSelection.setCollectionOptions(getCollectionOptions());
            }
        }
    };

}
