// Stand-in for the host's resource of an item's .properties file (XMI: the item's property and the item).
package org.talend.core.repository.model;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

public class PropertiesProjectResourceImpl extends XMIResourceImpl {

    public PropertiesProjectResourceImpl(URI uri) {
        super(uri);
    }
}
