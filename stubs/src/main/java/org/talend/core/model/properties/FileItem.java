// Stand-in for the host's repository item kind FileItem (an EMF type of the repository model).
package org.talend.core.model.properties;

public interface FileItem extends Item {
}
