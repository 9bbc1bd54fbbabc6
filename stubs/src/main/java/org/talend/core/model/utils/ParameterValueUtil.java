// Stand-in for the host's parameter value helper: a parameter's value as the job's documentation shows it (here the
// value itself).
package org.talend.core.model.utils;

import org.talend.core.model.process.IElementParameter;

public final class ParameterValueUtil {

    private ParameterValueUtil() {
    }

    public static Object getValue4Doc(IElementParameter param) {
        return param.getValue();
    }
}
