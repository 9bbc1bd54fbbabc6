// Stand-in for the OSGi framework's bundles: the plug-ins registered at the stand-in point org.talend.standin.bundle
// (their class path root is their bundle, their activator is started on first use) and the plug-ins installed in
// the studio's plugins/ folder. A bundle answers its entries, data files and context; FrameworkUtil finds a class's
// bundle by its class path root.
package org.talend.standin;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.osgi.service.datalocation.Location;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;
import org.osgi.framework.connect.FrameworkUtilHelper;

public class Bundles implements FrameworkUtilHelper {

    private static final Map<String, Bundle> BUNDLES = new LinkedHashMap<>();

    /** A bundle by symbolic name, started if it has an activator; null if no such plug-in is there. */
    public static synchronized Bundle get(String symbolicName) {
        Bundle bundle = BUNDLES.get(symbolicName);
        if (bundle != null) {
            return bundle;
        }
        for (IConfigurationElement element : Registry.get().getConfigurationElementsFor("org.talend.standin.bundle")) { //$NON-NLS-1$
            if (symbolicName.equals(element.getAttribute("symbolicName"))) { //$NON-NLS-1$
                try {
                    Class<?> activator = Class.forName(element.getAttribute("activator")); //$NON-NLS-1$
                    bundle = bundle(symbolicName, activator.getProtectionDomain().getCodeSource().getLocation());
                    BUNDLES.put(symbolicName, bundle);
                    ((BundleActivator) activator.getDeclaredConstructor().newInstance()).start(bundle.getBundleContext());
                    return bundle;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        File[] installed = new File(Studio.workspace(), "plugins").listFiles((dir, name) -> name.startsWith(symbolicName + '_')); //$NON-NLS-1$
        if (installed == null || installed.length == 0) {
            return null;
        }
        try {
            bundle = bundle(symbolicName, installed[0].toURI().toURL());
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
        BUNDLES.put(symbolicName, bundle);
        return bundle;
    }

    @Override
    public Optional<Bundle> getBundle(Class<?> type) {
        URL root = type.getProtectionDomain().getCodeSource().getLocation();
        for (IConfigurationElement element : Registry.get().getConfigurationElementsFor("org.talend.standin.bundle")) { //$NON-NLS-1$
            Bundle bundle = get(element.getAttribute("symbolicName")); //$NON-NLS-1$
            if (root.equals(bundle.getEntry("/"))) { //$NON-NLS-1$
                return Optional.of(bundle);
            }
        }
        return Optional.empty();
    }

    /** A location (install, configuration) at a folder. */
    public static Location location(File folder) {
        return (Location) Proxy.newProxyInstance(Bundles.class.getClassLoader(), new Class<?>[] { Location.class },
                (proxy, method, args) -> {
                    URL url = folder.toURI().toURL();
                    switch (method.getName()) {
                    case "getURL": //$NON-NLS-1$
                        return url;
                    case "getDataArea": //$NON-NLS-1$
                        return new URL(url, (String) args[0]);
                    default:
                        return standard(proxy, method, args, folder);
                    }
                });
    }

    private static Bundle bundle(String symbolicName, URL root) {
        URLClassLoader entries = new URLClassLoader(new URL[] { root }, null);
        BundleContext[] context = new BundleContext[1];
        Bundle bundle = (Bundle) Proxy.newProxyInstance(Bundles.class.getClassLoader(), new Class<?>[] { Bundle.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getSymbolicName": //$NON-NLS-1$
                        return symbolicName;
                    case "getEntry": //$NON-NLS-1$
                    case "getResource": //$NON-NLS-1$
                        String path = ((String) args[0]).replaceFirst("^/", ""); //$NON-NLS-1$ //$NON-NLS-2$
                        // Unlike OSGi, getResource reads only the bundle's own root, through a
                        // loader with no parent, so nothing comes from imported packages.
                        return path.isEmpty() ? root : entries.getResource(path);
                    case "getDataFile": //$NON-NLS-1$
                        File data = new File(Studio.configuration(), "org.eclipse.osgi/" + symbolicName + "/data"); //$NON-NLS-1$ //$NON-NLS-2$
                        data.mkdirs();
                        return new File(data, (String) args[0]);
                    case "getBundleContext": //$NON-NLS-1$
                        return context[0];
                    case "getState": //$NON-NLS-1$
                        // Every bundle reports ACTIVE and the empty version, where OSGi reports
                        // its lifecycle state and declared version.
                        return Bundle.ACTIVE;
                    case "getVersion": //$NON-NLS-1$
                        return Version.emptyVersion;
                    case "getLocation": //$NON-NLS-1$
                        return root.toString();
                    default:
                        return standard(proxy, method, args, symbolicName);
                    }
                });
        context[0] = (BundleContext) Proxy.newProxyInstance(Bundles.class.getClassLoader(),
                new Class<?>[] { BundleContext.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getBundle": //$NON-NLS-1$
                        // Any getBundle call with an argument, such as an id or location, gives
                        // null here, where OSGi looks that bundle up.
                        return args == null ? bundle : null;
                    case "getBundles": //$NON-NLS-1$
                        return BUNDLES.values().toArray(new Bundle[0]);
                    case "getProperty": //$NON-NLS-1$
                        return System.getProperty((String) args[0]);
                    default:
                        return standard(proxy, method, args, symbolicName + " context"); //$NON-NLS-1$
                    }
                });
        return bundle;
    }

    private static Object standard(Object proxy, Method method, Object[] args, Object name) {
        switch (method.getName()) {
        case "hashCode": //$NON-NLS-1$
            return System.identityHashCode(proxy);
        case "equals": //$NON-NLS-1$
            return proxy == args[0];
        case "toString": //$NON-NLS-1$
            return "stand-in " + name; //$NON-NLS-1$
        default:
            throw new UnsupportedOperationException("not in the stand-in studio: " + method); //$NON-NLS-1$
        }
    }
}
