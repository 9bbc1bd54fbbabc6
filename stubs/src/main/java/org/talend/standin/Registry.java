// Stand-in for the extension registry that the host's OSGi framework builds: it reads every plugin.xml on the
// class path (fully qualified point ids) and becomes the registry that Platform.getExtensionRegistry() returns.
package org.talend.standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

public final class Registry {

    private static IExtensionRegistry registry;

    private Registry() {
    }

    public static synchronized IExtensionRegistry get() {
        if (registry == null) {
            Object token = new Object();
            IExtensionRegistry built = RegistryFactory.createRegistry(null, token, null);
            try {
                for (URL url : Collections.list(Registry.class.getClassLoader().getResources("plugin.xml"))) { //$NON-NLS-1$
                    try (InputStream in = url.openStream()) {
                        built.addContribution(in, ContributorFactorySimple.createContributor(url.toString()), false,
                                url.toString(), null, token);
                    }
                }
                RegistryFactory.setDefaultRegistryProvider(() -> built);
            } catch (IOException | org.eclipse.core.runtime.CoreException e) {
                throw new IllegalStateException(e);
            }
            registry = built;
        }
        return registry;
    }
}
