// Stand-in for the host's core plug-in: hands out the designer's service from the service register.
package org.talend.core;

import org.talend.designer.core.IDesignerCoreService;

public final class CorePlugin {

    private static final CorePlugin DEFAULT = new CorePlugin();

    private CorePlugin() {
    }

    public static CorePlugin getDefault() {
        return DEFAULT;
    }

    public IDesignerCoreService getDesignerCoreService() {
        return GlobalServiceRegister.getDefault().getService(IDesignerCoreService.class);
    }
}
