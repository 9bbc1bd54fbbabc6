// Stand-in for the host's job node (EMF): a component of the job, its parameters and its schemas.
package org.talend.designer.core.model.utils.emf.talendfile;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface NodeType extends EObject {

    String getComponentName();

    @SuppressWarnings("rawtypes")
    EList getElementParameter();

    @SuppressWarnings("rawtypes")
    EList getMetadata();

    /** The data of a component with its own editor (a tMap's tables), or null. */
    EObject getNodeData();
}
