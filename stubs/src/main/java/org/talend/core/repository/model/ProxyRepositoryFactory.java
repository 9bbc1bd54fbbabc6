// Stand-in for the host's repository factory: the session (login connection) and the projects, which are project
// folders holding a talend.project file (EMF) and their items under their type folders.
package org.talend.core.repository.model;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.general.ConnectionBean;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.repository.model.IProxyRepositoryFactory;

public final class ProxyRepositoryFactory implements IProxyRepositoryFactory {

    private static final ProxyRepositoryFactory INSTANCE = new ProxyRepositoryFactory();

    private final ResourceSet resourceSet = new ResourceSetImpl();

    private RepositoryContext repositoryContext = new RepositoryContext(new ConnectionBean());

    private ProxyRepositoryFactory() {
        resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new XMIResourceFactoryImpl()); //$NON-NLS-1$
        resourceSet.getPackageRegistry().put(PropertiesPackage.eINSTANCE.getNsURI(), PropertiesPackage.eINSTANCE);
    }

    public static ProxyRepositoryFactory getInstance() {
        return INSTANCE;
    }

    public RepositoryContext getRepositoryContext() {
        return repositoryContext;
    }

    public void setRepositoryContext(RepositoryContext repositoryContext) {
        this.repositoryContext = repositoryContext;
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
}
