// Stand-in for the host's repository item kind FolderItem (an EMF type of the repository model).
package org.talend.core.model.properties;

public interface FolderItem extends Item {
}
