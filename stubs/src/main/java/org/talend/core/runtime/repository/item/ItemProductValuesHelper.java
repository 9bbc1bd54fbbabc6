// Stand-in for the host's product values of items: records in an imported item's property the studio version that
// imports it and the project it comes from.
package org.talend.core.runtime.repository.item;

import org.talend.commons.utils.VersionUtils;
import org.talend.core.model.properties.Project;
import org.talend.core.model.properties.Property;

public final class ItemProductValuesHelper {

    private ItemProductValuesHelper() {
    }

    @SuppressWarnings("unchecked")
    public static void setValuesWhenImport(Property property, Project project) {
        property.getAdditionalProperties().put("import_product_version", VersionUtils.getDisplayVersion()); //$NON-NLS-1$
        property.getAdditionalProperties().put("import_project", project.getTechnicalLabel()); //$NON-NLS-1$
    }
}
