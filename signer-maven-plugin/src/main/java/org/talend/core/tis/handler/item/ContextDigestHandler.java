/*
 * Limits the inherited type-based digest handling to context repository items by returning a
 * one-element type array.
 */
package org.talend.core.tis.handler.item;

import org.talend.core.model.repository.ERepositoryObjectType;

public class ContextDigestHandler extends RepositoryTypesDigestHandler {

    private static final ERepositoryObjectType[] contextType = new ERepositoryObjectType[] { ERepositoryObjectType.CONTEXT };

    @Override
    protected ERepositoryObjectType[] getRepositoryTypes() {
        return contextType;
    }

}
