package de.synoto.xsdimport.plugin.wizard;

import de.synoto.xsdimport.core.Xsd2Owl;
import de.synoto.xsdimport.core.XsomSchemaCollection;
import de.synoto.xsdimport.plugin.Activator;
import de.synoto.xsdimport.plugin.GeneratorOptions;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.topbraidcomposer.core.CorePlugin;

/**
 * Import wizard that converts the selected XML schema files and writes the
 * generated output into the container selected in the workspace.
 */
public class XsdWizard extends Wizard implements IImportWizard {

	/**
	 * Target for the generated output; stays null unless the first selected element is a resource.
	 */
	private IContainer container;

	private XsdOptionsPage optionsPage;

	private XsdUrlSelectionPage urlSelectionPage;

	private XsdMappingPage mappingPage;

	public XsdWizard() {
		super();
		setNeedsProgressMonitor(true);
	}
	
	/**
	 * Output goes under the container's file system location; any failure is wrapped in a
	 * CoreException carrying the plugin id.
	 */
	private void doFinish(IProgressMonitor monitor, XsomSchemaCollection xsdCollection, GeneratorOptions generatorOptions)
			throws CoreException {
		try {
			Xsd2Owl xsd2Owl = new Xsd2Owl();
			xsd2Owl.setBasePath(container.getLocation().toString());
			xsd2Owl.setGeneratorOptions(generatorOptions);
			xsd2Owl.generate(xsdCollection);
		}
		catch ( Exception e ) {
			e.printStackTrace();
			throw new CoreException(new Status(IStatus.ERROR, "de.synoto.xsdimport.plugin", IStatus.ERROR, "Conversion failed!",  e));
		}
	}

	/**
	 * This method is called when 'Finish' button is pressed in the wizard. 
	 * We will create an operation and run it using wizard as execution context.
	 */
	public boolean performFinish() {
		IRunnableWithProgress op = new IRunnableWithProgress() {
			
			final GeneratorOptions generatorOptions;

			final XsomSchemaCollection xsdCollection;

			{
				generatorOptions = optionsPage.getGeneratorOptions();
				xsdCollection = mappingPage.getXsdCollection();
			}

			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException {
				try {
					doFinish(monitor, xsdCollection, generatorOptions);
				} catch (CoreException e) {
					// run may only throw InvocationTargetException, so the CoreException is
					// wrapped and unwrapped again in performFinish.
					throw new InvocationTargetException(e);
				} finally {
					monitor.done();
				}
			}
		};
		try {
			// Forked and not cancelable, so the InterruptedException branch does not come from the
			// user cancelling.
			getContainer().run(true, false, op);
		} catch (InterruptedException e) {
			// Returning false keeps the wizard open.
			return false;
		} catch (InvocationTargetException e) {
			Throwable realException = e.getTargetException();
			if ( realException == null )
				realException = e;
			CorePlugin.showUserError("Could not import XML Schema", realException);
			return false;
		}
		return true;
	}

	/**
	 * We will accept the selection in the workbench to see if we can initialise from it.
	 * 
	 * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
	 */
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// We extract the target container from the selection
		if ( selection != null && !selection.isEmpty()) {
			// Only the first element counts; a selected file resolves to its parent folder.
			Object obj = selection.getFirstElement();
			if ( obj instanceof IResource ) {
				if ( obj instanceof IContainer ) {
					container = (IContainer) obj;
				}
				else {
					container = ((IResource) obj).getParent();
				}
			}
		}
	}

	/**
	 * Adding the page to the wizard.
	 */
	public void addPages() {
		// Page order matters because XsdUrlSelectionPage casts its next page to XsdMappingPage.
		if ( container != null ) {
			optionsPage = new XsdOptionsPage();
			urlSelectionPage = new XsdUrlSelectionPage();
			mappingPage = new XsdMappingPage();
			addPage(optionsPage);
			addPage(urlSelectionPage);
			addPage(mappingPage);
		}
		else {
			// Without a target, the only page never completes, so Finish stays disabled.
			addPage(new WizardPage("wizardPage", "Import XML Schema Files", Activator.getImageDescriptor("XSDImportWizardTitle") ) {
				/**
				 * @see IDialogPage#createControl(Composite)
				 */
				public void createControl(Composite parent) {
					Label label = new Label(parent, SWT.NULL);
					label.setText("Please select a target project or folder first.");
					setControl(label);
					setPageComplete(false);
				}
			});
		}
	}
}
