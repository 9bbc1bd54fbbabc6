// Stand-in for the host's EMF resource handler: called around each load and save of a repository resource.
package org.talend.commons.runtime.model.emf.provider;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public abstract class ResourceHandler {

    public void preLoad(Object resource, InputStream inputStream, Map<?, ?> options) {
    }

    public void postLoad(Object resource, InputStream inputStream, Map<?, ?> options) {
    }

    public void preSave(Object resource, OutputStream outputStream, Map<?, ?> options) {
    }

    public void postSave(Object resource, OutputStream outputStream, Map<?, ?> options) {
    }
}
