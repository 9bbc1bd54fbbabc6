// Stand-in for the host's job (process): the kind of components it runs (e.g. SPARK, STRUCTUREDSTREAMING), its nodes
// as the designer draws them and its own parameters.
package org.talend.core.model.process;

import java.util.List;

public interface IProcess {

    String getComponentsType();

    List<INode> getGraphicalNodes();

    List<IElementParameter> getElementParameters();
}
