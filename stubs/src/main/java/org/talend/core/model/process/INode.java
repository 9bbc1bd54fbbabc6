// Stand-in for the host's job node: its unique name, component, component properties (components of the
// component framework have them) and job (the designer hands it in).
package org.talend.core.model.process;

import java.util.Collections;
import java.util.List;

import org.talend.core.model.components.IComponent;
import org.talend.core.model.metadata.IMetadataTable;

public interface INode {

    String getUniqueName();

    IComponent getComponent();

    Object getComponentProperties();

    IProcess getProcess();

    // area J: the label, parameters, schemas, outgoing connections and editor of a node of the designer's job

    default String getLabel() {
        return getUniqueName();
    }

    default List<IElementParameter> getElementParametersWithChildrens() {
        return Collections.emptyList();
    }

    default List<IMetadataTable> getMetadataList() {
        return Collections.emptyList();
    }

    default List<?> getOutgoingConnections() {
        return Collections.emptyList();
    }

    /** The component's own editor, when a component plug-in provides one. */
    default IExternalNode getExternalNode() {
        return null;
    }
}
