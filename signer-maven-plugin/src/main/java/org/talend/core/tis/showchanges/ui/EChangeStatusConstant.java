package org.talend.core.tis.showchanges.ui;

/**
 * The status of a change, as the views show it.
 */
public enum EChangeStatusConstant {
    ADDED("added"), //$NON-NLS-1$
    MODIFIED("modified"), //$NON-NLS-1$
    DELETED("deleted"); //$NON-NLS-1$

    private final String value;

    EChangeStatusConstant(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
