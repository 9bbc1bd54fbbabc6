// Stand-in for the host's core runtime plug-in: hands out the core service, the repository factory and the session's
// context.
package org.talend.core.runtime;

import org.talend.core.GlobalServiceRegister;
import org.talend.core.ICoreService;
import org.talend.core.context.Context;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.model.IProxyRepositoryFactory;

public final class CoreRuntimePlugin {

    private static final CoreRuntimePlugin INSTANCE = new CoreRuntimePlugin();

    private final Context context = new Context();

    private CoreRuntimePlugin() {
    }

    public Context getContext() {
        return context;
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
