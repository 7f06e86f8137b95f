/*
 * Does the workbench's part, and no more: no Eclipse workbench runs here, so this
 * example opens the import wizard in a WizardDialog as File > Import would, with
 * the folder given as the first argument selected in the workspace (or nothing
 * selected when no folder is given).
 */
package de.synoto.xsdimport.example;

import de.synoto.xsdimport.plugin.wizard.XsdWizard;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class XsdImportExample {

	public static void main(String[] args) {
		Display display = new Display();
		Shell shell = new Shell(display);
		XsdWizard wizard = new XsdWizard();
		IStructuredSelection selection = StructuredSelection.EMPTY;
		if (args.length > 0) {
			selection = new StructuredSelection(toContainer(new File(args[0])));
		}
		wizard.init(null, selection);
		new WizardDialog(shell, wizard).open();
		display.dispose();
	}

	/**
	 * The folder as the workspace's container: it answers its location, as the
	 * workspace would, and nothing else.
	 */
	public static IContainer toContainer(final File folder) {
		return (IContainer) Proxy.newProxyInstance(IContainer.class.getClassLoader(),
				new Class<?>[] { IContainer.class }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				if (method.getName().equals("getLocation")) {
					return new Path(folder.getAbsolutePath());
				}
				if (method.getName().equals("equals")) {
					return proxy == args[0];
				}
				if (method.getName().equals("hashCode")) {
					return System.identityHashCode(proxy);
				}
				return method.getName().equals("toString") ? folder.toString() : null;
			}
		});
	}
}
