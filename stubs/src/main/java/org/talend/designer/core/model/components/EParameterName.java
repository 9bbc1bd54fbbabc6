// Stand-in for the host's names of the designer's node parameters (those this plug-in reads).
package org.talend.designer.core.model.components;

public enum EParameterName {

    ACTIVATE,
    FAMILY,
    UNIQUE_NAME,
    LABEL;

    public String getName() {
        return name();
    }
}
