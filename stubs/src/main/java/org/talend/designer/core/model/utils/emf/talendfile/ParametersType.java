// Stand-in for the host's job parameters (EMF): the job's settings as element parameters.
package org.talend.designer.core.model.utils.emf.talendfile;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface ParametersType extends EObject {

    @SuppressWarnings("rawtypes")
    EList getElementParameter();
}
