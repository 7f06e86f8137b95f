package de.synoto.xsdimport.plugin;

import de.synoto.xsdimport.utils.Log4JLogListener;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the plug-in: forwards the warnings and errors of the
 * Eclipse log to log4j while the plug-in runs.
 */
public class Activator extends AbstractUIPlugin {
    private Log4JLogListener logListener;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        logListener = new Log4JLogListener();
        Platform.addLogListener(logListener);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        Platform.removeLogListener(logListener);
        super.stop(context);
    }

    /**
     * The image descriptor of the image icons/&lt;name&gt;.png of the plug-in.
     * @param name the image's file name without extension
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor(String name) {
        return ImageDescriptor.createFromFile(Activator.class, "/icons/" + name + ".png");
    }
}
