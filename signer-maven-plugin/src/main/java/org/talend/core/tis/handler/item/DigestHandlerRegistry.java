/*
 * Reads itemDigestHandler extensions into a singleton and drops any handler whose id another
 * handler names in its override attribute. It then runs every remaining handler in turn for verify
 * and digest, while getVerifyResult asks only the handler under the global signature id.
 * Extensions are read once, in the constructor.
 */
package org.talend.core.tis.handler.item;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.emf.ecore.resource.Resource;
import org.talend.commons.runtime.extension.ExtensionRegistryReader;
import org.talend.core.tis.xml.ItemDigester;

public class DigestHandlerRegistry extends ExtensionRegistryReader {

    /**
     * Holds one extension's attributes together with its created handler until overrides are
     * resolved; after that, only the handler is used.
     */
    static class HandlerBean {

        String id;

        String name;

        String desc;

        String overrideId;

        DigestHandler handler;

    }

    /**
     * If this id was overridden or never registered, getVerifyResult returns null.
     */
    private static final String GLOBAL_SIGNATURE_ID = "digesthandler.global";

    /**
     * Keyed by the extension id, so a later extension with the same id replaces an earlier one.
     */
    private Map<String, HandlerBean> handlerBeansMap = new HashMap<>();

    /**
     * Handlers left after override removal; verify and digest iterate these in HashMap order, so
     * handler order is not defined.
     */
    private Map<String, DigestHandler> handlersMap = new HashMap<String, DigestHandler>();

    /**
     * Built eagerly when the class loads, which reads the extension registry at that moment.
     */
    public static final DigestHandlerRegistry INSTANCE = new DigestHandlerRegistry();

    protected DigestHandlerRegistry() {
        super("org.talend.core.tis", "itemDigestHandler");//$NON-NLS-1$ //$NON-NLS-2$
        init();
    }

    /**
     * Overrides are resolved only after all extensions are read, because an override may name a
     * handler that is read later.
     */
    void init() {
        // read registry
        readRegistry();
        // deal with handler who has a override handler
        cleanOverrideIds();
    }

    /**
     * Every id named in any override attribute is removed, even when the bean naming it is itself
     * removed. For example, A overriding B and B overriding C leaves only A; an override naming an
     * unknown id removes nothing.
     */
    private void cleanOverrideIds() {
        Set<String> ids = new HashSet<>();
        // remove overridden handlers
        Map<String, ? extends HandlerBean> withoutOverrideMap = new HashMap<>(handlerBeansMap);

        for (Map.Entry<String, ? extends HandlerBean> e : withoutOverrideMap.entrySet()) {
            String overrideId = e.getValue().overrideId;
            if (overrideId != null) {
                ids.add(overrideId);
            }
        }

        Iterator<String> removediterator = withoutOverrideMap.keySet().iterator();
        while (removediterator.hasNext()) {
            if (ids.contains(removediterator.next())) {
                removediterator.remove();
            }
        }
        for (Map.Entry<String, ? extends HandlerBean> entry : withoutOverrideMap.entrySet()) {
            HandlerBean value = entry.getValue();
            if (value instanceof HandlerBean) {
                DigestHandler handler = value.handler;
                handlersMap.put(entry.getKey(), handler);
            }
        }
    }

    public DigestHandler[] getHandlers() {
        return handlersMap.values().toArray(new DigestHandler[0]);
    }

    public void verify(ItemDigester digester, Resource resource, Map<String, Object> options) throws Exception {
        // All handlers receive the same resource and options; an exception thrown by one stops the
        // remaining handlers.
        for (DigestHandler handler : getHandlers()) {
            handler.verify(digester, resource, options);
        }
    }

    public void digest(ItemDigester digester, Resource resource, Map<String, Object> options) throws Exception {
        for (DigestHandler handler : getHandlers()) {
            handler.digest(digester, resource, options);
        }
    }

    public Integer getVerifyResult(ItemDigester digester, Resource resource, Map<String, Object> options, boolean considerGP)
            throws Exception {
        DigestHandler signatureHandler = handlersMap.get(GLOBAL_SIGNATURE_ID);
        if (signatureHandler != null) {
            return signatureHandler.getVerifyResult(digester, resource, options, considerGP);
        }
        return null;
    }

    /**
     * Only "handler" elements are consumed. The handler class is instantiated inside SafeRunner,
     * so an exception creating it leaves no bean stored for that element, and true is still
     * returned.
     */
    @Override
    protected boolean readElement(IConfigurationElement element) {
        if ("handler".equals(element.getName())) { //$NON-NLS-1$

            SafeRunner.run(new RegistrySafeRunnable() {

                @Override
                public void run() throws Exception {
                    String id = element.getAttribute("id"); //$NON-NLS-1$
                    String name = element.getAttribute("name"); //$NON-NLS-1$
                    String description = element.getAttribute("desc"); //$NON-NLS-1$
                    String overrideId = element.getAttribute("override"); //$NON-NLS-1$
                    DigestHandler handler = (DigestHandler) element.createExecutableExtension("class"); //$NON-NLS-1$
                    HandlerBean bean = new HandlerBean();
                    bean.id = id;
                    bean.name = name;
                    bean.desc = description;
                    bean.overrideId = overrideId;
                    bean.handler = handler;
                    handlerBeansMap.put(id, bean);
                }
            });
            return true;
        }
        return false;
    }
}
