// Stand-in for the host's type filter of Spark batch jobs: the components that take a dynamic schema there.
package org.talend.core.model.metadata;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public final class SparkBatchMetadataTalendTypeFilter {

    public static final Collection<String> dynamicTypeCompatibleComponents = List.copyOf(Arrays.asList(
            "tFileInputParquet", "tFileOutputParquet", "tLogRow")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    private SparkBatchMetadataTalendTypeFilter() {
    }
}
