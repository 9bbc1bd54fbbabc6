// Stand-in for the host's node schema (EMF): a metadata table of a node's connector, with its columns.
package org.talend.designer.core.model.utils.emf.talendfile;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface MetadataType extends EObject {

    String getName();

    String getConnector();

    @SuppressWarnings("rawtypes")
    EList getColumn();
}
