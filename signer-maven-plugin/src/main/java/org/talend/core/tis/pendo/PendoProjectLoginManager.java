package org.talend.core.tis.pendo;

import org.talend.core.pendo.AbstractPendoTrackManager;
import org.talend.core.pendo.TrackEvent;
import org.talend.core.pendo.properties.IPendoDataProperties;

/**
 * Track manager for a login to a project; the event itself is the data, so it carries no properties.
 */
public class PendoProjectLoginManager extends AbstractPendoTrackManager {

    @Override
    public TrackEvent getTrackEvent() {
        return TrackEvent.PROJECT_LOGIN;
    }

    @Override
    public IPendoDataProperties collectProperties() {
        return new IPendoDataProperties() {
        };
    }

}
