// Stand-in for the host's names of the parameters that every node has: its unique name and its label.
package org.talend.designer.core.model.components;

public enum EParameterName {
    UNIQUE_NAME,
    LABEL;

    public String getName() {
        return name();
    }
}
