// Stand-in for the host's extension reader: reads the elements of one extension point of a plug-in and hands each to
// readElement.
package org.talend.commons.runtime.extension;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ISafeRunnable;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.standin.Registry;

public abstract class ExtensionRegistryReader {

    private final String pointId;

    protected ExtensionRegistryReader(String pluginId, String extensionPoint) {
        this.pointId = pluginId + '.' + extensionPoint;
    }

    protected void readRegistry() {
        for (IConfigurationElement element : Registry.get().getConfigurationElementsFor(pointId)) {
            readElement(element);
        }
    }

    protected abstract boolean readElement(IConfigurationElement element);

    /** A reading step whose failure is logged without stopping the others. */
    protected abstract class RegistrySafeRunnable implements ISafeRunnable {

        @Override
        public void handleException(Throwable exception) {
            ExceptionHandler.process(exception);
        }
    }
}
