// Stand-in for the host's core runtime plug-in: hands out the core service.
package org.talend.core.runtime;

import org.talend.core.GlobalServiceRegister;
import org.talend.core.ICoreService;

public final class CoreRuntimePlugin {

    private static final CoreRuntimePlugin INSTANCE = new CoreRuntimePlugin();

    private CoreRuntimePlugin() {
    }

    public static CoreRuntimePlugin getInstance() {
        return INSTANCE;
    }

    public ICoreService getCoreService() {
        return GlobalServiceRegister.getDefault().getService(ICoreService.class);
    }
}
