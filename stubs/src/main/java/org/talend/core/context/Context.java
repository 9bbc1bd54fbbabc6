// Stand-in for the host's session context: its properties, here the session's repository context.
package org.talend.core.context;

import org.talend.core.repository.model.ProxyRepositoryFactory;

public class Context {

    public static final String REPOSITORY_CONTEXT_KEY = "repositoryContext"; //$NON-NLS-1$

    public Object getProperty(String key) {
        return REPOSITORY_CONTEXT_KEY.equals(key) ? ProxyRepositoryFactory.getInstance().getRepositoryContext() : null;
    }
}
