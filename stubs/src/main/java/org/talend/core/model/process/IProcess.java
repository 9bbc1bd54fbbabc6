// Stand-in for the host's job (process): the kind of components it runs (e.g. SPARK, STRUCTUREDSTREAMING).
package org.talend.core.model.process;

import java.util.Collections;
import java.util.List;

public interface IProcess {

    String getComponentsType();

    // area J: the nodes of the designer's job and its own parameters

    default List<INode> getGraphicalNodes() {
        return Collections.emptyList();
    }

    default List<IElementParameter> getElementParameters() {
        return Collections.emptyList();
    }
}
