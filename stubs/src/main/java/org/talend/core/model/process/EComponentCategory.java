// Stand-in for the host's tabs of element parameters: a component's basic settings, a job's Extra and Stats & Logs.
package org.talend.core.model.process;

public enum EComponentCategory {
    BASIC("Basic settings"), //$NON-NLS-1$
    EXTRA("Extra"), //$NON-NLS-1$
    STATSANDLOGS("Stats & Logs"); //$NON-NLS-1$

    private final String title;

    EComponentCategory(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
