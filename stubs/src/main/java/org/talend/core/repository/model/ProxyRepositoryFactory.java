// Stand-in for the host's repository factory: the session (login connection) and the projects, which are project
// folders holding a talend.project file (EMF) and their items under their type folders: each version of an item is
// a .properties file (its property and the item) and an .item file (its content), saved with the registered resource
// handlers. Items are never in a recycle bin here. New items go into the current project; item locks are kept for
// this session only.
package org.talend.core.repository.model;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.module.ModuleDescriptor.Version;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.runtime.model.emf.TalendXMIResource;
import org.talend.commons.runtime.model.emf.provider.EmfResourcesFactoryReader;
import org.talend.core.context.Context;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.general.ConnectionBean;
import org.talend.core.model.general.Project;
import org.talend.core.model.metadata.builder.connection.ConnectionPackage;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFilePackage;
import org.talend.repository.ProjectManager;
import org.talend.repository.model.IProxyRepositoryFactory;

public final class ProxyRepositoryFactory implements IProxyRepositoryFactory {

    private static final ProxyRepositoryFactory INSTANCE = new ProxyRepositoryFactory();

    private final ResourceSet resourceSet = new ResourceSetImpl();

    private RepositoryContext repositoryContext = new RepositoryContext(new ConnectionBean());

    // the ids of the items locked in this session
    private final Set<String> locks = new HashSet<>();

    private ProxyRepositoryFactory() {
        resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new XMIResourceFactoryImpl()); //$NON-NLS-1$
        resourceSet.getPackageRegistry().put(PropertiesPackage.eINSTANCE.getNsURI(), PropertiesPackage.eINSTANCE);
        resourceSet.getPackageRegistry().put(TalendFilePackage.eINSTANCE.getNsURI(), TalendFilePackage.eINSTANCE);
        resourceSet.getPackageRegistry().put(ConnectionPackage.eINSTANCE.getNsURI(), ConnectionPackage.eINSTANCE);
        // the item files' resources, also for the resource sets of the plug-ins (as the repository plug-in registers them)
        for (Map<String, Object> factories : List.of(resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap(),
                Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap())) {
            factories.put("properties", (Resource.Factory) PropertiesProjectResourceImpl::new); //$NON-NLS-1$
            factories.put("item", (Resource.Factory) TalendXMIResource::new); //$NON-NLS-1$
        }
    }

    public static ProxyRepositoryFactory getInstance() {
        return INSTANCE;
    }

    public RepositoryContext getRepositoryContext() {
        return repositoryContext;
    }

    public void setRepositoryContext(RepositoryContext repositoryContext) {
        this.repositoryContext = repositoryContext;
        CoreRuntimePlugin.getInstance().getContext().putProperty(Context.REPOSITORY_CONTEXT_KEY, repositoryContext);
    }

    @Override
    public boolean isLocalConnectionProvider() {
        return repositoryContext.getConnection().getUrl() == null;
    }

    /** Reads the project of a project folder (its talend.project file). */
    public Project readProject(File folder) throws PersistenceException {
        try {
            Resource resource = resourceSet.getResource(URI.createFileURI(new File(folder, "talend.project").getAbsolutePath()), true); //$NON-NLS-1$
            return new Project((org.talend.core.model.properties.Project) EcoreUtil.getObjectByType(resource.getContents(),
                    PropertiesPackage.eINSTANCE.getProject()));
        } catch (RuntimeException e) {
            throw new PersistenceException(e);
        }
    }

    /** The folder of a project. */
    public File getProjectFolder(Project project) {
        return new File(project.getEmfProject().eResource().getURI().toFileString()).getParentFile();
    }

    public void saveProject(Project project) throws PersistenceException {
        try {
            project.getEmfProject().eResource().save(Collections.emptyMap());
        } catch (IOException e) {
            throw new PersistenceException(e);
        }
    }

    /** Reads the property of an item version (its .properties file). */
    public Property readProperty(File file) throws PersistenceException {
        try {
            Resource resource = resourceSet.getResource(URI.createFileURI(file.getAbsolutePath()), true);
            return (Property) EcoreUtil.getObjectByType(resource.getContents(), PropertiesPackage.eINSTANCE.getProperty());
        } catch (RuntimeException e) {
            throw new PersistenceException(e);
        }
    }

    /** Saves an item version: its property and the loaded content it holds in other files. */
    public void save(Item item) throws PersistenceException {
        Resource resource = item.getProperty().eResource();
        try {
            save(resource);
            for (EReference reference : item.eClass().getEAllReferences()) {
                Object content = item.eGet(reference, false);
                if (content instanceof EObject && !((EObject) content).eIsProxy() && ((EObject) content).eResource() != resource) {
                    save(((EObject) content).eResource());
                }
            }
        } catch (IOException e) {
            throw new PersistenceException(e);
        }
    }

    private static void save(Resource resource) throws IOException {
        resource.save(EmfResourcesFactoryReader.INSTANCE.getSaveOptions(resource));
    }

    /** The latest version of each item of a type. */
    public List<IRepositoryViewObject> getAll(Project project, ERepositoryObjectType type, boolean withDeleted)
            throws PersistenceException {
        Map<String, IRepositoryViewObject> latest = new LinkedHashMap<>();
        for (IRepositoryViewObject object : versions(project, type)) {
            latest.put(object.getId(), object);
        }
        return new ArrayList<>(latest.values());
    }

    /** The latest version of each item of a type in the current project. */
    public List<IRepositoryViewObject> getAll(ERepositoryObjectType type) throws PersistenceException {
        return getAll(ProjectManager.getInstance().getCurrentProject(), type, false);
    }

    /** Every version of an item of the current project, the oldest first. */
    public List<IRepositoryViewObject> getAllVersion(String id) throws PersistenceException {
        return getAllVersion(ProjectManager.getInstance().getCurrentProject(), id, false);
    }

    /** Every version of an item, the oldest first. */
    public List<IRepositoryViewObject> getAllVersion(Project project, String id, boolean withDeleted)
            throws PersistenceException {
        List<IRepositoryViewObject> all = new ArrayList<>();
        for (ERepositoryObjectType type : ERepositoryObjectType.values()) {
            if (type.isResourceItem()) {
                versions(project, type).stream().filter(object -> object.getId().equals(id)).forEach(all::add);
            }
        }
        return all;
    }

    /** Deletes the files of an item's version. */
    public void deleteObjectPhysical(Project project, IRepositoryViewObject object, String version)
            throws PersistenceException {
        for (IRepositoryViewObject one : getAllVersion(project, object.getId(), true)) {
            if (one.getVersion().equals(version)) {
                Resource resource = one.getProperty().eResource();
                String path = resource.getURI().trimFileExtension().toFileString();
                resource.unload();
                resourceSet.getResources().remove(resource);
                try {
                    Files.deleteIfExists(Path.of(path + ".properties")); //$NON-NLS-1$
                    Files.deleteIfExists(Path.of(path + ".item")); //$NON-NLS-1$
                } catch (IOException e) {
                    throw new PersistenceException(e);
                }
            }
        }
    }

    @Override
    public String getNextId() {
        return EcoreUtil.generateUUID();
    }

    /**
     * Creates an item in the current project: its property and the item in its .properties file, the content the item
     * holds (a connection, a job) in its .item file.
     */
    @Override
    public void create(Item item, IPath path) throws PersistenceException {
        Property property = item.getProperty();
        File folder = new File(getProjectFolder(ProjectManager.getInstance().getCurrentProject()),
                ERepositoryObjectType.getItemType(item).getFolder() + '/' + path);
        URI file = URI.createFileURI(new File(folder, property.getLabel() + '_' + property.getVersion()).getAbsolutePath());
        Resource resource = resourceSet.createResource(file.appendFileExtension("properties")); //$NON-NLS-1$
        resource.getContents().add(property);
        resource.getContents().add(item);
        Resource content = resourceSet.createResource(file.appendFileExtension("item")); //$NON-NLS-1$
        for (EReference reference : item.eClass().getEAllReferences()) {
            Object value = item.eGet(reference);
            if (value instanceof EObject && ((EObject) value).eResource() == null) {
                content.getContents().add((EObject) value);
            }
        }
        save(item);
    }

    @Override
    public void lock(Item item) throws PersistenceException {
        if (!locks.add(item.getProperty().getId())) {
            throw new PersistenceException("locked: " + item.getProperty().getLabel()); //$NON-NLS-1$
        }
    }

    @Override
    public void unlock(Item item) {
        locks.remove(item.getProperty().getId());
    }

    /** The item versions in a type's folder, by id and then version. */
    private List<IRepositoryViewObject> versions(Project project, ERepositoryObjectType type) throws PersistenceException {
        File folder = new File(getProjectFolder(project), type.getFolder());
        List<Property> properties = new ArrayList<>();
        try (Stream<Path> files = folder.isDirectory() ? Files.walk(folder.toPath()) : Stream.empty()) {
            for (Path file : files.filter(f -> f.toString().endsWith(".properties")).collect(Collectors.toList())) { //$NON-NLS-1$
                properties.add(readProperty(file.toFile()));
            }
        } catch (IOException | UncheckedIOException e) {
            throw new PersistenceException(e);
        }
        properties.sort(Comparator.comparing(Property::getId).thenComparing(p -> Version.parse(p.getVersion())));
        return properties.stream().map(p -> (IRepositoryViewObject) () -> p).collect(Collectors.toList());
    }
}
