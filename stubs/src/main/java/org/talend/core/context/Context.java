// Stand-in for the host's session context: the session's values by key, such as the repository context.
package org.talend.core.context;

import java.util.HashMap;
import java.util.Map;

public class Context {

    public static final String REPOSITORY_CONTEXT_KEY = "repositoryContext"; //$NON-NLS-1$

    private final Map<String, Object> properties = new HashMap<>();

    public Object getProperty(String key) {
        return properties.get(key);
    }

    public void putProperty(String key, Object value) {
        properties.put(key, value);
    }
}
