// Stand-in for the host's connection (EMF): the content of a connection item.
package org.talend.core.model.metadata.builder.connection;

import org.eclipse.emf.ecore.EObject;

public interface Connection extends EObject {
}
