/*
 * Limits type-based digest matching to jobs and joblets by supplying the PROCESS and JOBLET
 * repository types.
 */
package org.talend.core.tis.handler.item;

import org.talend.core.model.repository.ERepositoryObjectType;

public class JobsDigestHandler extends RepositoryTypesDigestHandler {

    private static final ERepositoryObjectType[] jobsType = { ERepositoryObjectType.PROCESS, ERepositoryObjectType.JOBLET };

    @Override
    protected ERepositoryObjectType[] getRepositoryTypes() {
        return jobsType;
    }

}
