// Stand-in for the host's tester of the Standard job folder: the jobs of Job Designs go into a Standard folder where the
// studio also has big data jobs, which get folders of their own beside it.
package org.talend.repository.view.di.viewer.tester;

import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.model.RepositoryNode;

public class StandardJobNodePropertyTester {

    public boolean needStandardNode(RepositoryNode node) {
        return node != null && ERepositoryObjectType.PROCESS.equals(node.getContentType())
                && !ERepositoryObjectType.getAllTypesOfBigDataProcess().isEmpty();
    }
}
