// Stand-in for the host's repository folder object (the stand-in's repository tree lists the items of a type without
// their folders).
package org.talend.core.model.repository;

import org.talend.core.model.properties.Property;

public class Folder implements IRepositoryViewObject {

    private final Property property;

    public Folder(Property property) {
        this.property = property;
    }

    @Override
    public Property getProperty() {
        return property;
    }
}
