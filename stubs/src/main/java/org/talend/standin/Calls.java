// Stand-in for the studio's callers of the plug-in's services and its logon: `call` takes a service from the
// register and calls one of its methods with plain arguments (a project folder, an item file, a component name
// become the project, URI or node the method takes); `login` opens a project folder and runs the registered login
// tasks in their order, then the project validation of the core service; `pom` has the registered project pom
// extensions update a project pom, as when the studio generates it; `token` gathers the registered token collectors'
// parts into the usage token; `track` runs a usage-tracking manager on a project as the studio does.
package org.talend.standin;

import java.io.File;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.maven.model.Model;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.apache.maven.model.io.xpp3.MavenXpp3Writer;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.IService;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.components.IComponent;
import org.talend.core.model.general.ConnectionBean;
import org.talend.core.model.general.Project;
import org.talend.core.model.process.INode;
import org.talend.core.pendo.AbstractPendoTrackManager;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.service.ICoreTisRuntimeService;
import org.talend.core.services.ICoreTisService;
import org.talend.core.ui.token.AbstractTokenCollector;
import org.talend.designer.maven.tools.extension.IProjectPomExtension;
import org.talend.login.AbstractLoginTask;
import org.talend.repository.ProjectManager;

import us.monoid.json.JSONObject;

final class Calls {

    private Calls() {
    }

    @SuppressWarnings("unchecked")
    static Object call(String serviceInterface, String methodName, String... values) throws Exception {
        IService service = GlobalServiceRegister.getDefault()
                .getService((Class<IService>) Class.forName(serviceInterface));
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == values.length) {
                Object[] arguments = new Object[values.length];
                for (int i = 0; i < values.length; i++) {
                    arguments[i] = convert(method.getParameterTypes()[i], values[i]);
                }
                try {
                    return method.invoke(service, arguments);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                }
            }
        }
        throw new IllegalArgumentException("no method " + methodName + " with " + values.length + " arguments"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    private static Object convert(Class<?> type, String value) throws Exception {
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(value);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(value);
        } else if (type == File.class) {
            return new File(value);
        } else if (type == URI.class) {
            return URI.createFileURI(new File(value).getAbsolutePath());
        } else if (type == Project.class) {
            return ProxyRepositoryFactory.getInstance().readProject(new File(value));
        } else if (type == IProgressMonitor.class) {
            return new NullProgressMonitor();
        } else if (type == INode.class) {
            return node(value);
        } else if (type == java.util.Set.class) {
            // a bundle list "name:version,name:version"
            java.util.Set<org.talend.configurator.common.model.BundleInfo> bundles = new java.util.HashSet<>();
            for (String bundle : value.split(",")) { //$NON-NLS-1$
                String[] nameVersion = bundle.split(":", 2); //$NON-NLS-1$
                bundles.add(new org.talend.configurator.common.model.BundleInfo(nameVersion[0], nameVersion[1]));
            }
            return bundles;
        }
        return value;
    }

    /** A node of the designer: a component of that name in no job. */
    private static INode node(String componentName) {
        IComponent component = (IComponent) java.lang.reflect.Proxy.newProxyInstance(Calls.class.getClassLoader(),
                new Class<?>[] { IComponent.class }, (proxy, method, args) -> "getName".equals(method.getName()) //$NON-NLS-1$
                        ? componentName : null);
        return (INode) java.lang.reflect.Proxy.newProxyInstance(Calls.class.getClassLoader(), new Class<?>[] { INode.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getComponent": //$NON-NLS-1$
                        return component;
                    case "getUniqueName": //$NON-NLS-1$
                        return componentName + "_1"; //$NON-NLS-1$
                    default:
                        return null;
                    }
                });
    }

    /**
     * Opens a project folder as the current project, with the connection of the settings standin.user,
     * standin.adminUrl (a remote repository's administration URL; none: a local repository) and standin.token (a
     * personal access token that the user logs on with in place of a password).
     */
    static Project open(File folder) throws PersistenceException {
        ConnectionBean connection = new ConnectionBean();
        connection.setUser(System.getProperty("standin.user", "user@company.com")); //$NON-NLS-1$ //$NON-NLS-2$
        connection.setUrl(System.getProperty("standin.adminUrl")); //$NON-NLS-1$
        connection.setPassword(System.getProperty("standin.token")); //$NON-NLS-1$
        connection.setToken(connection.getPassword() != null);
        ProxyRepositoryFactory.getInstance().setRepositoryContext(new RepositoryContext(connection));
        Project project = ProxyRepositoryFactory.getInstance().readProject(folder);
        ProjectManager.getInstance().setCurrentProject(project);
        return project;
    }

    /** Logs on to a project folder (see open). */
    static boolean login(File folder) throws Exception {
        Project project = open(folder);
        List<AbstractLoginTask> tasks = new ArrayList<>();
        for (IConfigurationElement element : Studio.elements("org.talend.core.repository.login.task")) { //$NON-NLS-1$
            AbstractLoginTask task = (AbstractLoginTask) element.createExecutableExtension("class"); //$NON-NLS-1$
            if (!CommonsPlugin.isHeadless() || task.isCommandlineTask()) {
                tasks.add(task);
            }
        }
        tasks.sort(Comparator.comparing(AbstractLoginTask::getOrder));
        for (AbstractLoginTask task : tasks) {
            task.run(new NullProgressMonitor());
        }
        return ICoreTisService.get().validProject(project, true);
    }

    /** Has every registered project pom extension update the pom file, then writes it back. */
    static void pom(File file) throws Exception {
        Model model;
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            model = new MavenXpp3Reader().read(reader);
        }
        for (IConfigurationElement element : Studio.elements("org.talend.designer.maven.projectPomExtension")) { //$NON-NLS-1$
            ((IProjectPomExtension) element.createExecutableExtension("class")).updatePom(model); //$NON-NLS-1$
        }
        try (Writer writer = Files.newBufferedWriter(file.toPath())) {
            new MavenXpp3Writer().write(writer, model);
        }
    }

    /** The usage token: the parts that the registered collectors give, in one object. */
    static JSONObject token() throws Exception {
        JSONObject token = new JSONObject();
        for (IConfigurationElement element : Studio.elements("org.talend.core.ui.tokenCollector")) { //$NON-NLS-1$
            JSONObject part = ((AbstractTokenCollector) element.createExecutableExtension("class")).collect(); //$NON-NLS-1$
            for (Iterator<?> keys = part.keys(); keys.hasNext();) {
                String key = (String) keys.next();
                token.put(key, part.get(key));
            }
        }
        return token;
    }

    /**
     * Runs a usage-tracking manager on a project folder (see open): one that the registered runtime service hands out
     * (NAME in getPendoNAMEManager: ItemVersioning, ProjectLogin) or a manager class by its name.
     */
    static void track(String name, File folder) throws Exception {
        open(folder);
        ICoreTisRuntimeService service = ICoreTisRuntimeService.get();
        AbstractPendoTrackManager manager;
        try {
            manager = (AbstractPendoTrackManager) service.getClass().getMethod("getPendo" + name + "Manager") //$NON-NLS-1$ //$NON-NLS-2$
                    .invoke(service);
        } catch (NoSuchMethodException e) {
            manager = (AbstractPendoTrackManager) Class.forName(name).getDeclaredConstructor().newInstance();
        }
        System.out.println("tracking available: " + service.isPendoTrackAvailable()); //$NON-NLS-1$
        manager.sendTrackToPendo();
    }
}
