// Stand-in for the studio's item saving and imports: `save` loads an item version of a project folder and saves it
// through EMF as the repository does; `import` runs the registered import handlers on the items of a project folder
// and imports those they accept into another project folder, as the import wizard does; `import-project` copies a
// project folder into the workspace, runs the registered after-import actions, asks the user about each invalid item
// through the plug-in's dialog (where there is a UI), then has the core service check each item left.
package org.talend.standin;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.services.ICoreTisService;
import org.talend.repository.ProjectManager;
import org.talend.repository.items.importexport.handlers.imports.IImportResourcesHandler;
import org.talend.repository.items.importexport.handlers.model.ImportItem;
import org.talend.repository.items.importexport.manager.ResourcesManager;
import org.talend.repository.ui.exception.ImportInvalidObjectException;
import org.talend.repository.ui.utils.AbsAfterImportProjectAction;

final class Items {

    private Items() {
    }

    /** Saves the item version of a .properties file; tells the digest its property then holds. */
    static String save(File file) throws Exception {
        Property property = ProxyRepositoryFactory.getInstance().readProperty(file);
        ProxyRepositoryFactory.getInstance().save(property.getItem());
        return "saved " + property.getLabel() + ' ' + property.getVersion() + ", item_key: " //$NON-NLS-1$
                + property.getAdditionalProperties().get("item_key"); //$NON-NLS-1$
    }

    /** Imports the items of the project folder source into the project folder target. */
    static void importItems(File source, File target) throws Exception {
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        ProjectManager.getInstance().setCurrentProject(factory.readProject(target));
        org.talend.core.model.properties.Project sourceProject = factory.readProject(source).getEmfProject();
        ResourcesManager manager = new ResourcesManager(source);
        List<ImportItem> items = new ArrayList<>();
        for (IPath path : manager.getPaths()) {
            items.add(new ImportItem(path, manager.readProperty(path), sourceProject));
        }
        ImportItem[] all = items.toArray(new ImportItem[0]);
        List<IImportResourcesHandler> handlers = new ArrayList<>();
        for (IConfigurationElement element : Studio.elements("org.talend.repository.items.importexport.handler")) { //$NON-NLS-1$
            handlers.add((IImportResourcesHandler) element.createExecutableExtension("class")); //$NON-NLS-1$
        }
        IProgressMonitor monitor = new NullProgressMonitor();
        handlers.forEach(handler -> handler.prePopulate(monitor, manager));
        handlers.forEach(handler -> handler.postPopulate(monitor, manager, all));
        ImportItem[] checked = items.stream().filter(item -> item.getErrors().isEmpty()).toArray(ImportItem[]::new);
        handlers.forEach(handler -> handler.preImport(monitor, manager, checked, all));
        for (ImportItem item : all) {
            if (!item.getErrors().isEmpty()) {
                System.out.println("refused " + item.getItemName() + ": " + String.join(" ", item.getErrors())); //$NON-NLS-1$ //$NON-NLS-2$
                continue;
            }
            // the item's files go to the same place in the target project: its content file copied, its property and
            // the content it holds saved there
            File properties = target.toPath().resolve(source.toPath().relativize(item.getPath().toFile().toPath())).toFile();
            properties.getParentFile().mkdirs();
            URI from = URI.createFileURI(item.getPath().removeFileExtension().toOSString());
            URI to = URI.createFileURI(properties.getAbsolutePath()).trimFileExtension();
            if (new File(from.toFileString() + ".item").exists()) { //$NON-NLS-1$
                Files.copy(Path.of(from.toFileString() + ".item"), Path.of(to.toFileString() + ".item"), //$NON-NLS-1$ //$NON-NLS-2$
                        StandardCopyOption.REPLACE_EXISTING);
            }
            Resource resource = item.getProperty().eResource();
            EcoreUtil.resolveAll(resource);
            for (Resource loaded : resource.getResourceSet().getResources()) {
                if (loaded.getURI().trimFileExtension().equals(from)) {
                    loaded.setURI(to.appendFileExtension(loaded.getURI().fileExtension()));
                }
            }
            factory.save(item.getProperty().getItem());
            System.out.println("imported " + item.getItemName()); //$NON-NLS-1$
        }
        handlers.forEach(handler -> handler.postImport(monitor, manager, checked));
    }

    /** Imports a project folder into the workspace, under a new name when one is given. */
    static void importProject(File folder, String newName) throws Exception {
        File copy = new File(Studio.workspace(), newName == null ? folder.getName() : newName);
        FileUtils.copyDirectory(folder, copy);
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        Project project = factory.readProject(copy);
        ProjectManager.getInstance().setCurrentProject(project);
        for (IConfigurationElement element : Studio.elements("org.talend.repository.afterImportProjectAction")) { //$NON-NLS-1$
            AbsAfterImportProjectAction action = (AbsAfterImportProjectAction) element.createExecutableExtension("class"); //$NON-NLS-1$
            action.setImportProjectAs(newName != null);
            try {
                action.run(project);
            } catch (ImportInvalidObjectException e) {
                Class<?> dialog = Class.forName("org.talend.core.tis.emf.InvalidDialogShow"); //$NON-NLS-1$
                int shown = 0;
                for (IRepositoryViewObject object : e.getInvalidViewObjectList()) {
                    String label = object.getProperty().getLabel() + ' ' + object.getVersion();
                    System.out.println("invalid item: " + label); //$NON-NLS-1$
                    if (shown++ < dialog.getField("MAX_SHOW").getInt(null)) { //$NON-NLS-1$
                        Object show = dialog.getConstructor(String.class, String.class).newInstance(label, project.getLabel());
                        dialog.getMethod("show").invoke(show); //$NON-NLS-1$
                    }
                }
            }
        }
        for (ERepositoryObjectType type : ERepositoryObjectType.values()) {
            if (type.isResourceItem()) {
                for (IRepositoryViewObject object : factory.getAll(project, type, true)) {
                    for (IRepositoryViewObject version : factory.getAllVersion(project, object.getId(), true)) {
                        ICoreTisService.get().afterImport(version.getProperty());
                        System.out.println("imported " + version.getProperty().getLabel() + ' ' + version.getVersion()); //$NON-NLS-1$
                    }
                }
            }
        }
    }
}
