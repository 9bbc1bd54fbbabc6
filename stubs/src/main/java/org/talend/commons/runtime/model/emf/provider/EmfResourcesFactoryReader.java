// Stand-in for the host's EMF resource settings: the options of the loads and saves under way (such as a
// migration) and the resource handlers registered at the stand-in point org.talend.core.runtime.resourceHandler,
// which the save options have called around each save.
package org.talend.commons.runtime.model.emf.provider;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.talend.standin.Registry;

public final class EmfResourcesFactoryReader {

    public static final EmfResourcesFactoryReader INSTANCE = new EmfResourcesFactoryReader();

    private final Set<ResourceOption> saveOptions = new CopyOnWriteArraySet<>();

    private ResourceHandler[] handlers;

    private EmfResourcesFactoryReader() {
    }

    /** The options of a save of the resource: one entry for each option under way, and the registered handlers. */
    public Map<String, Object> getSaveOptions(Resource resource) {
        Map<String, Object> options = new HashMap<>();
        saveOptions.forEach(option -> options.put(option.getName(), true));
        options.put(XMLResource.OPTION_RESOURCE_HANDLER, new XMLResource.ResourceHandler() {

            @Override
            public void preLoad(XMLResource res, InputStream in, Map<?, ?> loadOptions) {
                for (ResourceHandler handler : getResourceHandlers()) {
                    handler.preLoad(res, in, loadOptions);
                }
            }

            @Override
            public void postLoad(XMLResource res, InputStream in, Map<?, ?> loadOptions) {
                for (ResourceHandler handler : getResourceHandlers()) {
                    handler.postLoad(res, in, loadOptions);
                }
            }

            @Override
            public void preSave(XMLResource res, OutputStream out, Map<?, ?> options) {
                for (ResourceHandler handler : getResourceHandlers()) {
                    handler.preSave(res, out, options);
                }
            }

            @Override
            public void postSave(XMLResource res, OutputStream out, Map<?, ?> options) {
                for (ResourceHandler handler : getResourceHandlers()) {
                    handler.postSave(res, out, options);
                }
            }
        });
        return options;
    }

    public boolean existedSaveOption(ResourceOption option) {
        return saveOptions.contains(option);
    }

    /** An option of the loads or saves under way (the stand-in keeps one set for both). */
    public boolean existedOption(ResourceOption option) {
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
