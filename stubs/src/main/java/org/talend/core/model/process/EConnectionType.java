// Stand-in for the host's kinds of connections, each known in a job's file by its connector name.
package org.talend.core.model.process;

public enum EConnectionType {
    FLOW_MAIN("FLOW"), //$NON-NLS-1$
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
        throw new IllegalArgumentException("no connection type " + name); //$NON-NLS-1$
    }
}
