// Stand-in for the host's job connection (EMF): a link from a source node to a target node through a connector.
package org.talend.designer.core.model.utils.emf.talendfile;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface ConnectionType extends EObject {

    String getSource();

    String getTarget();

    String getConnectorName();

    String getLabel();

    // area J: the connection's parameters
    @SuppressWarnings("rawtypes")
    EList getElementParameter();
}
