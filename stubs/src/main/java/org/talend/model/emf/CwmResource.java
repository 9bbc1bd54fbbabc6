// Stand-in for the host's resource of a data-quality (CWM) item file; the stand-in studio has no such items.
package org.talend.model.emf;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

public class CwmResource extends XMIResourceImpl {

    public CwmResource(URI uri) {
        super(uri);
    }
}
