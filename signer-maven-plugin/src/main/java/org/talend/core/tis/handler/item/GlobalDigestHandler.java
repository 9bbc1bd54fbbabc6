/*
 * Decides whether an item or properties resource should be signed or verified, and counts
 * signatures saved during a migration. Both checks take the path from the base path in the options
 * during item importation, or else from the resource URI. They then accept only .item files in an
 * XMI or CWM resource, or .properties files in a properties resource, each gated by its flag in
 * the options. A candidate passes only when the inherited lookup returns a non-null resource
 * without throwing.
 */
package org.talend.core.tis.handler.item;

import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.ecore.resource.Resource;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.runtime.model.emf.TalendXMIResource;
import org.talend.commons.runtime.model.emf.provider.EmfResourcesFactoryReader;
import org.talend.commons.runtime.model.emf.provider.ResourceOption;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.PendoItemSignatureManager;
import org.talend.core.repository.model.PropertiesProjectResourceImpl;
import org.talend.core.repository.utils.URIHelper;
import org.talend.core.tis.xml.ItemDigester;
import org.talend.model.emf.CwmResource;

public class GlobalDigestHandler extends DigestHandler {

    @Override
    public boolean validResource(Resource resource, Map<String, Object> options) {
        if (resource == null) {
            return false;
        }
        IPath path = null;
        // Both keys must be present; a base path without the importation option is ignored and the
        // resource URI is used instead.
        if (options.containsKey(RES_SIGN_BASE_PATH) && options.containsKey(ResourceOption.ITEM_IMPORTATION.getName())) {
            path = (IPath) options.get(RES_SIGN_BASE_PATH);
            // The supplied path is made project-relative before its extension is read.
            path = getProjectRelativePath(path);
        } else {
            path = URIHelper.convert(resource.getURI());
        }
        // A path that cannot be resolved, by either route, rejects the resource.
        if (path == null) {
            return false;
        }
        String fileExtension = path.getFileExtension();
        // For example, with FLAG_ITEM set, a TalendXMIResource at x/y.item gives checkItem true,
        // while the same resource at x/y.properties fails both checks.
        boolean checkItem = options.containsKey(FLAG_ITEM)
                && (resource instanceof TalendXMIResource || resource instanceof CwmResource)
                && "item".equals(fileExtension);
        boolean checkProp = options.containsKey(FLAG_PROP) && resource instanceof PropertiesProjectResourceImpl
                && "properties".equals(fileExtension);
        if (checkItem || checkProp) {
            try {
                // Only whether a verify resource can be produced matters; the returned resource
                // itself is discarded.
                Resource digestResource = getVerifyResource(resource, options);
                if (digestResource == null) {
                    ExceptionHandler.logDebug("validResource: false"); //$NON-NLS-1$
                    return false;
                }
            } catch (Throwable t) {
                ExceptionHandler.logDebug("validResource: false, invalid item: " + t.getMessage());
                return false;
            }
        } else {
            return false;
        }
        ExceptionHandler.logDebug("validResource: true"); //$NON-NLS-1$
        return true;
    }

    @Override
    public boolean validDigestResource(Resource resource, Map<String, Object> options) {
        if (resource == null) {
            return false;
        }
        IPath path = null;
        IPath fullPath = null;
        if (options.containsKey(RES_SIGN_BASE_PATH) && options.containsKey(ResourceOption.ITEM_IMPORTATION.getName())) {
            fullPath = (IPath) options.get(RES_SIGN_BASE_PATH);
            path = getProjectRelativePath(fullPath);
        } else {
            path = URIHelper.convert(resource.getURI());
        }
        if (path == null) {
            return false;
        }
        String fileExtension = path.getFileExtension();
        boolean checkItem = options.containsKey(FLAG_ITEM)
                && (resource instanceof TalendXMIResource || resource instanceof CwmResource)
                && "item".equals(fileExtension);
        // Unlike validResource, properties of the two TDQ types excluded by isNotTDQNonEMFResource
        // are never digested, though they can still pass verification.
        boolean checkProp = options.containsKey(FLAG_PROP) && resource instanceof PropertiesProjectResourceImpl
                && "properties".equals(fileExtension) && isNotTDQNonEMFResource(resource);
        if (checkItem || checkProp) {
            try {
                // Uses the digest lookup rather than the verify lookup, with the same null and
                // exception handling.
                Resource digestResource = getDigestResource(resource, options);
                if (digestResource == null) {
                    ExceptionHandler.logDebug("validResource: false"); //$NON-NLS-1$
                    return false;
                }
            } catch (Throwable t) {
                ExceptionHandler.logDebug("validResource: false, invalid item: " + t.getMessage());
                return false;
            }
        } else {
            return false;
        }
        ExceptionHandler.logDebug("validResource: true"); //$NON-NLS-1$
        return true;
    }

    /**
     * Returns false only when that Property maps to the TDQ JRXML or source-file type; contents
     * with no Property at all yield true.
     */
    private boolean isNotTDQNonEMFResource(Resource resource) {
        // only the first Property found in the resource decides
        for (Object obj : resource.getContents()) {
            if (obj instanceof Property) {
                Property prop = (Property) obj;
                ERepositoryObjectType repositoryType = ERepositoryObjectType.getType(prop);
                return ERepositoryObjectType.TDQ_JRAXML_ELEMENT != repositoryType
                        && ERepositoryObjectType.TDQ_SOURCE_FILE_ELEMENT != repositoryType;
            }
        }

        return true;
    }

    @Override
    protected void digest(ItemDigester digester, Resource resource, IFile file) throws Exception {
        // The parent digest runs first, so a failure there throws before anything is counted.
        super.digest(digester, resource, file);
        // when saving during a migration, count the item signature
        if (EmfResourcesFactoryReader.INSTANCE.existedSaveOption(ResourceOption.MIGRATION)) {
            // The file is identified by its full workspace path in OS form.
            PendoItemSignatureManager.getInstance().countItemSignByMigration(file.getFullPath().toOSString());
        }
    }
}
