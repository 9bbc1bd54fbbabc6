// Stand-in for the host's repository item kind RoutinesJarItem (an EMF type of the repository model).
package org.talend.core.model.properties;

public interface RoutinesJarItem extends Item {
}
