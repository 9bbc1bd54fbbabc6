// Stand-in for the host's item property (EMF): id, label, version, status, author, additional properties and the item it
// describes.
package org.talend.core.model.properties;

import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EObject;

public interface Property extends EObject {

    String getId();

    String getLabel();

    String getVersion();

    @SuppressWarnings("rawtypes")
    EMap getAdditionalProperties();

    Item getItem();

    void setId(String id);

    void setLabel(String label);

    void setVersion(String version);

    void setStatusCode(String statusCode);

    void setAuthor(User author);
}
