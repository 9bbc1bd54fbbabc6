// Stand-in for the host's usage-tracking events: the events this plug-in tracks and their names as sent.
package org.talend.core.pendo;

public enum TrackEvent {

    PROJECT_LOGIN("Project Login"), //$NON-NLS-1$
    REPOSITORY_ITEMS("Repository Items"); //$NON-NLS-1$

    private final String event;

    TrackEvent(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }
}
