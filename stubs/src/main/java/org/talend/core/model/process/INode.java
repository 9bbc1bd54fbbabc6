// Stand-in for the host's job node: its unique name, component, component properties (components of the
// component framework have them) and job (the designer hands it in).
package org.talend.core.model.process;

import org.talend.core.model.components.IComponent;

public interface INode {

    String getUniqueName();

    IComponent getComponent();

    Object getComponentProperties();

    IProcess getProcess();
}
