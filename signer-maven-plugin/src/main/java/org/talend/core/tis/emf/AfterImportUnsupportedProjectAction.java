/*
 * After a project is imported through the UI, walks every version of every resource item in it,
 * checks each item's digest and rejects items whose digest is invalid. Null projects, headless
 * runs and demo imports are skipped. Missing digests are only warned about when
 * ImportValidator.validGP() holds. Invalid versions are collected, deleted from the repository
 * unless the project is imported under another name, and reported together by throwing
 * ImportInvalidObjectException once the walk ends.
 */
package org.talend.core.tis.emf;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.ecore.resource.Resource;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.CommonExceptionHandler;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.runtime.model.emf.provider.EmfResourcesFactoryReader;
import org.talend.commons.runtime.model.emf.provider.ResourceOption;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.runtime.util.EmfResourceUtil;
import org.talend.core.tis.data.ImportValidator;
import org.talend.core.tis.xml.ItemResourceHelper;
import org.talend.repository.ui.exception.ImportInvalidObjectException;
import org.talend.repository.ui.utils.AbsAfterImportProjectAction;

public class AfterImportUnsupportedProjectAction extends AbsAfterImportProjectAction {

    /**
     * Collects every version flagged invalid during run; the thrown exception carries these so the
     * caller gets the full list.
     */
    private List<IRepositoryViewObject> invalidObjectList = new ArrayList<IRepositoryViewObject>();

    @SuppressWarnings("restriction")
    public void run(Project project) throws Exception {
        if (project == null) {
            return;
        }

        if (CommonsPlugin.isHeadless()) {
            return;
        }

        if (EmfResourcesFactoryReader.INSTANCE.existedSaveOption(ResourceOption.DEMO_IMPORTATION)) {
            // don't care for demo importation.
            return;
        }

        boolean validImport = ImportValidator.validGP();
        // Item resource URIs start with this prefix plus '/'; stripping it leaves a
        // project-relative path for the system-folder tests below.
        String prefix = "platform:/resource/" + project.getTechnicalLabel(); //$NON-NLS-1$
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        try {
            for (ERepositoryObjectType curTyp : ERepositoryObjectType.values()) {
                if (curTyp != null && curTyp.isResourceItem()) {
                    List<IRepositoryViewObject> all = factory.getAll(project, curTyp, true);
                    for (IRepositoryViewObject obj : all) {
                        // Each version is checked on its own, so one item can add several entries
                        // to invalidObjectList.
                        List<IRepositoryViewObject> allVersion = factory.getAllVersion(project, obj.getId(), true);
                        for (IRepositoryViewObject one : allVersion) {
                            Property property = one.getProperty();
                            if (property != null) {
                                Resource eResource = property.eResource();
                                if (eResource != null) {
                                    // skip system folder
                                    IPath path = new Path(eResource.getURI().toString().replace(prefix + "/", "")); //$NON-NLS-1$ //$NON-NLS-2$
                                    if (ERepositoryObjectType.ROUTINES != null) {
                                        IPath basePath = new Path(ERepositoryObjectType.ROUTINES.getFolder());
                                        // Skips items under the routines folder's system
                                        // subfolder, such as the routines folder followed by
                                        // system/X.item.
                                        if (basePath.append("system").isPrefixOf(path)) {//$NON-NLS-1$
                                            continue;
                                        }
                                    }
                                    if (ERepositoryObjectType.SQLPATTERNS != null) {
                                        IPath basePath = new Path(ERepositoryObjectType.SQLPATTERNS.getFolder());
                                        if (basePath.isPrefixOf(path)) {
                                            // Drops the folder and the segment after it; with a
                                            // one-segment folder F, the path F/G/system/X.item
                                            // leaves system/X.item and is skipped.
                                            IPath left = path.removeFirstSegments(2);
                                            if (new Path("system").isPrefixOf(left)) {
                                                continue;
                                            }
                                        }
                                    }
                                }

                                // For example label job1 and version 0.1 give "job1 0.1".
                                final String itemMessage = property.getLabel() + ' ' + property.getVersion();

                                ItemResourceHelper.validPropCheckItem(eResource, null);
                                // The undigested branch takes precedence: with validGP() true an
                                // undigested version is only warned about, even if its invalid
                                // flag is also set.
                                if (validImport && ItemResourceHelper.isUnDigested(eResource)) {
                                    CommonExceptionHandler.warn("The digest of item " + itemMessage
                                            + " is missing, will sign after import.");
                                } else if (EmfResourceUtil.hasInvalidFlag(eResource)) {
                                    CommonExceptionHandler.warn(
                                            "The digest of item " + itemMessage + " is invalid.");
                                    try {
                                        invalidObjectList.add(one);
                                        // When the project is imported under another name the
                                        // invalid version stays in the repository but is still
                                        // reported; otherwise its files are deleted right away.
                                        if (!isImportProjectAs()) {
                                            factory.deleteObjectPhysical(project, one, one.getVersion());
                                        }
                                    } catch (PersistenceException e) {
                                        // A failed delete is only reported, and the object stays
                                        // in invalidObjectList.
                                        ExceptionHandler.process(e);
                                    }
                                }
                            }
                        }

                    }
                }
            }
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }

        // Thrown only after the whole walk, so every invalid version has been handled and listed,
        // not just the first one found.
        if (invalidObjectList.size() > 0) {
            ImportInvalidObjectException importInvalidObjectException = new ImportInvalidObjectException(
                    "Find invalid object");
            importInvalidObjectException.getInvalidViewObjectList().addAll(invalidObjectList);
            throw importInvalidObjectException;
        }

    }

}
