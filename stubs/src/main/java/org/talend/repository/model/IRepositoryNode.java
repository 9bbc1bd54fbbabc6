// Stand-in for the host's repository tree node interface: the kinds of nodes and the properties a node carries.
package org.talend.repository.model;

public interface IRepositoryNode {

    enum ENodeType {
        SYSTEM_FOLDER,
        SIMPLE_FOLDER,
        REPOSITORY_ELEMENT
    }

    enum EProperties {
        LABEL,
        CONTENT_TYPE
    }
}
