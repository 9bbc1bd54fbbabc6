/*
 * Supplies an empty repository type array to the inherited type-based digest handling, so that
 * handling receives no types to match.
 */
package org.talend.core.tis.handler.item;

import org.talend.core.model.repository.ERepositoryObjectType;

public class BizDigestHandler extends RepositoryTypesDigestHandler {

    private static final ERepositoryObjectType[] bizType = new ERepositoryObjectType[] { };

    @Override
    protected ERepositoryObjectType[] getRepositoryTypes() {
        return bizType;
    }

}
