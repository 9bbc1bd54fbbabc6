/*
 * Supplies the metadata repository types for type-based digest matching, building the array on the
 * first call and caching it in a static field for later calls.
 */
package org.talend.core.tis.handler.item;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.talend.core.model.repository.ERepositoryObjectType;

public class MetadatasDigestHandler extends RepositoryTypesDigestHandler {

    private static ERepositoryObjectType[] metadatasType = null;

    @Override
    protected ERepositoryObjectType[] getRepositoryTypes() {
        if (metadatasType == null) {
            IPath metadataPath = new Path(ERepositoryObjectType.METADATA.getFolder());
            List<ERepositoryObjectType> metadataTypes = new ArrayList<>();
            for (ERepositoryObjectType type : ERepositoryObjectType.values()) {
                if (type.isResouce()) {
                    // A resource type qualifies if its folder lies under the metadata folder; a
                    // type with no folder, or one outside it, qualifies only when METADATA is
                    // among its parent types.
                    if (type.getFolder() != null && metadataPath.isPrefixOf(new Path(type.getFolder()))) {
                        metadataTypes.add(type);
                    } else {
                        if (ArrayUtils.contains(type.getParentTypesArray(), ERepositoryObjectType.METADATA)) {
                            metadataTypes.add(type);
                        }
                    }
                }
            }
            metadatasType = metadataTypes.toArray(new ERepositoryObjectType[0]);
        }
        return metadatasType;
    }

}
