// Stand-in for the host's job model (EMF, the .item file of a process item): the job's nodes, their connections and
// the job's own parameters.
package org.talend.designer.core.model.utils.emf.talendfile;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface ProcessType extends EObject {

    @SuppressWarnings("rawtypes")
    EList getNode();

    @SuppressWarnings("rawtypes")
    EList getConnection();

    ParametersType getParameters();
}
