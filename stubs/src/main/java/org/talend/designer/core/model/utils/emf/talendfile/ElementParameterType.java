// Stand-in for the host's element parameter (EMF): a named setting of a node or job, its value and its field kind.
package org.talend.designer.core.model.utils.emf.talendfile;

import org.eclipse.emf.ecore.EObject;

public interface ElementParameterType extends EObject {

    String getName();

    String getValue();

    String getField();
}
