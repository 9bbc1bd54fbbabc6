// Stand-in for the host's repository object types: each type's name, label and folder in a project.
package org.talend.core.model.repository;

import java.util.List;

public class ERepositoryObjectType {

    public static final ERepositoryObjectType PROCESS = new ERepositoryObjectType("PROCESS", "Standard Jobs", "process"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    public static final ERepositoryObjectType PROCESS_MR = new ERepositoryObjectType("PROCESS_MR", "Big Data Batch Jobs", //$NON-NLS-1$ //$NON-NLS-2$
            "process_mr"); //$NON-NLS-1$

    public static final ERepositoryObjectType PROCESS_STORM = new ERepositoryObjectType("PROCESS_STORM", //$NON-NLS-1$
            "Big Data Streaming Jobs", "process_storm"); //$NON-NLS-1$ //$NON-NLS-2$

    public static final ERepositoryObjectType METADATA_CONNECTIONS = new ERepositoryObjectType("METADATA_CONNECTIONS", //$NON-NLS-1$
            "Db Connections", "metadata/connections"); //$NON-NLS-1$ //$NON-NLS-2$

    // set by the routes plug-in, which this studio does not have
    public static ERepositoryObjectType PROCESS_ROUTE;

    private final String name;

    private final String label;

    private final String folder;

    private ERepositoryObjectType(String name, String label, String folder) {
        this.name = name;
        this.label = label;
        this.folder = folder;
    }

    public static List<ERepositoryObjectType> getAllTypesOfBigDataProcess() {
        return List.of(PROCESS_MR, PROCESS_STORM);
    }

    public String name() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getFolder() {
        return folder;
    }
}
