// Stand-in for the host's kinds of connections, each known in a job's file by its connector name.
// A component's own output connector (FILTER, UNIQUE, ...) names no kind here and opens as the main flow.
package org.talend.core.model.process;

public enum EConnectionType {
    FLOW_MAIN("FLOW"), //$NON-NLS-1$
    FLOW_REF("LOOKUP"), //$NON-NLS-1$
    FLOW_MERGE("MERGE"), //$NON-NLS-1$
    REJECT("REJECT"), //$NON-NLS-1$
    ITERATE("ITERATE"), //$NON-NLS-1$
    ON_SUBJOB_OK("SUBJOB_OK"), //$NON-NLS-1$
    ON_SUBJOB_ERROR("SUBJOB_ERROR"), //$NON-NLS-1$
    ON_COMPONENT_OK("COMPONENT_OK"), //$NON-NLS-1$
    ON_COMPONENT_ERROR("COMPONENT_ERROR"), //$NON-NLS-1$
    RUN_IF("RUN_IF"), //$NON-NLS-1$
    PARALLELIZE("PARALLELIZE"); //$NON-NLS-1$

    private final String name;

    EConnectionType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static EConnectionType getTypeFromName(String name) {
        for (EConnectionType type : values()) {
            if (type.name.equals(name)) {
                return type;
            }
        }
        return FLOW_MAIN;
    }
}
