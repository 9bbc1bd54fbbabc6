// Stand-in for the host's core plug-in: the session context, and the designer's service from the service register.
package org.talend.core;

import org.talend.core.context.Context;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.designer.core.IDesignerCoreService;

public final class CorePlugin {

    private static final CorePlugin DEFAULT = new CorePlugin();

    private CorePlugin() {
    }

    public static CorePlugin getDefault() {
        return DEFAULT;
    }

    /** The session context, the one the core runtime plug-in holds. */
    public static Context getContext() {
        return CoreRuntimePlugin.getInstance().getContext();
    }

    public IDesignerCoreService getDesignerCoreService() {
        return GlobalServiceRegister.getDefault().getService(IDesignerCoreService.class);
    }
}
