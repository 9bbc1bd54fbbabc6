// Stand-in for the host's service register: hands out the services that plugin.xml files register at the
// stand-in point org.talend.core.runtime.service, one instance of each, created on first use.
package org.talend.core;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.talend.standin.Registry;

public class GlobalServiceRegister {

    private static final GlobalServiceRegister DEFAULT = new GlobalServiceRegister();

    private final Map<Class<?>, IService> services = new HashMap<>();

    public static GlobalServiceRegister getDefault() {
        return DEFAULT;
    }

    private IConfigurationElement find(Class<?> klass) {
        for (IConfigurationElement element : Registry.get().getConfigurationElementsFor("org.talend.core.runtime.service")) { //$NON-NLS-1$
            if (klass.getName().equals(element.getAttribute("serviceId"))) { //$NON-NLS-1$
                return element;
            }
        }
        return null;
    }

    public boolean isServiceRegistered(Class<?> klass) {
        return find(klass) != null;
    }

    public synchronized <T extends IService> T getService(Class<T> klass) {
        IService service = services.get(klass);
        IConfigurationElement element = find(klass);
        if (service == null && element != null) {
            try {
                service = (IService) element.createExecutableExtension("class"); //$NON-NLS-1$
            } catch (CoreException e) {
                throw new IllegalStateException(e);
            }
            services.put(klass, service);
        }
        return klass.cast(service);
    }
}
