// Stand-in for the host's repository object: one version of an item, known by its property.
package org.talend.core.model.repository;

import org.talend.core.model.properties.Property;

public interface IRepositoryViewObject {

    Property getProperty();

    default String getId() {
        return getProperty().getId();
    }

    default String getLabel() {
        return getProperty().getLabel();
    }

    default String getVersion() {
        return getProperty().getVersion();
    }

    default ERepositoryObjectType getRepositoryObjectType() {
        return ERepositoryObjectType.getType(getProperty());
    }
}
