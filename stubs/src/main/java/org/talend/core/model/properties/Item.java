// Stand-in for the host's repository item (EMF): the content of an item, described by its property.
package org.talend.core.model.properties;

import org.eclipse.emf.ecore.EObject;

public interface Item extends EObject {

    Property getProperty();

    void setProperty(Property property);
}
