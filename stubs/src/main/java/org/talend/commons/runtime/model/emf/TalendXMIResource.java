// Stand-in for the host's resource of an item's .item file (XMI: the item's content, such as a job).
package org.talend.commons.runtime.model.emf;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

public class TalendXMIResource extends XMIResourceImpl {

    public TalendXMIResource(URI uri) {
        super(uri);
    }
}
