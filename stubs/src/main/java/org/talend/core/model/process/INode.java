// Stand-in for the host's job node: its unique name and component (the designer hands it in).
package org.talend.core.model.process;

import org.talend.core.model.components.IComponent;

public interface INode {

    String getUniqueName();

    IComponent getComponent();
}
