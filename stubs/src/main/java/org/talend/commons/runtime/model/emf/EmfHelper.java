// Stand-in for the host's EMF helper: loads a resource from a stream.
package org.talend.commons.runtime.model.emf;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.eclipse.emf.ecore.resource.Resource;

public final class EmfHelper {

    private EmfHelper() {
    }

    public static void loadResource(Resource resource, InputStream stream, Map<?, ?> options) throws IOException {
        resource.load(stream, options);
    }
}
