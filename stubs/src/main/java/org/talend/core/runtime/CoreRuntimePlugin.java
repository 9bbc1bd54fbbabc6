// Stand-in for the host's core runtime plug-in: hands out the core service and the repository factory.
package org.talend.core.runtime;

import org.talend.core.GlobalServiceRegister;
import org.talend.core.ICoreService;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.model.IProxyRepositoryFactory;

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

    public IProxyRepositoryFactory getProxyRepositoryFactory() {
        return ProxyRepositoryFactory.getInstance();
    }
}
