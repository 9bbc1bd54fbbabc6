// Stand-in for the host's core plug-in: the session context and the designer's service.
package org.talend.core;

import org.talend.core.context.Context;
import org.talend.designer.core.IDesignerCoreService;

public final class CorePlugin {

    private static final CorePlugin DEFAULT = new CorePlugin();

    private static final Context CONTEXT = new Context();

    private CorePlugin() {
    }

    public static CorePlugin getDefault() {
        return DEFAULT;
    }

    public static Context getContext() {
        return CONTEXT;
    }

    /** The stand-in studio has no job designer, so there is no component view to refresh. */
    public IDesignerCoreService getDesignerCoreService() {
        return item -> {
        };
    }
}
