// Stand-in for the host's connection item (EMF): an item whose content is a connection.
package org.talend.core.model.properties;

import org.talend.core.model.metadata.builder.connection.Connection;

public interface ConnectionItem extends Item {

    Connection getConnection();

    void setConnection(Connection connection);
}
