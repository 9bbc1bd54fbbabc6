// Stand-in for the host's repository object types: each type's name, label and folder in a project, whether its
// items are repository resources (.properties and .item files), and the type of an item from its folder.
package org.talend.core.model.repository;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.resource.Resource;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Property;

public class ERepositoryObjectType {

    private static final List<ERepositoryObjectType> VALUES = new ArrayList<>();

    public static final ERepositoryObjectType PROCESS = new ERepositoryObjectType("PROCESS", "Standard Jobs", "process"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    public static final ERepositoryObjectType PROCESS_MR = new ERepositoryObjectType("PROCESS_MR", "Big Data Batch Jobs", //$NON-NLS-1$ //$NON-NLS-2$
            "process_mr"); //$NON-NLS-1$

    public static final ERepositoryObjectType PROCESS_STORM = new ERepositoryObjectType("PROCESS_STORM", //$NON-NLS-1$
            "Big Data Streaming Jobs", "process_storm"); //$NON-NLS-1$ //$NON-NLS-2$

    public static final ERepositoryObjectType JOBLET = new ERepositoryObjectType("JOBLET", "Joblets", "joblets"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    public static final ERepositoryObjectType CONTEXT = new ERepositoryObjectType("CONTEXT", "Contexts", "context"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    public static final ERepositoryObjectType ROUTINES = new ERepositoryObjectType("ROUTINES", "Routines", "code/routines"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    public static final ERepositoryObjectType SQLPATTERNS = new ERepositoryObjectType("SQLPATTERNS", "SQL Templates", //$NON-NLS-1$ //$NON-NLS-2$
            "sqlPatterns"); //$NON-NLS-1$

    // the folder of the metadata types, itself no item type
    public static final ERepositoryObjectType METADATA = new ERepositoryObjectType("METADATA", "Metadata", "metadata", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            false);

    public static final ERepositoryObjectType METADATA_CONNECTIONS = new ERepositoryObjectType("METADATA_CONNECTIONS", //$NON-NLS-1$
            "Db Connections", "metadata/connections"); //$NON-NLS-1$ //$NON-NLS-2$

    public static final ERepositoryObjectType METADATA_HEADER_FOOTER = new ERepositoryObjectType("METADATA_HEADER_FOOTER", //$NON-NLS-1$
            "Header Footer", "metadata/header_footer"); //$NON-NLS-1$ //$NON-NLS-2$

    // set by the routes plug-in, which this studio does not have
    public static ERepositoryObjectType PROCESS_ROUTE;

    // set by the big data and component kit plug-ins, which this studio does not have
    public static ERepositoryObjectType SPARK_JOBLET;

    public static ERepositoryObjectType SPARK_STREAMING_JOBLET;

    public static ERepositoryObjectType METADATA_TACOKIT_JDBC;

    // set by the data-quality plug-ins, which this studio does not have
    public static ERepositoryObjectType TDQ_JRAXML_ELEMENT;

    public static ERepositoryObjectType TDQ_SOURCE_FILE_ELEMENT;

    private final String name;

    private final String label;

    private final String folder;

    private final boolean resourceItem;

    private ERepositoryObjectType(String name, String label, String folder) {
        this(name, label, folder, true);
    }

    private ERepositoryObjectType(String name, String label, String folder, boolean resourceItem) {
        this.name = name;
        this.label = label;
        this.folder = folder;
        this.resourceItem = resourceItem;
        VALUES.add(this);
    }

    public static ERepositoryObjectType[] values() {
        return VALUES.toArray(new ERepositoryObjectType[0]);
    }

    public static List<ERepositoryObjectType> getAllTypesOfBigDataProcess() {
        return List.of(PROCESS_MR, PROCESS_STORM);
    }

    /** The type of an item: the one whose folder holds its files (the deepest such folder). */
    public static ERepositoryObjectType getType(Property property) {
        Resource resource = property.eResource();
        ERepositoryObjectType found = null;
        for (ERepositoryObjectType type : VALUES) {
            if (resource != null && resource.getURI().path().contains('/' + type.folder + '/')
                    && (found == null || type.folder.length() > found.folder.length())) {
                found = type;
            }
        }
        return found;
    }

    /** The type of an item from its kind (null for a kind that the studio creates no items of). */
    public static ERepositoryObjectType getItemType(Item item) {
        switch (item.eClass().getName()) {
        case "ProcessItem": //$NON-NLS-1$
            return PROCESS;
        case "DatabaseConnectionItem": //$NON-NLS-1$
            return METADATA_CONNECTIONS;
        case "HeaderFooterConnectionItem": //$NON-NLS-1$
            return METADATA_HEADER_FOOTER;
        default:
            return null;
        }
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

    /** Its items are repository resources (a .properties and an .item file each). */
    public boolean isResourceItem() {
        return resourceItem;
    }

    public boolean isResouce() {
        return isResourceItem();
    }

    /** The types whose folders hold this type's folder. */
    public ERepositoryObjectType[] getParentTypesArray() {
        return VALUES.stream().filter(type -> folder.startsWith(type.folder + '/')).toArray(ERepositoryObjectType[]::new);
    }
}
