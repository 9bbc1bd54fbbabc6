// Stand-in for the host's EMF resource settings: the options of the loads and saves under way (such as a
// migration) and the resource handlers registered at the stand-in point org.talend.core.runtime.resourceHandler.
package org.talend.commons.runtime.model.emf.provider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.emf.ecore.resource.Resource;
import org.talend.standin.Registry;

public final class EmfResourcesFactoryReader {

    public static final EmfResourcesFactoryReader INSTANCE = new EmfResourcesFactoryReader();

    private final Set<ResourceOption> saveOptions = new CopyOnWriteArraySet<>();

    private ResourceHandler[] handlers;

    private EmfResourcesFactoryReader() {
    }

    /** The options of a save of the resource: one entry for each option under way. */
    public Map<String, Object> getSaveOptions(Resource resource) {
        Map<String, Object> options = new HashMap<>();
        saveOptions.forEach(option -> options.put(option.getName(), true));
        return options;
    }

    public boolean existedSaveOption(ResourceOption option) {
        return saveOptions.contains(option);
    }

    public synchronized ResourceHandler[] getResourceHandlers() {
        if (handlers == null) {
            List<ResourceHandler> read = new ArrayList<>();
            for (IConfigurationElement element : Registry.get()
                    .getConfigurationElementsFor("org.talend.core.runtime.resourceHandler")) { //$NON-NLS-1$
                try {
                    read.add((ResourceHandler) element.createExecutableExtension("class")); //$NON-NLS-1$
                } catch (CoreException e) {
                    throw new IllegalStateException(e);
                }
            }
            handlers = read.toArray(new ResourceHandler[0]);
        }
        return handlers;
    }
}
