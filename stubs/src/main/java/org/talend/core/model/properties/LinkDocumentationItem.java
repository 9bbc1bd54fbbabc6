// Stand-in for the host's repository item kind LinkDocumentationItem (an EMF type of the repository model).
package org.talend.core.model.properties;

public interface LinkDocumentationItem extends Item {
}
