/*
 * Base for handlers that recognise a resource by the repository type folder it lives in, with
 * subclasses supplying the types. The two overridden checks return false for every resource.
 * validResource2 applies the same path, extension and flag rules as the global handler, then
 * accepts the resource when one of the type folders is a prefix of its path.
 */
package org.talend.core.tis.handler.item;

import java.util.Collections;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.ecore.resource.Resource;
import org.talend.commons.runtime.model.emf.TalendXMIResource;
import org.talend.commons.runtime.model.emf.provider.ResourceOption;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.PropertiesProjectResourceImpl;
import org.talend.core.repository.utils.URIHelper;
import org.talend.model.emf.CwmResource;

public abstract class RepositoryTypesDigestHandler extends DigestHandler {

    protected abstract ERepositoryObjectType[] getRepositoryTypes();

    @Override
    public boolean validResource(Resource resource, Map<String, Object> options) {
        return false;
    }

    public boolean validResource2(Resource resource, Map<String, Object> options) {
        ERepositoryObjectType[] repositoryTypes = getRepositoryTypes();
        // A null or empty type list from the subclass means nothing can match.
        if ((resource == null) || (repositoryTypes == null) || (repositoryTypes.length == 0)) {
            return false;
        }
        if (options == null) {
            // Null options are treated as empty, so neither flag is set and the resource is
            // rejected below.
            options = Collections.emptyMap();
        }
        IPath path = null;
        if (options.containsKey(RES_SIGN_BASE_PATH) && options.containsKey(ResourceOption.ITEM_IMPORTATION.getName())) {
            path = (IPath) options.get(RES_SIGN_BASE_PATH);
            path = getProjectRelativePath(path);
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
        boolean checkProp = options.containsKey(FLAG_PROP) && resource instanceof PropertiesProjectResourceImpl
                && "properties".equals(fileExtension);
        if (!checkItem && !checkProp) {
            return false;
        }
        // The first segment is dropped before matching, so for a folder a/b the path p/a/b/c.item
        // matches, while a/b/c.item, reduced to b/c.item, does not.
        path = path.removeFirstSegments(1);
        for (ERepositoryObjectType type : repositoryTypes) {
            if (type != null && new Path(type.getFolder()).isPrefixOf(path)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean validDigestResource(Resource resource, Map<String, Object> options) {
        return false;
    }
}
