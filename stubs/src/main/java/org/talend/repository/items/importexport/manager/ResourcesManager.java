// Stand-in for the host's import source: a project folder, whose item versions are its .properties files, read into
// a resource set of the import's own.
package org.talend.repository.items.importexport.manager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.core.model.properties.Property;

public class ResourcesManager {

    private final File folder;

    private final ResourceSet resourceSet = new ResourceSetImpl();

    public ResourcesManager(File folder) {
        this.folder = folder;
    }

    /** The .properties files of the source's items. */
    public List<IPath> getPaths() throws IOException {
        try (Stream<Path> files = Files.walk(folder.toPath())) {
            return files.filter(file -> file.toString().endsWith(".properties")).sorted() //$NON-NLS-1$
                    .map(file -> IPath.fromOSString(file.toAbsolutePath().toString())).collect(Collectors.toList());
        }
    }

    /** The property of one of the source's items. */
    public Property readProperty(IPath path) {
        Resource resource = resourceSet.getResource(URI.createFileURI(path.toOSString()), true);
        return (Property) EcoreUtil.getObjectByType(resource.getContents(), PropertiesPackage.eINSTANCE.getProperty());
    }
}
