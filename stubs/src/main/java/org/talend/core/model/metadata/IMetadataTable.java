// Stand-in for the host's schema of a node: its name and columns.
package org.talend.core.model.metadata;

import java.util.List;

public interface IMetadataTable {

    String getTableName();

    List<IMetadataColumn> getListColumns();
}
